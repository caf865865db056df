/*
 * Shows another member's profile page: it loads the member's details and a shared config of works
 * and star signs, then fills the page with the name, location, sign, photos, social icons and
 * star-sign image. GetInfoTask and GetWorkListTask run at the same time, so the star-sign image is
 * drawn by whichever of them finishes second. The sign voice is played from a file the local
 * database knows about, from a fresh download, or by streaming the URL when the download fails. A
 * proximity sensor switches playback between speaker and earpiece, and a one-second Runnable moves
 * the round progress bar.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.FriendModel;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.WorkInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Acts as the click listener, the player's completion listener, the download callback and the
 * proximity sensor listener, so all of these callbacks share the fields below.
 */
public class NewUserDetailActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnCompletionListener, Downloader.DownLoaderCallBack,
		SensorEventListener {

	/**
	 * Built as a field, so it is bound to the main thread's Looper; the progress updates and the
	 * posted completion and failure work all run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout activityLayout;
	private TextView userDistruck;
	private TextView userSign;
	private TextView userName;
	private TextView userSex;
	private TextView userId;
	private ImageView headerImage;
	private ImageView likeImage;
	private ImageView weibo;
	private ImageView tencent;
	private ImageButton play;
	private Button sendMsg;
	/**
	 * Stays 0 until showUserInfo parses the member's star sign; a value of 0 stops showWorkAndStar
	 * from reading userInfo, which may still be null when the config task finishes first.
	 */
	private int xingZuoIndex;
	private List<StarInfo> stars;

	private int imageWidth;
	private ImageView image1, image2, image3;
	/**
	 * Holds the three thumbnail views in display order, so at most three of the member's photos
	 * are shown.
	 */
	private ImageView[] images;
	private RoundProgressBar roundProgressBar;
	private UserInfo userInfo;
	private SensorManager sensorManager;
	private AudioManager audioManager;
	private Sensor proximity;
	private ImageView iVStar;
	private DownloadTask downloadTask;
	/**
	 * A single player is shared by the play button, the sensor replay, the download callback and
	 * the stream fallback; every path calls reset before setDataSource.
	 */
	private BaleMediaPlayer mAudioPlayer = new BaleMediaPlayer();
	/**
	 * name is the sign-voice URL and key is its last path segment, used as the local cache key;
	 * onCompletion clears both, which stops a later sensor event from replaying.
	 */
	private String name;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_userdetail);
		initViewEvent();
	}

	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);

		activityLayout = (LinearLayout) findViewById(R.id.user_activity_layout);
		userDistruck = (TextView) findViewById(R.id.user_district);
		userSign = (TextView) findViewById(R.id.user_detail_sign);
		userName = (TextView) findViewById(R.id.user_detail_name);
		userSex = (TextView) findViewById(R.id.user_detail_man);
		userId = (TextView) findViewById(R.id.user_detail_id);
		headerImage = (ImageView) findViewById(R.id.user_detail_icon);
		likeImage = (ImageView) findViewById(R.id.user_detail_like);
		weibo = (ImageView) findViewById(R.id.user_detail_weibo);
		tencent = (ImageView) findViewById(R.id.user_detail_qq);
		iVStar = (ImageView) findViewById(R.id.user_detail_stars);
		image1 = (ImageView) findViewById(R.id.detail_image_1);
		image2 = (ImageView) findViewById(R.id.detail_image_2);
		image3 = (ImageView) findViewById(R.id.detail_image_3);
		images = new ImageView[] { image1, image2, image3 };
		sendMsg = (Button) findViewById(R.id.user_detail_sendmsg);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.user_detail_roundproressnbar);
		roundProgressBar.setCricleProgressColor(getResources().getColor(
				R.color.main_title));
		play = (ImageButton) findViewById(R.id.user_detail_star);

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		autoTextView.setVisibility(View.GONE);
		title.setText("详细资料");

		// Thumbnail size in pixels: screens 720 wide or more get 85dp, others 70dp; for example a
		// density of 2.0 gives 170, and 1.5 gives 105.
		if (baleApplication.windowsWidth >= 720) {
			imageWidth = (int) (85 * baleApplication.windowsDensity);
		} else {
			imageWidth = (int) (70 * baleApplication.windowsDensity);
		}
		LinearLayout.LayoutParams image = new LinearLayout.LayoutParams(
				imageWidth, imageWidth);
		image.setMargins(0, 0, 5, 0);

		image1.setLayoutParams(image);
		image2.setLayoutParams(image);
		image3.setLayoutParams(image);
	}

	@Override
	protected void initData() {
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		String userId = getIntent().getStringExtra("userId");
		// stars is still null on first creation, so the config load always starts here and runs
		// alongside the profile request.
		if (stars == null) {
			new GetWorkListTask(getContext()).execute();
		}
		new GetInfoTask(getContext()).execute(userId);
	}

	@Override
	protected void setEvent() {
		play.setOnClickListener(this);
		headerImage.setOnClickListener(this);
		back.setOnClickListener(this);
		likeImage.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		activityLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
		if (v == play) {
			// A tap during playback goes through onCompletion, which stops the player and clears
			// name and key; the same tap therefore never restarts the voice.
			if (mAudioPlayer.isPlaying()) {
				onCompletion(mAudioPlayer);
			} else {
				name = userInfo.getSignVoice();
				// The key is the text after the last slash; for example "a/b/c.amr" gives "c.amr",
				// and a URL with no slash uses the whole string.
				key = name.split("/")[name.split("/").length - 1];
				playVoice();
			}
		}
		if (v == headerImage) {
			startPhoto();
		}
		if (v == likeImage) {
			addLike();
		}
		if (v == sendMsg) {
			toSendMsg();
		}
		if (v == activityLayout) {
			startUserActivity();
		}

	}

	private void startUserActivity() {
		Intent intent = new Intent();
		intent.setClass(getContext(), UserDynamicActivity.class);
		intent.putExtra("userId", userInfo.getMemberid());
		intent.putExtra("nick", userInfo.getNick());
		startActivity(intent);
	}

	private void toSendMsg() {
		// Chat opens only when the server marks the member as a friend (value 1); any other value
		// shows a toast instead.
		if(userInfo.getIsFriend() == 1){
			FriendModel model = new FriendModel();
			model.setMemberid(userInfo.getMemberid());
			model.setNick(userInfo.getNick());
			model.setHeadface(userInfo.getHeadface());
			Intent intent = new Intent();
			intent.setClass(getContext(), FriendChatActivity.class);
			intent.putExtra("model", model);
			startActivity(intent);
		}else {
			CommontUtils.showToast(getContext(), "成为好友才能聊天！");
		}
	}

	private void addLike() {
		// A stored member id of "0" means no one is logged in, so the login screen opens with
		// from=offline instead of posting the like.
		if ("0".equals(FileUtils.getUserInfo().getMemberid())) {
			Intent intent = new Intent();
			intent.setClass(getContext(), NewLoginActivity.class);
			intent.putExtra("from", "offline");
			startActivity(intent);
		} else {
			new PostStatueTask(getContext()).execute("1");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered here and removed in onPause, so sensor switching only happens
		// while the page is in the foreground.
		sensorManager.registerListener(this, proximity,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		// The earpiece routing is the sensor's; it is set again when the sensor reports on resume.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(updateTimeTask);
		mAudioPlayer.release();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range counts as far away; any smaller reading
		// counts as near the ear.
		float f_proximiny= event.values[0];
		// Far from the ear: speaker; close to the ear: replay through the earpiece
		if (f_proximiny == proximity.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}else {
			// The current playback is stopped and then started again from the beginning through
			// the earpiece at the highest call volume; playVoice does nothing if name or key was
			// cleared by onCompletion.
			if(mAudioPlayer != null && mAudioPlayer.isPlaying()){
				mAudioPlayer.stop();
			}
			audioManager.setSpeakerphoneOn(false);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			playVoice();
		}
	}

	private void startPhoto() {
		Intent intent = new Intent();
		intent.setClass(getContext(), PhotoBrowserActivity.class);
		intent.putExtra("userId", userInfo.getMemberid());
		startActivity(intent);

	}

	/**
	 * Plays from the local file when the database has a path for the key and the file exists;
	 * otherwise it starts a download and sets preparing, and downSuccess or downFail later starts
	 * playback.
	 */
	private void playVoice() {
		try {
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
				String local = sqliteManager.getLocalPath(key);
				if (!TextUtils.isEmpty(local)) {
					if (FileUtils.check(local)) {
						mAudioPlayer.reset();
						mAudioPlayer.setDataSource(local);
						mAudioPlayer.prepare();
						mAudioPlayer.start();
						mAudioPlayer.setOnCompletionListener(this);
						// The bar's maximum is the duration in milliseconds; updateTimeTask sets
						// it again on each tick.
						roundProgressBar.setMax(mAudioPlayer.getDuration());
						mHandler.post(updateTimeTask);
					} else {
						mAudioPlayer.preparing = true;
						downloadTask = new DownloadTask(getContext(), this);
						downloadTask.execute(key, name);
					}
				} else {
					mAudioPlayer.preparing = true;
					downloadTask = new DownloadTask(getActivity(), this);
					downloadTask.execute(key, name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mAudioPlayer.preparing = false;
		}

	}

	/**
	 * Each tick copies the player's current position and duration onto the round progress bar.
	 */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {
			if (mAudioPlayer == null)
				return;
			int current = mAudioPlayer.getCurrentPosition();
			int totle = mAudioPlayer.getDuration();
			roundProgressBar.setMax(totle);
			roundProgressBar.setProgress(current);
			// Reschedules itself every second; only onCompletion and onDestroy remove it, so it
			// keeps running while the player is stopped by the proximity sensor.
			mHandler.postDelayed(updateTimeTask, 1000);
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				name = "";
				key = "";
				// The bar is set to full and then to 0 in the same pass, so only the reset to 0 is
				// visible.
				roundProgressBar.setProgress(mAudioPlayer.getDuration());
				mHandler.removeCallbacks(updateTimeTask);
				roundProgressBar.setProgress(0);
			}
		});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/**
	 * Fetches the member's details by id; a null result, whether from no network or a failed
	 * parse, closes the page after a toast.
	 */
	class GetInfoTask extends AsyncLoader<String, Object, UserInfo> {

		public GetInfoTask(Context context) {
			super(context);
		}

		@Override
		protected UserInfo doInBackground(String... values) {
			UserInfo info = null;
			// With no network the request is skipped and null is returned, which onPostExecute
			// treats the same as an unknown member.
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "get_memberinfo");
				map.put("memberid", values[0]);
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				String json = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);
				info = jsonParse.getUserInfo(json);
			}
			return info;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				userInfo = result;
				showUserInfo();
			} else {
				CommontUtils.showToast(getContext(), R.string.user_absent);
				finish();
			}
		}

	}

	/**
	 * Fills every profile field from userInfo and starts the image loads; it runs again after a
	 * successful like, because the like handler reloads the profile.
	 */
	private void showUserInfo() {
		ImageLoader.getInstance().displayImage(userInfo.getHeadface(),
				headerImage, AnimateListener.getHeadFaceOptions(), listener);
		userDistruck.setText(userInfo.getLocation());
		userSign.setText(userInfo.getSign());
		userName.setText(userInfo.getNick());
		userSex.setText(userInfo.getYear());
		userId.setText("芭乐号:" + userInfo.getMemberid());

		// Gender "2" selects the female badge, and any other value, including null, selects the
		// male badge.
		if ("2".equals(userInfo.getGender())) {
			userSex.setBackgroundResource(R.drawable.woman);
		} else {
			userSex.setBackgroundResource(R.drawable.man);
		}

		// The Weibo and QQ icons are replaced only when the member has the matching id; otherwise
		// the views keep their layout images.
		if (!TextUtils.isEmpty(userInfo.getWeiboId())) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.weibo_small);
			weibo.setImageBitmap(bitmap);

		}

		if (!TextUtils.isEmpty(userInfo.getQqId())) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.qq_small);
			tencent.setImageBitmap(bitmap);
		}

		if (!TextUtils.isEmpty(userInfo.getSignVoice())) {
			play.setVisibility(View.VISIBLE);
		} else {
			play.setVisibility(View.GONE);
		}

		try {
			// A star sign that is not a number falls back to 0, and 0 skips the star-sign image.
			xingZuoIndex = Integer.parseInt(userInfo.getXingZuo());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			xingZuoIndex = 0;
		}

		// The star-sign image can be drawn only after the config list has arrived; if it has not,
		// GetWorkListTask draws the image when it finishes.
		if (stars != null) {
			showWorkAndStar();
		}

		ArrayList<String> pic = userInfo.getPicArray();
		if (pic != null) {
			String url;
			for (int i = 0; i < pic.size() && i < images.length; i++) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("uploadfiles/thumb/").append(
						imageWidth + "/" + imageWidth);
				// The placeholder in each photo URL is replaced with a thumbnail path sized to the
				// view; for example a width of 170 inserts "uploadfiles/thumb/170/170".
				url = pic.get(i).replace(Constants.REPLACETEXT,
						buffer.toString());
				Log.v("test", "--url " + url);
				ImageLoader.getInstance().displayImage(url, images[i],
						AnimateListener.getPictureOptions(), loadingListener);
			}
		}

	}

	private void showWorkAndStar() {
		StarInfo star = null;
		// The index only decides whether to search; the match compares the raw star-sign string
		// with each key, so "03" matches a key of "03" but not "3".
		if (xingZuoIndex > 0) {
			for (StarInfo starInfo : stars) {
				if (userInfo.getXingZuo().equals(starInfo.getKey())) {
					star = starInfo;
					ImageLoader.getInstance().displayImage(star.getImage(),
							iVStar);
					break;
				}
			}
		}
		
	}

	/**
	 * Loads the lists of works and star signs, taken from the saved config when there is one and
	 * fetched from the server only when there is none.
	 */
	class GetWorkListTask extends
			AsyncLoader<Object, Object, Map<Integer, Object>> {
		public GetWorkListTask(Context context) {
			super(context);
			setProgressOpen(false);
		}

		@Override
		protected Map<Integer, Object> doInBackground(Object... values) {
			Map<Integer, Object> map = null;
			String text = FileUtils.getConfig();
			if (!TextUtils.isEmpty(text)) {
				map = jsonParse.getWorkList(text);
			} else {
				if (networkInfo) {
					Map<String, String> mMap = new HashMap<String, String>();
					mMap.put("m", "member");
					mMap.put("c", "api");
					mMap.put("a", "api_config");
					mMap.put("_secdata",
							XXTEA.encrypt64(CommontUtils.getSign()));
					String json = HttpClients.request2String(Constants.HOMEURL,
							mMap, null, "get", false);
					map = jsonParse.getWorkList(json);
				}
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<Integer, Object> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// The parsed map holds the works list under key 0 and the star list under key 1;
				// both are sorted and stored on the application before the star image is drawn.
				List<WorkInfo> infos = (List<WorkInfo>) result.get(0);
				Collections.sort(infos, new ComparatorWork());
				baleApplication.setWorkList(infos);

				stars = (List<StarInfo>) result.get(1);
				Collections.sort(stars, new ComparatorStar());
				baleApplication.setStarList(stars);
				
				List<WorkInfo> works = (List<WorkInfo>) result.get(0);
				Collections.sort(works, new ComparatorWork());
				baleApplication.setWorkList(works);
				showWorkAndStar();
			}
		}

	}

	/**
	 * Single-character keys get a leading zero so that numeric keys sort in number order: "2"
	 * becomes "02" and comes before "10". Longer keys are compared as plain strings.
	 */
	class ComparatorWork implements Comparator<WorkInfo> {
		public int compare(WorkInfo arg0, WorkInfo arg1) {
			String key1 = arg0.getKey();
			if (key1.length() == 1) {
				key1 = "0" + key1;
			}
			String key2 = arg1.getKey();
			if (key2.length() == 1) {
				key2 = "0" + key2;
			}
			return key1.compareTo(key2);
		}
	}

	/**
	 * Uses the same zero-padding rule as ComparatorWork, so star keys "1" to "12" sort in number
	 * order.
	 */
	class ComparatorStar implements Comparator<StarInfo> {
		public int compare(StarInfo arg0, StarInfo arg1) {
			String key1 = arg0.getKey();
			if (key1.length() == 1) {
				key1 = "0" + key1;
			}
			String key2 = arg1.getKey();
			if (key2.length() == 1) {
				key2 = "0" + key2;
			}
			return key1.compareTo(key2);
		}
	}

	/**
	 * Scales each loaded thumbnail to an imageWidth square before it is shown in its view.
	 */
	ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				Bitmap bitmap = BitMapUtils.zoomImg(loadedImage, imageWidth,
						imageWidth);
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
	};

	/**
	 * Only completion is handled: the header image is replaced with a rounded-corner copy. Start,
	 * failure and cancel leave the view as the loader set it.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(BitMapUtils
					.getRoundCornerImage(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	};

	@Override
	public void downSuccess(int index, String localfile) {
		try {
			mAudioPlayer.reset();
			mAudioPlayer.setDataSource(localfile);
			mAudioPlayer.prepare();
			mAudioPlayer.start();
			mAudioPlayer.preparing = false;
			mAudioPlayer.setOnCompletionListener(this);
			mHandler.post(updateTimeTask);
		} catch (Exception e) {
			e.printStackTrace();
			downFail();
		}
	}

	@Override
	public void downStart() {

	}

	@Override
	public void downFail() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(mAudioPlayer != null){
						mAudioPlayer.preparing = false;
					}
					mAudioPlayer.reset();
					mAudioPlayer.setDataSource(userInfo.getSignVoice());
					mAudioPlayer.prepare();
					mAudioPlayer.start();
					mAudioPlayer.setOnCompletionListener(NewUserDetailActivity.this);
					mHandler.post(updateTimeTask);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Sends a like for the shown member, with the type taken from the first argument (addLike
	 * passes "1").
	 */
	class PostStatueTask extends AsyncLoader<String, Object, ResultInfo> {

		public PostStatueTask(Context context) {
			super(context, R.string.update_likes);
		}

		@Override
		protected ResultInfo doInBackground(String... values) {
			ResultInfo info = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "mylike");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				map.put("fid", userInfo.getMemberid());
				map.put("type", values[0]);
				String json = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);
				info = jsonParse.getResult(json);
			}

			return info;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				CommontUtils.showToast(getContext(), result.getMsg());
				// A code of 200 reloads the profile so the page shows the server's updated data;
				// the server's message is shown as a toast in every case with a result.
				if (result.getCode() == 200) {
					new GetInfoTask(getContext()).execute(userInfo
							.getMemberid());
				}
			} else {
				CommontUtils.showToast(getContext(), R.string.update_warning);
			}
		}
	}

}
