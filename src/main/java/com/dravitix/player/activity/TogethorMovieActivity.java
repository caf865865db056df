/*
 * Runs a swipe screen of recommended members. GetInfoTask fetches a queue of TuiJian cards for the
 * gender filter held in type and hands it to discoverView. Swipe results come back through
 * containerInterface, which stores the card in currentJian and posts a like or a pass with
 * PostStatueTask. When that post finds one card view left, the deck is fetched again and, if
 * adSwitch is 1, an interstitial ad is loaded. Actions that need an account first check the member
 * id in userInfo and otherwise open the login screen.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.model.TuiJian;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.ActionItem;
import com.dravitix.player.widget.QuickAction;
import com.dravitix.player.widget.WidgetSwipeChoose;
import com.dravitix.player.widget.slidview.DiscoverView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TogethorMovieActivity extends BaseActivity implements View.OnClickListener {
	private DiscoverView discoverView;
	private ImageView likeImage;
	private ImageView disLikeImage;
	private ImageView infoImage;
	/**
	 * Gender filter sent to the server: "1" pairs with the man icon, "2" with the girl icon and
	 * "0" with all. It is read when each GetInfoTask runs, so a filter change followed by a fetch
	 * uses the new value.
	 */
	private String type;
	/**
	 * Filled in onResume, which runs after onCreate, so it is set before any click arrives. It is
	 * read again after the login screen returns, so a fresh login takes effect.
	 */
	private UserInfo userInfo;
	/**
	 * The card last reported by onFeelOperat. Each PostStatueTask copies it when the task is
	 * built.
	 */
	private TuiJian currentJian;
	private final int ONLYMAN = 0;
	private final int ONLYGRIL = 1;
	private final int ALL = 2;
	private QuickAction quickAction;
	private InterstitialAd interstitial;
	/**
	 * Only the value 1 enables the interstitial ad when the deck runs out.
	 */
	private int adSwitch;
	/**
	 * While true, onFeelOperat returns at once, so removing a card after the photo screen posts
	 * nothing.
	 */
	private boolean photoFeel;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_togethor);
		initViewEvent();
	}

	@Override
	protected void initView() {
		interstitial = new InterstitialAd(this, INTERSTITIAL_ID, true);
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		likeImage = (ImageView) findViewById(R.id.swipe_like);
		disLikeImage = (ImageView) findViewById(R.id.swipe_dislike);
		infoImage = (ImageView) findViewById(R.id.swipe_i);

		discoverView = (DiscoverView) findViewById(R.id.togethor_image);
		right.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.friends));
		// Read once per screen, so a changed switch takes effect only when the screen is built
		// again.
		adSwitch=FileUtils.getSwitch(3);
	}

	@Override
	protected void initData() {
		title.setText(R.string.see_movie);
		// quickAction is built here and given its listener in setEvent, so initData has to run
		// before setEvent.
		quickAction = new QuickAction(getContext());
		ActionItem all = new ActionItem(ALL, "查看全部");
		quickAction.addActionItem(all);
		ActionItem gril = new ActionItem(ONLYGRIL, "只看女生");
		quickAction.addActionItem(gril);
		ActionItem man = new ActionItem(ONLYMAN, "只看男生");
		quickAction.addActionItem(man);
		// This local shadows the field. The field stays unset until onResume.
		UserInfo userInfo = FileUtils.getUserInfo();
		// The filter starts on the code opposite the saved gender. Gender "1" gives type "2", the
		// same value the 只看女生 item sets, and any other gender gives "0".
		if (userInfo.getGender().equals("1")) {
			type = "2";
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.sex_gril, 0);
		} else if (userInfo.getGender().equals("2")) {
			type = "1";
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.sex_man, 0);
		}else{
			type="0";
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_down, 0);
		}
		new GetInfoTask(getContext()).execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		userInfo=FileUtils.getUserInfo();
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		disLikeImage.setOnClickListener(this);
		likeImage.setOnClickListener(this);
		infoImage.setOnClickListener(this);
		right.setOnClickListener(this);
		title.setOnClickListener(this);
		quickAction.setOnActionItemClickListener(actionItemClickListener);
		discoverView.setContainerInterface(containerInterface);
		discoverView.setSwipeOnClickListener(toFriendHeadFace);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_text:
			quickAction.show(v);
			break;
		case R.id.main_serarc_button:
			// The member id is compared as a string. For example, "12" is greater than "0" because
			// '1' sorts after '0', so that account counts as logged in, while "0" itself does not.
			if(userInfo.getMemberid().compareTo("0")>0){
				Intent intent = new Intent();
				intent.setClass(getContext(), FriendsActivity.class);
				startActivity(intent);
			}else {
				toLogin();
			}
			break;
		case R.id.main_serarc_back:
			finish();
			break;
		case R.id.swipe_i:
			Intent helpIntent = new Intent(getContext(),
					HelpActivity.class);
			helpIntent.putExtra("type", 1);
			startActivity(helpIntent);
			break;
		case R.id.swipe_dislike:
			// The like and dislike buttons use the same login gate as the friends button. Without
			// an account they lead to the login screen instead of moving a card.
			if(userInfo.getMemberid().compareTo("0")>0){
				discoverView.doRight();
			}else {
				toLogin();
			}
			
			break;
		case R.id.swipe_like:
			if(userInfo.getMemberid().compareTo("0")>0){
				discoverView.doLeft();
			}else{
				toLogin();
			}
			
			break;
		default:
			break;
		}
	}
	private void toLogin(){
		CommontUtils.showToast(getContext(), "请先登录");
		Intent intent=new Intent();
		intent.setClass(getContext(), NewLoginActivity.class);
		intent.putExtra("from", "offline");
		// Request code 17 is not handled in onActivityResult. The login takes effect through the
		// userInfo reload in onResume.
		startActivityForResult(intent, 17);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg1 == RESULT_OK) {
			switch (arg0) {
			// 1000 is the request code used by the head-photo listener for FriendPhotoActivity; a
			// RESULT_OK return takes the current card off the stack. That screen has posted the
			// like or dislike already, so no second mylike is sent for the card.
			case 1000:
				try {
					photoFeel = true;
					discoverView.removeCurrentView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The flag is reset after the try, so an exception thrown while removing the card
				// still clears it.
				photoFeel = false;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取推荐列表
	 */
	class GetInfoTask extends
			AsyncLoader<String, Object, ConcurrentLinkedQueue<TuiJian>> {

		public GetInfoTask(Context context) {
			super(context);
		}

		@Override
		protected ConcurrentLinkedQueue<TuiJian> doInBackground(String... params) {
			// Stays null when networkInfo is false. onPostExecute then shows the no-data toast.
			ConcurrentLinkedQueue<TuiJian> tuiJians = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "tj_member");
				map.put("gender", type + "");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				String rString = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);
				tuiJians = jsonParse.getTuiJian(rString);
			}
			return tuiJians;
		}

		@Override
		protected void onPostExecute(ConcurrentLinkedQueue<TuiJian> result) {
			super.onPostExecute(result);
			// 跟新图片
			if (result != null && result.size() > 0) {
				discoverView.removeAllViews();
				discoverView.initCardView(getActivity(), result);
			}else {
				CommontUtils.showToast(getContext(), R.string.no_data);
			}
		}
	}

	/**
	 * 提交心动状态
	 */
	class PostStatueTask extends AsyncLoader<String, Object, ResultInfo> {
		// The card this post is for, taken on the main thread when the task is made.
		private TuiJian jian = currentJian;

		public PostStatueTask(Context context) {
			super(context, R.string.update_message);
			setProgressOpen(false);
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			ResultInfo resultInfo = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "mylike");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				// currentJian is set in onFeelOperat just before this task is made; a later swipe
				// replaces it, but not the card this task took.
				map.put("fid",jian.getMemberid());
				// "1" marks a heartbeat (like) and "2" a no-feel (pass), as chosen in
				// onFeelOperat.
				map.put("type", params[0]);
				String rString = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);
				resultInfo = jsonParse.getResult(rString);
			}
			return resultInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				CommontUtils.showToast(getContext(), result.getMsg());
				// A child count of 1 counts as the deck being used up. For example, when the last
				// card view is still attached, 1 - 1 == 0 triggers a new fetch.
				if((discoverView.getChildCount()-1)==0){
					if(adSwitch==1){
						AdRequest request = new AdRequest();
						// The listener is set right after loadAd. onReceiveAd shows the ad only
						// when the reported ad is this interstitial.
						interstitial.loadAd(request);
						interstitial.setAdListener(adListener);
					}
					new GetInfoTask(getContext()).execute();
				}
			} else {
				// A null result, from no network or an unparsed reply, leaves the deck as it is.
				// It does not fetch again.
				CommontUtils.showToast(getContext(), R.string.update_warning);
			}

		}
	}

	AdListener adListener=new AdListener() {
		
		@Override
		public void onReceiveAd(Ad arg0) {
			if (arg0 == interstitial) {
				interstitial.show();
			}
		}
		@Override
		public void onPresentScreen(Ad arg0) {
			
		}
		
		@Override
		public void onLeaveApplication(Ad arg0) {
			
		}
		
		@Override
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			
		}
		
		@Override
		public void onDismissScreen(Ad arg0) {
			
		}
	};
	/**
	 * 性别筛选
	 */
	QuickAction.OnActionItemClickListener actionItemClickListener = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// 只看男生或女生
			switch (actionId) {
			case ONLYMAN:
				type = "1";
				title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.sex_man, 0);
				new GetInfoTask(getContext()).execute();
				break;
			case ONLYGRIL:
				title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.sex_gril, 0);
				type = "2";
				new GetInfoTask(getContext()).execute();
				break;
			case ALL:
				type = "0";
				title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.sex_down, 0);
				new GetInfoTask(getContext()).execute();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 点击心型
	 */
	DiscoverView.ContainerInterface containerInterface = new DiscoverView.ContainerInterface() {
		
		@Override
		public void onFeelOperat(TuiJian userVo, int feelType) {
			if(photoFeel){
				return;
			}
			if(userInfo.getMemberid().compareTo("0")>0){
				currentJian =userVo;
				if(feelType==DiscoverView.TYPE_HEARTBEAT){
					new PostStatueTask(getContext()).execute("1");
				}
				if (feelType==DiscoverView.TYPE_NOFEEL) {
					new PostStatueTask(getContext()).execute("2");
				}
			}else {
				toLogin();
			}
			
		}
		
		@Override
		public void loadMore() {
			// Fetches again with the current type. The new queue replaces the cards only if it is
			// non-empty.
			new GetInfoTask(getContext()).execute();
		}
	};
	/**
	 * 点击头像
	 */
	WidgetSwipeChoose.SwipeOnClickListener toFriendHeadFace = new WidgetSwipeChoose.SwipeOnClickListener() {
		@Override
		public void swipeonCilck(View v, Object object) {
			// The tapped card's data object is assumed to be a TuiJian. It travels to
			// FriendPhotoActivity as the "info" extra, and request code 1000 routes the reply back
			// to onActivityResult.
			TuiJian tuiJian = (TuiJian) object;
			Intent intent = new Intent();
			intent.setClass(getContext(), FriendPhotoActivity.class);
			intent.putExtra("info", tuiJian);
			startActivityForResult(intent, 1000);
		}
	};
}
