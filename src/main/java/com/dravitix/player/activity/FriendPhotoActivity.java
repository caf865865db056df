/*
 * Shows a recommended member's photos as swipeable pages and lets the viewer like or dislike that
 * member. initData reads the member from the "info" extra, binds SampleAdapter and the circle
 * indicator to the pager, then GetPhotoTask fetches the photo list into pictures, which the
 * adapter pages through. Like and dislike post the choice with PostStatueTask; a non-null reply
 * closes the screen with RESULT_OK. Viewers who aren't logged in are sent to the login screen, and
 * userInfo is reloaded when they come back.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravitix.player.R;
import com.dravitix.player.fragment.FragMentPhtotView;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.model.TuiJian;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendPhotoActivity extends BaseActivity implements
		View.OnClickListener {

	private SampleAdapter sampleAdapter;

	private ViewPager viewPager;

	private ImageView likeImage;

	private CirclePageIndicator indicator;

	private String userId;

	/**
	 * Set only after a like or dislike gets a reply, so finish can report RESULT_OK.
	 */
	private boolean isUpdate;

	private TuiJian tuiJian;

	private UserInfo userInfo;

	/**
	 * Shared between GetPhotoTask, which creates and fills it, and SampleAdapter, which reads it;
	 * null until the first fetch starts.
	 */
	private ArrayList<PictureInfo> pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_photo);
		initViewEvent();
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.photo_view);
		indicator = (CirclePageIndicator) findViewById(R.id.photo_tab);
		likeImage = (ImageView) findViewById(R.id.swipe_image);
		likeImage.setVisibility(View.GONE);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.friendphoto_ad);
		// The banner ad is added only when switch 4 is 1; otherwise its container is hidden.
		if (FileUtils.getSwitch(4) == 1) {
			AdView adView = new AdView(this, AdSize.BANNER, TOGETHER);
			adLayout.addView(adView);
			adView.loadAd(new AdRequest());
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		tuiJian = (TuiJian) getIntent().getSerializableExtra("info");
		userId = tuiJian.getMemberid();
		sampleAdapter = new SampleAdapter(getSupportFragmentManager());
		viewPager.setAdapter(sampleAdapter);
		// The indicator is bound after the adapter is set so it can read the page count.
		indicator.setViewPager(viewPager);
		userInfo = FileUtils.getUserInfo();
		new GetPhotoTask(getContext()).execute();
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.friend_photo_dislike).setOnClickListener(this);
		findViewById(R.id.friend_photo_like).setOnClickListener(this);
		findViewById(R.id.friend_photo_finish).setOnClickListener(this);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_photo_like:
			// memberid is compared as a string, so "15" passes ('1' is above '0') while "0" or
			// "-1" go to the login screen.
			if (userInfo.getMemberid().compareTo("0") > 0) {
				likeImage.setImageResource(R.drawable.swipe_xh);
				startAnimation();
				// Type "1" posts a like; the dislike branch posts "2".
				new PostStatueTask(getContext()).execute("1");
			} else {
				toLogin();
			}
			break;
		case R.id.friend_photo_dislike:
			if (userInfo.getMemberid().compareTo("0") > 0) {
				likeImage.setImageResource(R.drawable.swipe_bxh);
				startAnimation();
				new PostStatueTask(getContext()).execute("2");
			} else {
				toLogin();
			}
			break;
		case R.id.friend_photo_finish:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 未登录跳转登录界面
	 */
	private void toLogin() {
		CommontUtils.showToast(getContext(), "请先登录");
		Intent mainIntent = new Intent();
		mainIntent.setClass(getContext(), NewLoginActivity.class);
		mainIntent.putExtra("from", "offline");
		// Request code 17; onActivityResult reloads userInfo for any code or result, so a tap
		// after logging in sees the new member id.
		startActivityForResult(mainIntent, 17);
	}

	/**
	 * 动画
	 */
	private void startAnimation() {
		likeImage.setVisibility(View.VISIBLE);
		// The animation is loaded on every tap and runs at a constant rate through the linear
		// interpolator.
		Animation mLoadingAnimation = AnimationUtils.loadAnimation(FriendPhotoActivity.this, R.anim.likeordislike);
	    LinearInterpolator mLinearInterpolator = new LinearInterpolator();  
	    mLoadingAnimation.setInterpolator(mLinearInterpolator);  
		likeImage.startAnimation(mLoadingAnimation);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Without a successful post, Android returns the default RESULT_CANCELED to the caller.
		if (isUpdate) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		userInfo = FileUtils.getUserInfo();
	}

	/**
	 * 获取图片
	 *
	 */
	class GetPhotoTask extends AsyncLoader<String, String, List<PictureInfo>> {

		/**
		 * @param context
		 */
		public GetPhotoTask(Context context) {
			super(context);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<PictureInfo> doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "member");
			map.put("c", "api");
			map.put("a", "member_photo_lists");
			map.put("memberid", userId);
			if (pictures == null) {
				pictures = new ArrayList<PictureInfo>();
			}
			// start is the number of photos already held, e.g. 0 on the first fetch, so each call
			// asks for the next Constants.LIMIT photos.
			map.put("start", pictures.size() + "");
			map.put("limit", Constants.LIMIT + "");
			// _secdata carries the signature from CommontUtils.getSign encrypted with
			// XXTEA.encrypt64; PostStatueTask sends the same field.
			map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
			String json = HttpClients.request2String(Constants.HOMEURL, map,
					null, "get", false);
			return jsonParse.getPictureList(json);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<PictureInfo> result) {
			super.onPostExecute(result);
			// New photos are appended and the pager refreshed; an empty or null reply only shows
			// the no-data toast.
			if (result != null && result.size() > 0) {
				pictures.addAll(result);
				sampleAdapter.notifyDataSetChanged();
			} else {
				CommontUtils.showToast(FriendPhotoActivity.this.getContext(), R.string.no_data);
			}
			// A single photo hides the indicator; with zero photos it stays visible.
			if (pictures.size() == 1) {
				indicator.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 提交喜欢/不喜欢
	 */
	class PostStatueTask extends AsyncLoader<String, Object, ResultInfo> {

		/**
		 * @param context
		 */
		public PostStatueTask(Context context) {
			super(context, R.string.update_message);
			setProgressOpen(false);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected ResultInfo doInBackground(String... params) {

			ResultInfo result = null;
			// With no network the task returns null, and onPostExecute then does nothing.
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "mylike");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				map.put("fid", tuiJian.getMemberid());
				map.put("type", params[0]);
				String json = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);
				result = jsonParse.getResult(json);
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// Any parsed reply, whatever its message, counts as success: its message is shown and
			// the screen closes.
			if (result != null) {
				isUpdate = true;
				CommontUtils.showToast(FriendPhotoActivity.this.getContext(), result.getMsg());
				finish();
			}
		}

	}

	/**
	 * 适配器
	 */
	class SampleAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		/**
		 * 构造函数
		 * 
		 * @param fm
		 */
		public SampleAdapter(FragmentManager fm) {
			super(fm);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment built from the photo at that position and the same
			// member.
			return FragMentPhtotView
					.newInstance(pictures.get(position), tuiJian);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.viewpagerindicator.IconPagerAdapter#getIconResId(int)
		 */
		@Override
		public int getIconResId(int index) {
			// 0 means no icon for any page.
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// Reports 0 until GetPhotoTask has created the list.
			return pictures == null ? 0 : pictures.size();
		}
	}
}
