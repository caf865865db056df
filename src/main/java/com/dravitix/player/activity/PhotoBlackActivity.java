/*
 * Pages through pictures passed in the intent, shows an "n/total" counter, and can send the shown
 * picture to the server as the user's head image. initData reads the list, start index, uri and
 * fromType; when no list was passed it wraps the single uri in one PictureInfo, so the pager
 * always has a page. The page listener keeps the counter and uri in step with the page shown. The
 * button starts UpdateHeadfaceTask, which sends that uri and saves the returned headface into the
 * stored UserInfo.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.fragment.PictureFragment;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBlackActivity extends BaseActivity{

	private ViewPager viewPager;
	private SampleAdapter sampleAdapter;
	private TextView textView;
	private TextView page;
	/**
	 * Zero-based start page; the counter shows it plus one.
	 */
	private int index;
	private List<PictureInfo> pictures;
	private UserInfo info;
	private String uri;
	/**
	 * Only the value 1 keeps the head-image button visible; initData overwrites this with 0 when
	 * the extra is absent.
	 */
	private int fromType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_photo);
		initViewEvent();
	}
	
	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.photo_view);
		textView = (TextView) findViewById(R.id.use2headerface);
		page = (TextView) findViewById(R.id.black_page);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		info = FileUtils.getUserInfo();
		uri = intent.getStringExtra("uri");
		pictures = intent.getParcelableArrayListExtra("image");
		index = intent.getIntExtra("index", 0);
		// In this document, PhotoBrowserActivity passes fromType 1 only when the album belongs to
		// the logged-in member.
		fromType = getIntent().getIntExtra("fromType", 0);
		if(fromType!=1){
			textView.setVisibility(View.GONE);
		}
		if(pictures==null){
			pictures = new ArrayList<PictureInfo>();
			PictureInfo picture = new PictureInfo();
			picture.setCover(uri);
			pictures.add(picture);
		}
		sampleAdapter = new SampleAdapter(getSupportFragmentManager());
		viewPager.setAdapter(sampleAdapter);
		// The listener is attached after this call, so it does not fire for the first page; the
		// counter is set by hand and uri keeps the intent's value. With index 2 and five pictures
		// the counter reads "3/5".
		viewPager.setCurrentItem(index);
		page.setText((index+1)+"/"+pictures.size());
		viewPager.setOnPageChangeListener(changeListener);
	}

	@Override
	protected void setEvent() {
		textView.setOnClickListener(clickListener);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}
	
	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			page.setText((position+1)+"/"+pictures.size());
			// Keeping uri on the shown page is what makes the upload send the picture the user is
			// looking at.
			uri = pictures.get(position).getCover();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uploads "uri": the caller's picture, then the page currently shown.
			new UpdateHeadfaceTask(getContext()).execute();
		}
	};
	
	class UpdateHeadfaceTask extends AsyncLoader<Object, Object, String>{
		
		public UpdateHeadfaceTask(Context context) {
			super(context, R.string.update_message);
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			if(networkInfo){
				Map<String, String> paramsmap = new HashMap<String, String>();
				paramsmap.put("m", "member");
				paramsmap.put("c", "api");
				paramsmap.put("a", "edit_headface");
				// head_url is the picture on the page shown.
				paramsmap.put("head_url", uri);
				paramsmap.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				result  = HttpClients.request2String(Constants.HOMEURL, paramsmap, null, "get", false);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject object = new JSONObject(result);
					CommontUtils.showToast(getContext(), object.optString("msg"));
					// With the default 500, a reply without a result field counts as failure; only
					// 200 updates the stored user. The server's msg toast is shown in both cases.
					if(object.optInt("result", 500) == 200){
						// getJSONObject and getString throw when data or headface is missing; the
						// catch below then skips saving, so the stored UserInfo stays unchanged.
						String headface = object.getJSONObject("data").getString("headface");
						info.setHeadface(headface);
						FileUtils.saveUserInfo(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// An empty result covers both no network, where no request was made, and a request
				// that returned nothing.
				CommontUtils.showToast(getContext(), "头像提交出问题了......");
			}
		}
	}
	
	class SampleAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public SampleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a fragment built from its PictureInfo; FragmentPagerAdapter reuses
			// the fragment once it has been created for a position.
			return PictureFragment.newInstance(pictures.get(position));
		}

		@Override
		public int getCount() {
			return pictures==null?0:pictures.size();
		}

		@Override
		public int getIconResId(int index) {
			// No page has an icon; every index returns 0.
			return 0;
		}
	}
}
