/*
 * Shows another member's profile, loaded by the member id passed in the launching intent, and lets
 * the viewer like that member, open their photos, posts or chat, and play their voice signature.
 * GetInfoTask and GetWorkListTask run side by side from initData, so either may finish first.
 * showUserInfo only resolves the work and star codes when both lists are present, and
 * GetWorkListTask's callback resolves them again once it has stored them. Audio goes through a
 * local-cache check, then a download, then direct streaming of the remote file as a fallback. A
 * progress runnable re-posts itself on mHandler while audio plays.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.model.FriendModel;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.WorkInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.service.LocationService;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener,
		Downloader.DownLoaderCallBack {
	private UserInfo userInfo;
	private ImageView headerImage;
	private ImageView audioImage;
	private ImageView weibo;
	private ImageView tencent;
	private ImageView iVStar;
	private ImageView workIcon;
	private TextView userSex;
	private TextView nick;
	private TextView work;
	private TextView credits;
	private TextView baleNumber;
	private TextView statText;
	private TextView singText;
	private TextView nameText;
	private TextView ageText;
	private TextView likeText;
	private TextView messageText;
	private TextView hobbyText;
	private TextView descirptionText;
	private RelativeLayout activityLayout;
	private ProgressBar progressBar;
	private BaleMediaPlayer mAudioPlayer = new BaleMediaPlayer();

	/**
	 * Read from the intent with a default of 2; a value of 1 hides the bottom bar and lets chat
	 * open without checking the friend flag.
	 */
	private int friendType;
	private DownloadTask downloadTask;
	/**
	 * Numeric form of the member's work code, or 0 when the code is not an integer. Zero makes
	 * showWorkAndStar show the "none" icon instead of searching the list.
	 */
	private int workIndex;
	private Handler mHandler = new Handler();
	/**
	 * Set once a like request returns any result; finish turns it into RESULT_OK so the caller can
	 * tell the profile changed.
	 */
	private boolean isChange = false;
	private List<WorkInfo> works;
	private List<StarInfo> stars;
	/**
	 * Numeric form of the star code; only values above 0 trigger the star lookup.
	 */
	private int xingZuoIndex;
	/**
	 * recordBit is shown while audio is starting or playing, and playBit when it is idle or has
	 * failed.
	 */
	private Bitmap recordBit;
	private Bitmap playBit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		initViewEvent();
	}

	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		headerImage = (ImageView) findViewById(R.id.user_detail_heart);
		audioImage = (ImageView) findViewById(R.id.user_detail_lu);
		weibo = (ImageView) findViewById(R.id.user_detail_weibo);
		tencent = (ImageView) findViewById(R.id.user_detail_qq);
		iVStar = (ImageView) findViewById(R.id.user_detail_star);
		workIcon = (ImageView) findViewById(R.id.user_detail_start_icon);
		workIcon = (ImageView) findViewById(R.id.user_detail_work_icon);

		userSex = (TextView) findViewById(R.id.user_detail_sex);
		nick = (TextView) findViewById(R.id.user_detail_nick);
		work = (TextView) findViewById(R.id.user_detail_work);
		credits = (TextView) findViewById(R.id.user_detail_jifen);
		baleNumber = (TextView) findViewById(R.id.user_detail_number);
		statText = (TextView) findViewById(R.id.user_detail_start);
		singText = (TextView) findViewById(R.id.user_detail_sign);
		nameText = (TextView) findViewById(R.id.bale_name);
		ageText = (TextView) findViewById(R.id.user_detail_year);
		likeText = (TextView) findViewById(R.id.user_detail_like);
		messageText = (TextView) findViewById(R.id.user_detail_message);
		hobbyText = (TextView) findViewById(R.id.user_detail_hobby);
		descirptionText = (TextView) findViewById(R.id.user_detail_des);
		activityLayout = (RelativeLayout) findViewById(R.id.bale_activity_layout);
		progressBar = (ProgressBar) findViewById(R.id.user_detail_progress);

		// Kept hidden until showUserInfo finds a voice signature URL.
		audioImage.setVisibility(View.INVISIBLE);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		autoTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		friendType = getIntent().getIntExtra("friendType", 2);
		recordBit = BitmapFactory.decodeResource(getResources(), R.drawable.ting);
		playBit = BitmapFactory.decodeResource(getResources(), R.drawable.bo);
		stars = baleApplication.getStarList();
		works = baleApplication.getWorkList();
		title.setText(R.string.user_detail_title);
		String userId = getIntent().getStringExtra("userId");
		// A missing id ends the screen at once, and no profile request is sent.
		if (!TextUtils.isEmpty(userId)) {
			new GetInfoTask(getContext()).execute(userId);
		} else {
			CommontUtils.showToast(getContext(), R.string.user_absent);
			finish();
		}
		// The shared lists are loaded only when the application has not cached one of them. The
		// load runs alongside the profile request.
		if (stars == null || works == null) {
			new GetWorkListTask(getContext()).execute();
		}
		// Friend type 1 hides the bottom bar.
		if (friendType == 1) {
			findViewById(R.id.user_detail_bottom).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		headerImage.setOnClickListener(this);
		audioImage.setOnClickListener(this);
		activityLayout.setOnClickListener(this);
		likeText.setOnClickListener(this);
		messageText.setOnClickListener(this);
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
	 * Fetches one member's profile. A null result, whether from no network or a failed parse,
	 * shows a toast and closes the activity; this also applies when the task is re-run after a
	 * like.
	 */
	class GetInfoTask extends AsyncLoader<String, Object, UserInfo> {

		public GetInfoTask(Context context) {
			super(context);
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			UserInfo info = null;
			if(networkInfo){
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "get_memberinfo");
				map.put("memberid", params[0]);
				// Each request carries the encrypted output of CommontUtils.getSign as _secdata.
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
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
	 * Loads the work and star lists, preferring the config text stored by FileUtils over a server
	 * call. The server is only asked when that text is empty and the network is up.
	 */
	class GetWorkListTask extends AsyncLoader<Object, Object, Map<Integer, Object>> {

		public GetWorkListTask(Context context) {
			super(context);
			setProgressOpen(false);
		}

		@Override
		protected Map<Integer, Object> doInBackground(Object... params) {
			Map<Integer, Object> map = null;
			String text = FileUtils.getConfig();
			if (!TextUtils.isEmpty(text)) {
				map = jsonParse.getWorkList(text);
			} else {
				if (networkInfo) {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("m", "member");
					paramsMap.put("c", "api");
					paramsMap.put("a", "api_config");
					paramsMap.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
					String json = HttpClients.request2String(Constants.HOMEURL, paramsMap, null, "get", false);
					map = jsonParse.getWorkList(json);
				}
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<Integer, Object> result) {
			super.onPostExecute(result);
			// Key 0 holds the work list and key 1 the star list. Both are sorted and stored on the
			// application, so later profiles can skip this load.
			if (result != null && result.size() > 0) {
				List<WorkInfo> infos = (List<WorkInfo>) result.get(0);
				Collections.sort(infos, new ComparatorWork());
				baleApplication.setWorkList(infos);
				stars = (List<StarInfo>) result.get(1);
				Collections.sort(stars, new ComparatorStar());
				baleApplication.setStarList(stars);
				works = (List<WorkInfo>) result.get(0);
				Collections.sort(works, new ComparatorWork());
				baleApplication.setWorkList(works);
				showWorkAndStar();
			}
		}
	}

	/**
	 * Pads one-character keys with a leading "0" so that string order matches numeric order for
	 * keys up to two digits. For example, "2" becomes "02" and sorts before "10"; keys of three or
	 * more characters are compared as plain strings.
	 */
	class ComparatorWork implements Comparator<WorkInfo> {

		@Override
		public int compare(WorkInfo lhs, WorkInfo rhs) {
			String lKey = lhs.getKey();
			if (lKey.length() == 1) {
				lKey = "0" + lKey;
			}
			String rKey = rhs.getKey();
			if (rKey.length() == 1) {
				rKey = "0" + rKey;
			}
			return lKey.compareTo(rKey);
		}
	}

	class ComparatorStar implements Comparator<StarInfo> {

		@Override
		public int compare(StarInfo lhs, StarInfo rhs) {
			String lKey = lhs.getKey();
			if (lKey.length() == 1) {
				lKey = "0" + lKey;
			}
			String rKey = rhs.getKey();
			if (rKey.length() == 1) {
				rKey = "0" + rKey;
			}
			return lKey.compareTo(rKey);
		}
	}

	/**
	 * May run before the profile arrives. In that case workIndex and xingZuoIndex are still 0, so
	 * only the default work icon is set and userInfo is not read.
	 */
	private void showWorkAndStar() {
		if (workIndex != 0) {
			// Matches on the raw work string, not on workIndex. If no key matches, the icon and
			// text keep their previous values.
			for (WorkInfo info : works) {
				if (userInfo.getWork().equals(info.getKey())) {
					ImageLoader.getInstance().displayImage(info.getIamgePath(), workIcon);
					work.setText(info.getTitle());
					break;
				}
			}
		} else {
			workIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ico_wu));
			work.setText("");
		}
		// A match replaces the raw star code that showUserInfo wrote into statText with its
		// display value and image.
		if (xingZuoIndex > 0) {
			for (StarInfo info : stars) {
				if (userInfo.getXingZuo().equals(info.getKey())) {
					statText.setText(info.getValue());
					ImageLoader.getInstance().displayImage(info.getImage(), iVStar);
					break;
				}
			}
		}
	}

	private void showUserInfo() {
		// Title is the nick followed by a suffix meaning "details".
		title.setText(userInfo.getNick() + "的详情");
		nick.setText(userInfo.getNick());
		credits.setText("积分：" + userInfo.getCredits());
		// The listener below rounds the corners of the avatar once it has loaded.
		ImageLoader.getInstance().displayImage(userInfo.getHeadface(), headerImage,
				AnimateListener.getHeadFaceOptions(), listener);

		if (!TextUtils.isEmpty(userInfo.getSignVoice())) {
			audioImage.setVisibility(View.VISIBLE);
			audioImage.setImageBitmap(playBit);
		}
		// Only the gender code "2" counts as female; any other value, including null, shows male.
		if ("2".equals(userInfo.getGender())) {
			userSex.setText(R.string.women);
			userSex.setBackgroundResource(R.drawable.woman);
		} else {
			userSex.setText(R.string.man);
			userSex.setBackgroundResource(R.drawable.man);
		}
		if (!TextUtils.isEmpty(userInfo.getWeiboId())) {
			weibo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.weibo_small));
		}
		if (!TextUtils.isEmpty(userInfo.getQqId())) {
			tencent.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.qq_small));
		}
		baleNumber.setText(userInfo.getMemberid());
		// Shows the raw star code first; showWorkAndStar replaces it when the star list has a
		// match.
		statText.setText(userInfo.getXingZuo());
		singText.setText(userInfo.getSign());
		nameText.setText(userInfo.getNick());
		ageText.setText(userInfo.getYear());
		hobbyText.setText(userInfo.getHobby());
		descirptionText.setText(userInfo.getDescription());
		// A non-numeric or null code parses to 0, which turns off that lookup in showWorkAndStar.
		try {
			xingZuoIndex = Integer.parseInt(userInfo.getXingZuo());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			xingZuoIndex = 0;
		}
		try {
			workIndex = Integer.parseInt(userInfo.getWork());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			workIndex = 0;
		}
		// When the lists are still loading, GetWorkListTask's callback does this step instead.
		if (stars != null && works != null) {
			showWorkAndStar();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting progress runnable before the player is released, so it cannot
		// run against a released player.
		mHandler.removeCallbacks(updateTimeTask);
		mAudioPlayer.release();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_serarc_back:
			finish();
			break;
		case R.id.user_detail_heart:
			intent.setClass(getContext(), PhotoBrowserActivity.class);
			intent.putExtra("userId", userInfo.getMemberid());
			startActivity(intent);
			break;
		case R.id.user_detail_lu:
			// Tapping while audio plays stops it through the same path as natural completion.
			if (mAudioPlayer.isPlaying()) {
				onCompletion(mAudioPlayer);
			} else {
				playAudio();
			}
			break;
		case R.id.bale_activity_layout:
			intent.setClass(getContext(), UserDynamicActivity.class);
			intent.putExtra("userId", userInfo.getMemberid());
			intent.putExtra("nick", userInfo.getNick());
			startActivity(intent);
			break;
		case R.id.user_detail_like:
			UserInfo loginUser = FileUtils.getUserInfo();
			// Lexicographic comparison: an id of "0" or an empty id counts as logged out and opens
			// the login screen. An id starting with 1–9 counts as logged in.
			if (loginUser.getMemberid().compareTo("0") > 0) {
				new PostStatueTask(getContext()).execute("1");
			} else {
				intent.setClass(getContext(), NewLoginActivity.class);
				intent.putExtra("from", "offline");
				startActivity(intent);
			}
			break;
		case R.id.user_detail_message:
			// Chat opens only for friend type 1 or when the profile's isFriend flag is 1;
			// otherwise a toast says the two must be friends first.
			if (friendType == 1 || userInfo.getIsFriend() == 1) {
				FriendModel model = new FriendModel();
				model.setMemberid(userInfo.getMemberid());
				model.setNick(userInfo.getNick());
				model.setHeadface(userInfo.getHeadface());
				intent.setClass(getContext(), FriendChatActivity.class);
				intent.putExtra("model", model);
				startActivity(intent);
			} else {
				CommontUtils.showToast(getContext(), "成为好友才能聊天！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a like of type params[0] for the shown member.
	 */
	class PostStatueTask extends AsyncLoader<String, Object, ResultInfo> {

		public PostStatueTask(Context context) {
			super(context, R.string.update_likes);
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			ResultInfo info = null;
			if(networkInfo){
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "mylike");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				map.put("fid", userInfo.getMemberid());
				map.put("type", params[0]);
				String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
				info = jsonParse.getResult(json);
			}
			return info;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Set for any response, even one whose code is not 200, so the caller is told to
				// refresh whenever the server answered.
				isChange = true;
				CommontUtils.showToast(getContext(), result.getMsg());
				// On success, notifies the member over the chat client and re-fetches the profile
				// so the shown values update.
				if (result.getCode() == 200) {
					sendMsg();
					new GetInfoTask(getContext()).execute(userInfo.getMemberid());
				}
			} else {
				CommontUtils.showToast(getContext(), R.string.update_warning);
			}
		}
	}

	/**
	 * Also called directly from onClick to stop playback. The UI reset is posted to mHandler, so
	 * it runs on that handler's looper. The progress bar is cleared to 0 and the update runnable
	 * removed.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mHandler.post(new Runnable() {
			public void run() {
				audioImage.setImageBitmap(playBit);
				progressBar.setProgress(mAudioPlayer.getDuration());
				mHandler.removeCallbacks(updateTimeTask);
				progressBar.setProgress(0);

			}
		});
	}

	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(BitMapUtils.getRoundCornerImage(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Each tick copies the player's position and duration into the progress bar, then schedules
	 * the next tick.
	 */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {
			if (mAudioPlayer != null) {
				int current = mAudioPlayer.getCurrentPosition();
				int totle = mAudioPlayer.getDuration();
				progressBar.setMax(totle);
				progressBar.setProgress(current);
				// Posts itself again every 1000 ms until onCompletion or onDestroy removes it.
				mHandler.postDelayed(updateTimeTask, 1000);
			}
		}
	};

	/**
	 * Download callback with the saved file path: plays the local copy. Any failure falls through
	 * to downFail, which streams the remote file instead.
	 */
	@Override
	public void downSuccess(int filetype, String localfile) {
		try {
			mAudioPlayer.reset();
			mAudioPlayer.setDataSource(localfile);
			mAudioPlayer.prepare();
			mAudioPlayer.start();
			// Cleared only after start succeeds; playAudio set it when the download began.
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

	/**
	 * Fallback when the download fails, and also when the downloaded file cannot be played. It
	 * streams the voice URL directly; if that also throws, the button returns to the idle image.
	 */
	@Override
	public void downFail() {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					if (mAudioPlayer != null) {
						mAudioPlayer.preparing = false;
					}
					audioImage.setImageBitmap(recordBit);
					mAudioPlayer.reset();
					mAudioPlayer.setDataSource(userInfo.getSignVoice());
					mAudioPlayer.prepare();
					mAudioPlayer.start();
					mAudioPlayer.setOnCompletionListener(UserDetailActivity.this);
					mHandler.post(updateTimeTask);
				} catch (Exception e) {
					e.printStackTrace();
					audioImage.setImageBitmap(playBit);
				}
			}
		});
	}

	/**
	 * Cache lookup: the file name is the last path segment of the voice URL, so ".../v/abc.amr"
	 * gives the key "abc.amr". A path recorded in sqliteManager is played directly when
	 * FileUtils.check accepts it. Otherwise the file is downloaded under that key, and playback
	 * resumes in downSuccess or downFail.
	 */
	private void playAudio() {
		try {
			String name = userInfo.getSignVoice();
			String key = name.split("/")[name.split("/").length - 1];
			String local = sqliteManager.getLocalPath(key);
			if (!TextUtils.isEmpty(local)) {
				if (FileUtils.check(local)) {
					audioImage.setImageBitmap(recordBit);
					mAudioPlayer.reset();
					mAudioPlayer.setDataSource(local);
					mAudioPlayer.prepare();
					mAudioPlayer.start();
					mAudioPlayer.setOnCompletionListener(this);
					// Sets the bar's range before the first tick; updateTimeTask keeps it in step
					// afterwards.
					progressBar.setMax(mAudioPlayer.getDuration());
					mHandler.post(updateTimeTask);
				} else {
					// Marks the player busy while the download runs; downSuccess or downFail
					// clears it.
					mAudioPlayer.preparing = true;
					downloadTask = new DownloadTask(getContext(), this);
					downloadTask.execute(key, name);
				}

			} else {
				mAudioPlayer.preparing = true;
				downloadTask = new DownloadTask(getActivity(), this);
				downloadTask.execute(key, name);
			}
		} catch (Exception e) {
			// Any failure, such as a null voice URL or a player error, resets the button and the
			// busy flag without retrying.
			e.printStackTrace();
			audioImage.setImageBitmap(playBit);
			mAudioPlayer.preparing = false;
		}
	}

	/**
	 * Builds a chat message of type 3 from the logged-in user to the shown member. The body is "1"
	 * when the profile's isFriend was 3 and "0" otherwise, read before the profile is re-fetched.
	 * The model's toString text is sent Base64-encoded through the application's client.
	 */
	private void sendMsg() {
		UserInfo info = FileUtils.getUserInfo();
		ChatModel model = new ChatModel();
		String body = "0";
		if (userInfo.getIsFriend() == 3) {
			body = "1";
		}
		model.setBody(body);
		model.setBodytype(1);
		model.setImageUrl(info.getHeadface());
		model.setCreateTime(System.currentTimeMillis());
		model.setFid(info.getMemberid());
		model.setFname(info.getNick());
		model.setIsgroup(0);
		model.setLatitude(LocationService.latitude);
		model.setLongitude(LocationService.longitude);
		model.setMsgtype(3);
		model.setStatus(0);
		model.setToid(userInfo.getMemberid());
		baleApplication.getClient().sendMsg(Base64.encode(model.toString().getBytes()));
	}

	@Override
	public void finish() {
		// Without a like, no result is set, so the caller receives Android's default
		// RESULT_CANCELED.
		if (isChange) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
