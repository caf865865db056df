/*
 * Runs the launch splash: on a later launch it shows a cached ad image with a countdown before
 * opening the main screen, and on a first launch it shows four swipeable intro pages. onCreate
 * requests a home-screen shortcut once, reads the version and first-run state and the cached ad
 * file path, then builds the screen through initView and initData. Both paths start GetADTask,
 * which fetches ad settings, stores them in the "login" preferences through showAdView, and
 * downloads the image when its address has changed, for use on the next launch. Timed launches are
 * posted on mHandler, so removing the startActivity callback cancels a pending move to the main
 * screen.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;

import io.vov.vitamio.Vitamio;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	private String dataPath;
	private int addTime;
	private String adImageUrl;
	private String versionName = "v2.0.8";
	public static final String FROM_ME = "fromVitamioInitActivity";

	private Handler mHandler = new Handler();

	private TextView showTime;
	private ImageView adView;
	private FrameLayout layout;
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private BitmapFactory.Options options;

	/**
	 * Set in onCreate from FileUtils.isFrist for the current version name, it picks between the
	 * intro pager and the ad splash in initData.
	 */
	boolean isFrist = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if (!isShortcutInstalled()) {
			addShortcutToDesktop();
		}
		versionName = CommontUtils.getVersionName(getContext());
		isFrist = FileUtils.isFrist(versionName);
		adImageUrl = getADPath();
		initViewEvent();
	}

	/**
	 * Opens the main screen and closes the splash; it is always posted with a delay, so it can be
	 * cancelled with removeCallbacks.
	 */
	Runnable startActivity = new Runnable() {

		@Override
		public void run() {
			launchActivity(VerticalMainActivity.class);
			finish();
		}
	};
	
	// 广告倒计时
	Runnable updateTime = new Runnable() {

		@Override
		public void run() {
			// With the default ad time of 3, the ticks at 1, 2 and 3 seconds show 2, 1 and 0, and
			// the third tick posts no further update.
			addTime--;
			showTime.setText(addTime + "");
			// Counts down to 0 only while the splash is open.
			if (addTime > 0 && !isFinishing()) {
				mHandler.postDelayed(updateTime, 1000);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.welcome_pager);
		layout = (FrameLayout) findViewById(R.id.welcome_bg);
		adView = (ImageView) findViewById(R.id.welcome_ad);
		showTime = (TextView) findViewById(R.id.welcom_showtime);
		showTime.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);

	}

	@Override
	protected void initData() {
		if (!isFrist) {
			setOption();
			adView.setVisibility(View.VISIBLE);
			showTime.setVisibility(View.VISIBLE);
			// The fallback launch after five seconds stays in place when ads are switched off or
			// no ad image path is stored.
			mHandler.postDelayed(startActivity, 5 * 1000);
			if (isOpen() == 1) {
				if (!TextUtils.isEmpty(adImageUrl)) {
					// With a cached image, the five-second launch is replaced by one after the
					// stored ad time, which is 3 seconds when none has been saved.
					mHandler.removeCallbacks(startActivity);
					Bitmap bmp = BitmapFactory.decodeFile(adImageUrl, options);
					adView.setImageBitmap(bmp);
					adView.setVisibility(View.VISIBLE);
					addTime = getAdTime();
					showTime.setText(addTime + "");
					mHandler.postDelayed(updateTime, 1 * 1000);
					mHandler.postDelayed(startActivity, addTime * 1000);
					// Tapping the ad opens HelpActivity with the stored click address and drops
					// the pending launch, so the splash does not also open the main screen.
					adView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								intent.setClass(getContext(),
										HelpActivity.class);
								intent.putExtra("play", getClickUrl());
								intent.putExtra("from", "welcome");
								intent.putExtra("type", 1);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mHandler.removeCallbacks(startActivity);
							finish();
						}
					});
				}
			} else {
				showTime.setVisibility(View.GONE);
			}
			// Fetches ad settings for the next launch; the string argument becomes the task's
			// type.
			new GetADTask(getContext()).execute("2");
		} else {
			// On a first run, the native library setup starts in the background and the intro
			// pages are shown; the first-run state is saved later from the last page.
			new InitLibsTask().execute();
			viewPager.setVisibility(View.VISIBLE);
			showTime.setVisibility(View.GONE);
			inflater = getLayoutInflater();
			viewPager.setAdapter(new WelcomeAdapter());
			saveFristFriendNumber();
			new GetADTask(getContext()).execute("1");
		}
	}

	/**
	 * These are the decode options for the ad file. Only the last inJustDecodeBounds value
	 * applies, so the decode returns pixels, and BitmapFactory treats an inSampleSize of 0 as 1,
	 * giving full size.
	 */
	private void setOption() {
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 0;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	@Override
	protected void setEvent() {
	}

	/**
	 * Broadcasts the launcher's install-shortcut request for an icon that relaunches this
	 * activity, then sets the "shortcut" flag that isShortcutInstalled reads. onCreate therefore
	 * sends the request only while that preference is unset.
	 */
	private void addShortcutToDesktop() {
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second icon with the same name.
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));

		// 点击图标后打开当前Activity
		Intent launchIntent = new Intent(this, getClass());
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

		sendBroadcast(intent);
		SharedPreferences shortcut = getSharedPreferences("login", MODE_PRIVATE);
		shortcut.edit().putBoolean("shortcut", true).commit();
	}

	public boolean isShortcutInstalled() {
		SharedPreferences shortcut = getSharedPreferences("login",
				MODE_PRIVATE);
		return shortcut.getBoolean("shortcut", false);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	class InitLibsTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			boolean isInitialized = Vitamio.initialize(getContext(),
					R.raw.libarm);
			return isInitialized;
		}

	}

	/**
	 * Copies the bale.db asset into the file at dataPath by buffering it fully in memory, then
	 * writing it in one go, and records the first-run state for this version once the copy
	 * finishes.
	 */
	class InitActorTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			AssetManager assets = getAssets();
			try {
				InputStream is = assets.open("bale.db");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int rc = 0;
				byte[] buff = new byte[100];
				// read returns -1 at the end of the stream, which ends the loop after the last
				// chunk of up to 100 bytes.
				while ((rc = is.read(buff, 0, 100)) > 0) {
					bos.write(buff, 0, rc);
				}
				byte[] content = bos.toByteArray();
				FileOutputStream outputStream = new FileOutputStream(dataPath);
				outputStream.write(content);
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			FileUtils.saveFristState(versionName);
		}
	}

	class WelcomeAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// There are four intro pages, at positions 0 to 3, and each maps to one drawable.
			return 4;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.item_photo, null);
			ImageView image = (ImageView) view.findViewById(R.id.photos_iv);
			image.setScaleType(ScaleType.FIT_XY);

			Bitmap bmp = null;

			if (position == 0) {
				bmp = BitmapFactory.decodeResource(getContext().getResources(),
						R.drawable.i01);
			}
			if (position == 1) {
				bmp = BitmapFactory.decodeResource(getContext().getResources(),
						R.drawable.i02);
			}
			if (position == 2) {
				bmp = BitmapFactory.decodeResource(getContext().getResources(),
						R.drawable.i03);
			}
			if (position == 3) {
				bmp = BitmapFactory.decodeResource(getContext().getResources(),
						R.drawable.i04);
				// Only the last page reacts to taps. It starts both setup tasks, opens the main
				// screen, and saves the first-run state so that later launches take the ad path.
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new InitActorTask().execute();
						new InitLibsTask().execute();
						launchActivity(VerticalMainActivity.class);
						FileUtils.saveFristState(versionName);
						finish();
					}
				});
			}
			image.setImageBitmap(bmp);
			((ViewPager) container).addView(view, 0);
			return view;
		}
	}

	private void showAdView(final String json, final String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing result counts as 500, so only an explicit 200 with a data object updates
			// the stored ad settings; a missing switch defaults to 1 and missing times to 4.
			int result = jsonObject.optInt("result", 500);
			if (result == 200) {
				 jsonObject = jsonObject.optJSONObject("data");
				if(jsonObject != null){
					String image = jsonObject.optString("image");
					int open = jsonObject.optInt("switch", 1);
					int times = jsonObject.optInt("times", 4);
					String click = jsonObject.optString("url");
					// The stored address is read before saveAdInfo overwrites "image", so the
					// comparison is against the previous address and the download runs only when
					// it changed.
					String local = getImage();
					saveAdInfo(image, click, times, open);
					if (!local.equals(image)) {
						new DownLoadAd().execute(image);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String getClickUrl() {
		SharedPreferences shared = getSharedPreferences("login",
				MODE_PRIVATE);
		return shared.getString("click", "");
	}

	private void saveAdInfo(String image, String click, int adTime, int open) {
		SharedPreferences shared = getSharedPreferences("login",
				MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putInt("adtime", adTime);
		editor.putInt("switch", open);
		editor.putString("image", image);
		editor.putString("click", click);
		editor.commit();
		editor.clear();
	}

	private String getImage() {
		SharedPreferences shared = getSharedPreferences("login",
				MODE_PRIVATE);
		return shared.getString("image", "");
	}

	/**
	 * Defaults to 3 seconds when no ad info has been saved yet.
	 */
	private int getAdTime() {
		SharedPreferences shared = getSharedPreferences("login",
				MODE_PRIVATE);
		return shared.getInt("adtime", 3);
	}

	private String getADPath() {
		SharedPreferences shared = getSharedPreferences("login",
				MODE_PRIVATE);
		return shared.getString("imagelocal", "");
	}

	/**
	 * A value of 1 lets initData show the ad, and it is also the default.
	 */
	private int isOpen() {
		SharedPreferences shared = getSharedPreferences("login",
				MODE_PRIVATE);
		return shared.getInt("switch", 1);
	}

	class GetADTask extends AsyncLoader<String, Object, String> {

		private String type;

		public GetADTask(Context context) {
			super(context);
			setShowOpen(false);
			setProgressOpen(false);
		}

		@Override
		protected String doInBackground(String... param) {
			String json = null;
			// networkInfo comes from AsyncLoader; when it is false the task returns null and
			// onPostExecute skips parsing.
			if (networkInfo) {
				type = param[0];
				Map<String, String> params = new HashMap<String, String>();
				params.put("m", "movie");
				params.put("c", "api");
				params.put("a", "ad");
				params.put("key", "app_home_ad");
				// The query selects the home-screen ad, and _secdata carries the sign from
				// CommontUtils passed through XXTEA.encrypt64.
				params.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				json = HttpClients.request2String(Constants.HOMEURL, params,
						null, "get", false);
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				showAdView(result, type);
			}
		}
	}

	class DownLoadAd extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Hands the new image address to HttpClients.saveAd; the task's own result is a fixed
			// empty string.
			HttpClients.saveAd(params[0]);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Sets the three first-friend counters in the Constants.NUMBER preferences to 0 on a first
	 * launch.
	 */
	private void saveFristFriendNumber() {
		SharedPreferences shared = getSharedPreferences(Constants.NUMBER,
				MODE_PRIVATE);
		shared.edit().putInt("frist_friend", 0)
				.putInt("frist_fens", 0).putInt("frist_guan", 0)
				.commit();
	}
}
