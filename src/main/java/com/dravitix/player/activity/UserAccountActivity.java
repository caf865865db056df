/*
 * Shows the signed-in user's profile and lets the user edit it: balance, points, nickname, phone,
 * signature, gender, age, constellation, occupation, hobby, description, location and a recorded
 * voice signature. initData loads the profile from FileUtils.getUserInfo into the shared userInfo
 * field. Each edit updates that field and its view, and FileUtils.saveUserInfo stores it locally.
 * finish then posts the stored copy with EditUserInfoTask. Text edits go through SignEditActivity
 * and list choices through WorkChooseActivity; voice clips are recorded through mSensor, uploaded
 * by UpdateVoiceTask and played with mAudioPlayer while updateTimeTask moves the progress bar.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.WorkInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.PostFile;
import com.dravitix.player.utils.SoundMeter;
import com.dravitix.player.utils.TimeUtils;
import com.dravitix.player.utils.XXTEA;
import com.kankan.wheel.widget.OnWheelChangedListener;
import com.kankan.wheel.widget.WheelView;
import com.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户activity
 * 
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener,Downloader.DownLoaderCallBack {

	private TextView credits;// 乐币
	private TextView scale;// 积分
	private ImageView scImageView;

	/**
	 * Shared profile that every edit path writes to; it stays null if nothing is stored, and
	 * showInfo is then skipped.
	 */
	private UserInfo userInfo; // 用户信息

	private TextView bindPhone;// 电话
	private TextView sign;// 签名
	private TextView signVoiceTime;// 语音时长
	private ImageView voiceRefresh;// 语音刷新
	private TextView sexImage;// 性别
	private ImageView voiceStart;// 语音播放
	private TextView constellation;// 星座
	private TextView years;// 年龄
	private TextView profession;// 职业
	private TextView hobby;// 兴趣
	private TextView persondescription;// 个人说明
	private ImageView workIv;// 职业icon

	private ImageView starIv;// 星座icon
	private RelativeLayout voiceLayout;// 个性语音
	private TextView baleNumber;
	private TextView baleName;
	/**
	 * 语音
	 */
	private long startTime;
	/**
	 * Path of the clip being recorded, built in onLongClick; UpdateVoiceTask uploads this file and
	 * playAudio maps the server key back to it.
	 */
	private String audioPath;

	/**
	 * Constellation and occupation lists, taken from the application cache or filled by
	 * GetWorkListTask sorted by key.
	 */
	private List<StarInfo> stars;
	private List<WorkInfo> works;
	/**
	 * Index 0 is male and index 1 is female; showSex stores which + 1, so gender "1" means male
	 * and "2" female, the same values showInfo and onActivityResult test.
	 */
	private String[] sex = { "男", "女" };
	/**
	 * Filled in initData with "0" to "119", so the picked index is the age itself.
	 */
	private String[] age;
	private TextView locationView;// 地区

	/**
	 * Fetches the voice clip when no local copy is found; this activity receives downSuccess or
	 * downFail.
	 */
	private DownloadTask downloadTask;

	/**
	 * Sorts the constellation list by key in GetWorkListTask.onPostExecute.
	 */
	private ComparatorStar comparator = new ComparatorStar();
	private SeekBar progressBar;// 音频播放进度条
	/**
	 * Records the voice signature: create starts writing to audioPath and stop ends it.
	 */
	private SoundMeter mSensor = new SoundMeter();
	/**
	 * Its preparing flag is raised while a download is pending and cleared when it ends or fails.
	 */
	private BaleMediaPlayer mAudioPlayer = new BaleMediaPlayer();

	private Handler mHandler = new Handler();
	/**
	 * Set only by a long press, so a touch release without one leaves stopLuYin doing nothing.
	 */
	private boolean isRecord = false;// 是否开启录音

	/**
	 * Length of the last recording in milliseconds; UpdateVoiceTask sends it as whole seconds.
	 */
	private long times;
	
	/**
	 * Numeric key of the chosen occupation; it is passed to WorkChooseActivity as "index", and
	 * showWorkAndStar shows the placeholder icon when it is 0.
	 */
	private int workIndex = 11;
	/**
	 * Numeric key of the chosen constellation; 0 leaves the constellation text and icon untouched
	 * in showWorkAndStar.
	 */
	private int xingZuoIndex = 0;
	View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {

		// Starts a recording named after the current time in milliseconds plus ".amr" under
		// FileUtils.getAudioPath; returning false leaves the long press unconsumed.
		@Override
		public boolean onLongClick(View v) {
			CommontUtils.showToast(getContext(), "开始讲话......");
			startTime = System.currentTimeMillis();
			System.out.println(startTime);
			audioPath = FileUtils.getAudioPath() + startTime + ".amr";
			mSensor.create(audioPath);
			isRecord = true;
			return false;
		}
	};
	@SuppressLint("ClickableViewAccessibility")
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		// Only ACTION_UP has an effect: it ends any running recording. Returning false lets the
		// view's own click and long-click handling still see each event, which the long-press
		// recording depends on.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int[] location = new int[2];
			voiceLayout.getLocationInWindow(location); // 获取在当前窗口内的坐标
			int x = location[0];
			int viewY = location[1];
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getY() > viewY) {
					float touchX = event.getX();
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopLuYin();
			}
			return false;
		}
	};
	/**
	 * Refreshes the seek bar and elapsed-time label once per second while audio plays. It reposts
	 * itself on every run, so it only stops when onCompletion or finish removes it from mHandler.
	 */
	private Runnable updateTimeTask = new Runnable() {
		// The maximum is set again on every tick from the player's duration, so the bar fits
		// whatever clip is playing.
		public void run() {
			if (mAudioPlayer != null) {
				int current = mAudioPlayer.getCurrentPosition(); // 获取正在播放的位置
				int total = mAudioPlayer.getDuration(); // 获取音频总时长

				progressBar.setMax(total); // 设置进度条的最大刻度为音频总时长
				progressBar.setProgress(current); // 更新进度条的当前刻度
				signVoiceTime.setText(TimeUtils.getTime(current));
				mHandler.postDelayed(updateTimeTask, 1000); // 设置Handler定时器每隔1秒执行一次任务
			}
		}
	};

	/**
	 * Icon shown on the play button while audio plays; playBit is the idle icon restored by
	 * onCompletion.
	 */
	private Bitmap stopBit;
	private Bitmap playBit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		initViewEvent();
	}

	/**
	 * right, back and title are inherited fields, assigned here before setEvent attaches listeners
	 * to them.
	 */
	@Override
	protected void initView() {
		

		credits = (TextView) findViewById(R.id.my_credits);
		scale = (TextView) findViewById(R.id.my_scale);

		scImageView = (ImageView) findViewById(R.id.my_scale_image);
		right = (ImageView) findViewById(R.id.main_serarc_button);// 设置
		back = (ImageView) findViewById(R.id.main_serarc_back);
		title = (TextView)findViewById(R.id.search_text);
		baleNumber = (TextView) findViewById(R.id.bale_number);
		baleName = (TextView) findViewById(R.id.my_name); // 昵称
		bindPhone = (TextView) findViewById(R.id.my_phone); // 电话
		sign = (TextView) findViewById(R.id.sign_des); // 签名
		signVoiceTime = (TextView) findViewById(R.id.sign_voice_time); // 语音时长
		voiceRefresh = (ImageView) findViewById(R.id.sign_voice_refresh); //语音刷新
		sexImage = (TextView) findViewById(R.id.my_sex_text);// 性别
		voiceStart = (ImageView) findViewById(R.id.sign_voice_start); //语音播放
		constellation = (TextView) findViewById(R.id.my_constellation); //星座
		years = (TextView) findViewById(R.id.my_year);//年龄
		profession = (TextView) findViewById(R.id.my_profession);//职业
		hobby = (TextView) findViewById(R.id.my_hobby);//兴趣
		persondescription = (TextView) findViewById(R.id.my_person);//个人说明

		workIv = (ImageView) findViewById(R.id.profession_icon);// 职业icon
		starIv = (ImageView) findViewById(R.id.star_icon);//星座icon

		voiceLayout = (RelativeLayout) findViewById(R.id.my_voice_layout);//个性语音
		progressBar = (SeekBar) findViewById(R.id.account_progress);
		locationView = (TextView) findViewById(R.id.my_district_text);//地区
		findViewById(R.id.main_serarc_back).setVisibility(View.VISIBLE);
		findViewById(R.id.main_search_text).setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * Decodes the play and pause bitmaps, builds the age list and fills the screen from the stored
	 * profile.
	 */
	@Override
	protected void initData() {
		stopBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.hydrangea_myball_pause);
		playBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.lu_bof);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);

		title.setText("我的账户");
		right.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shezhi));
		userInfo = FileUtils.getUserInfo();
		stars = baleApplication.getStarList();
		works = baleApplication.getWorkList();
		age = new String[120];
		for (int i = 0; i < age.length; i++) {
			age[i] = new String();
			age[i] = String.valueOf(i);
		}
		if (userInfo != null) {
			showInfo();
		}
		// If either list is missing from the application cache both are fetched, and the task's
		// onPostExecute then fills in the icons.
		if (stars == null || works == null) {
			new GetWorkListTask(getContext()).execute();
		}
		

	}

	/**
	 * Fills every view from userInfo. Constellation and occupation are stored as numeric strings,
	 * so "5" gives index 5, and a value that does not parse gives index 0.
	 */
	private void showInfo() {
		String creditsFormat = getResources().getString(R.string.my_credits);
		String scaleFormat = getResources().getString(R.string.my_scale);
		
		credits.setText(String.format(creditsFormat, userInfo.getCredits()));
		scale.setText(String.format(scaleFormat, userInfo.getMoney())+"元");
		ImageLoader.getInstance().displayImage(userInfo.getScaleImage(), scImageView);
		signVoiceTime.setText(TimeUtils.getTime(userInfo.getmSeconds()));
		baleNumber.setText(userInfo.getMemberid());
		baleName.setText(userInfo.getNick());
		locationView.setText(userInfo.getLocation());
		String phone = userInfo.getPhone();
		if(TextUtils.isEmpty(phone)){
			phone = "未绑定";
		}
		bindPhone.setText(phone);
		sign.setText(userInfo.getSign());
		try{
			xingZuoIndex = Integer.parseInt(userInfo.getXingZuo());
		}catch(NumberFormatException e){
			e.printStackTrace();
			xingZuoIndex = 0;
		}
		years.setText(userInfo.getYear());
		hobby.setText(userInfo.getHobby());
		persondescription.setText(userInfo.getDescription());
		try{
			workIndex = Integer.parseInt(userInfo.getWork());
		}catch(NumberFormatException e){
			e.printStackTrace();
			workIndex = 0;
		}
		// Icons need both lists; without them GetWorkListTask calls showWorkAndStar once it has
		// loaded them.
		if (stars != null && works != null) {

			showWorkAndStar();
		}

		// Only "2" shows female; any other value, including empty, shows male, and an empty gender
		// is then stored as "1" to match the display.
		if ("2".equals(userInfo.getGender())) {

			sexImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female, 0, 0, 0);
			sexImage.setText("女");
		} else {

			sexImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male, 0, 0, 0);
			sexImage.setText("男");

		}
		if(TextUtils.isEmpty(userInfo.getGender())){
			userInfo.setGender("1");
		}
	}

	/**
	 * Each layout row opens its own editor through onClick; the voice icon gets a click, a touch
	 * and a long-click listener, which together start and stop recording.
	 */
	@Override
	protected void setEvent() {
		right.setOnClickListener(this);
		back.setOnClickListener(this);// 返回

		credits.setOnClickListener(this);// 乐币
		findViewById(R.id.main_search_text).setVisibility(View.GONE);
		findViewById(R.id.loginout).setOnClickListener(this);
		findViewById(R.id.my_name_layout).setOnClickListener(this);
		findViewById(R.id.my_sign_layout).setOnClickListener(this);
		findViewById(R.id.my_xingzuo_layout).setOnClickListener(this);
		findViewById(R.id.my_year_layout).setOnClickListener(this);
		findViewById(R.id.my_zhiye_layout).setOnClickListener(this);
		findViewById(R.id.my_hobby_layout).setOnClickListener(this);
		findViewById(R.id.my_des_layout).setOnClickListener(this);
		findViewById(R.id.my_sex_layout).setOnClickListener(this);
		findViewById(R.id.my_district_layout).setOnClickListener(this);

		voiceStart.setOnClickListener(this);// 语音播放

		voiceRefresh.setOnClickListener(this);// 语音更新

		voiceRefresh.setOnTouchListener(onTouchListener);// 语音触发
		voiceRefresh.setOnLongClickListener(voiceLongClickListener);// 语音长按事件
	}

	/**
	 * Keeps clips from 1 to 60 whole seconds; for example 61500 ms gives 61 and is deleted, 900 ms
	 * gives 0 and is deleted, and 60999 ms gives 60 and is kept.
	 */
	private void stopLuYin() {
		if (isRecord) {

			times = System.currentTimeMillis() - startTime;
			// Every release ends the recording, whether the clip is kept or dropped.
			isRecord = false;
			mSensor.stop();
			if (times / 1000 > 60) { // 超过60秒
				CommontUtils.showToast(getContext(), R.string.timeout);
				FileUtils.delFile(audioPath);
			} else if (times / 1000 < 1) { // 小于1秒
				CommontUtils.showToast(getContext(), R.string.too_short);
				FileUtils.delFile(audioPath);
			} else {

				// The local path is stored first; UpdateVoiceTask replaces it with the server URL
				// when the upload succeeds.
				userInfo.setSignVoice(audioPath);
				int time = (int) (times / 1000);
				userInfo.setmSeconds(time);
				FileUtils.saveUserInfo(userInfo);
				signVoiceTime.setText(TimeUtils.getTime(time));
				new UpdateVoiceTask(getContext()).execute();
			}
		}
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
	 * Each editor's request code equals the "type" extra it gets: 9 signature, 10 description, 11
	 * nickname, 13 occupation, 14 hobby and 18 constellation, and onActivityResult switches on
	 * that code.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.my_credits:
			intent.setClass(getContext(), CreditsActivity.class);
			startActivity(intent);
			break;
		case R.id.my_name_layout:
			intent.setClass(getContext(), SignEditActivity.class);
			intent.putExtra("type", 11);
			intent.putExtra("text", userInfo.getNick());
			startActivityForResult(intent, 11);
			break;
		case R.id.my_sex_layout://性别
			showSex();
			break;
		case R.id.my_district_layout://地区
			showDistrict();
			break;
		case R.id.my_sign_layout://个性签名
			intent.setClass(getContext(), SignEditActivity.class);
			intent.putExtra("type", 9);
			intent.putExtra("text", userInfo.getSign());
			startActivityForResult(intent, 9);
			break;
		case R.id.sign_voice_refresh://语音签名

			CommontUtils.showToast(getContext(), "长按可以添加个性语音签名！");
			break;
		case R.id.sign_voice_start:// 语音播放
			// Pressing while audio plays stops it through onCompletion, which also resets the bar
			// and the icon.
			if (!TextUtils.isEmpty(userInfo.getSignVoice())) {

				if (mAudioPlayer.isPlaying()) {
					onCompletion(mAudioPlayer);
					
				} else {
					playAudio();
					
				} 
				
			}
			break;
		case R.id.my_year_layout://年份
			showAge();
			break;
		case R.id.my_xingzuo_layout:
			intent.setClass(getContext(), WorkChooseActivity.class);
			intent.putExtra("index", xingZuoIndex);
			intent.putExtra("type", 18);
			startActivityForResult(intent, 18);
			break;
		case R.id.my_zhiye_layout://职业
			intent.setClass(getContext(), WorkChooseActivity.class);
			intent.putExtra("index", workIndex);
			intent.putExtra("type", 13);
			startActivityForResult(intent, 13);
			break;
		case R.id.my_hobby_layout:
			intent.setClass(getContext(), SignEditActivity.class);
			intent.putExtra("type", 14);
			intent.putExtra("text", userInfo.getHobby());
			startActivityForResult(intent, 14);
			break;
		case R.id.my_des_layout:
			intent.setClass(getContext(), SignEditActivity.class);
			intent.putExtra("type", 10);
			intent.putExtra("text", userInfo.getDescription());
			startActivityForResult(intent, 10);
			break;
		case R.id.loginout:
			// finish then saves this empty UserInfo over the stored profile.
			userInfo = new UserInfo();
			FileUtils.saveExpires("0");
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.main_serarc_button://设置
			intent.setClass(getContext(), SettingActivity.class);
			startActivityForResult(intent, 18);
			break;
		case R.id.main_serarc_back:
			finish();
			break;
		}

	}

	/**
	 * Applies the value returned by the editor to the view and to userInfo. The profile is saved
	 * after every return, even when the result is not RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == RESULT_OK){
		switch(requestCode){
		case 9:
			String signString = intent.getStringExtra("text");
			sign.setText(signString);
			userInfo.setSign(signString);
			break;
		case 10:// 个人说明
			String des = intent.getStringExtra("text");
			persondescription.setText(des);
			userInfo.setDescription(des);
			break;
		case 11:// 昵称
			String nameString = intent.getStringExtra("text");
			baleName.setText(nameString);
			userInfo.setNick(nameString);
			break;
		case 12:
			String mobile = intent
					.getStringExtra("text");
			bindPhone.setText(mobile);
			userInfo.setPhone(mobile);
			break;
		case 13:// 获取职业
			// Work key "13" ("无") has no icon of its own and gets the placeholder; its key, title
			// and index are kept like any other.
			WorkInfo workInfo = intent.getParcelableExtra("position");
			if(workInfo != null){
				workIndex = Integer.parseInt(workInfo.getKey());
				profession.setText(workInfo.getTitle());
				if (!"13".equals(workInfo.getKey())) {
					ImageLoader.getInstance().displayImage(workInfo.getIamgePath(), workIv);
				} else {
					workIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ico_wu));
				}
				userInfo.setWork(workInfo.getKey());
			}
			
			break;
		case 14:
			String hobby = intent
					.getStringExtra("text");
			this.hobby.setText(hobby);
			userInfo.setHobby(hobby);
			break;
		case 20:
			String gender = intent.getStringExtra("gender");
			if ("2".equals(gender)) {

				sexImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female, 0, 0, 0);
				sexImage.setText("女");
			} else {

				sexImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male, 0, 0, 0);
				sexImage.setText("男");

			}
			userInfo.setGender(gender);
			break;
		case 18:
			StarInfo starInfo = intent.getParcelableExtra("position");
			if(starInfo != null){
				xingZuoIndex = Integer.parseInt(starInfo.getKey());
				constellation.setText(starInfo.getValue());
				ImageLoader.getInstance().displayImage(starInfo.getImage(), starIv);
				userInfo.setXingZuo(starInfo.getKey());
			}
			
			break;
		default:
			break;
		}
		}
		FileUtils.saveUserInfo(userInfo);
	}

	/**
	 * Stops playback and the one-second ticker before closing. The profile is saved before
	 * EditUserInfoTask starts because the task reads it back from the file.
	 */
	@Override
	public void finish() {
		if(mAudioPlayer.isPlaying()){
			mAudioPlayer.stop();
		}
		mHandler.removeCallbacks(updateTimeTask);
		FileUtils.saveUserInfo(userInfo);
		new EditUserInfoTask().execute();
		super.finish();
	}

	/**
	 * Always preselects entry 20; a choice saves at once and closes the dialog, while the button
	 * only dismisses it.
	 */
	@SuppressLint("NewApi")
	private void showAge(){
		AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
		builder.setTitle(R.string.old);
		builder.setSingleChoiceItems(age, 20,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				userInfo.setYear(age[which]);
				years.setText(age[which]);
				FileUtils.saveUserInfo(userInfo);
				dialog.dismiss();

			}
		});
		builder.setPositiveButton(R.string.cancel, null);
		builder.show();
	}
	/**
	 * Choice 0 stores gender "1" (male) and choice 1 stores "2" (female), and the label follows
	 * the same index.
	 */
	@SuppressLint("NewApi")
	private void showSex(){
		AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
		builder.setTitle("选择性别");
		builder.setSingleChoiceItems(sex, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						userInfo.setGender((which + 1) + "");
						if ("1".equals(which + "")) {

							sexImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female, 0, 0, 0);
							sexImage.setText("女");
						} else {

							sexImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male, 0, 0, 0);
							sexImage.setText("男");

						}
						FileUtils.saveUserInfo(userInfo);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.cancel, null);
		builder.show();
	}
	/**
	 * 显示职业icon<br>
	 * 显示星座icon
	 */
	private void showWorkAndStar() {
		// Entries are matched by comparing userInfo's stored key string with each list key, not by
		// list position.
		if(workIndex!=0){
			WorkInfo currentInfo = null;
			for(WorkInfo workInfo:works){
				if(userInfo.getWork().equals(workInfo.getKey())){
					currentInfo = workInfo;
					ImageLoader.getInstance().displayImage(currentInfo.getIamgePath(), workIv);
					profession.setText(workInfo.getTitle());
					break;
				}
			}
		}else{
			workIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ico_wu));
		}
		if(xingZuoIndex>0){
			for(StarInfo starInfo:stars){
				if(userInfo.getXingZuo().equals(starInfo.getKey())){
					constellation.setText(starInfo.getValue());
					ImageLoader.getInstance().displayImage(starInfo.getImage(), starIv);
					break;
				}
			}
		}
		
	}

	class EditUserInfoTask extends AsyncTask<String, String, String>{

		/**
		 * Reads the profile back from the file instead of the userInfo field, so the request
		 * carries what was last saved. The server reply is returned but never used.
		 */
		@Override
		protected String doInBackground(String... params) {
			UserInfo userInfo = FileUtils.getUserInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "member");
			map.put("c", "api");
			map.put("a", "edit_info");
			map.put("memberid", userInfo.getMemberid());
			map.put("nick", userInfo.getNick());
			map.put("gender", userInfo.getGender());
			map.put("age", userInfo.getYear());
			map.put("astro", userInfo.getXingZuo());
			map.put("metier", userInfo.getWork());
			map.put("location", userInfo.getLocation());
			map.put("sign", userInfo.getSign());
			map.put("xingqu", userInfo.getHobby());
			map.put("gender", userInfo.getGender());
			map.put("introduce", userInfo.getDescription());
			// Every request in this file adds _secdata built by XXTEA.encrypt64 from
			// CommontUtils.getSign.
			map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
			return HttpClients.request2String(Constants.HOMEURL, map, null, "post", false);
		}
		
	}
	/**
	 * <p>
	 * 获取职业和星座列表
	 * </p>
	 * 
	 */

	class GetWorkListTask extends AsyncLoader<Object, Object, Map<Integer, Object>> {

		/**
		 * Wraps AsyncLoader, which supplies jsonParse and networkInfo to doInBackground.
		 */
		public GetWorkListTask(Context context) {
			super(context);
			
		}

		/**
		 * Uses the cached config text first and goes to the network only when it is empty and
		 * networkInfo is true; otherwise it returns null. Entry 0 of the parsed map holds the
		 * occupations and entry 1 the constellations.
		 */
		@Override
		protected Map<Integer, Object> doInBackground(Object... params) {
			Map<Integer, Object> map = null;
			String text = FileUtils.getConfig();
			if (!TextUtils.isEmpty(text)) {
				map = jsonParse.getWorkList(text);
			} else {
				if (networkInfo) {
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("m", "member");
					map1.put("c", "api");
					map1.put("a", "api_config");
					map1.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
					String json = HttpClients.request2String(Constants.HOMEURL, map1, null, "get", false);
					map = jsonParse.getWorkList(json);
				}
			}
			return map;
		}

		/**
		 * Sorts both lists by key, stores them in the application for later screens, then draws
		 * the current choices.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<Integer, Object> result) {
			super.onPostExecute(result);
			if (result != null&&result.size()>0) {
				works = (List<WorkInfo>) result.get(0);
				stars = (List<StarInfo>) result.get(1);
				Collections.sort(stars, comparator);
				Collections.sort(works, new ComparatorWork());
				baleApplication.setWorkList(works);
				baleApplication.setStarList(stars);
				showWorkAndStar();
			}
			
		}

	}
	/**
	 * Uploads the clip at audioPath as "voiceurl" with its length in seconds; with no network
	 * doInBackground returns null and the failure toast is shown.
	 */
	class UpdateVoiceTask extends AsyncLoader<Object, Object, String> {

		public UpdateVoiceTask(Context context) {
			super(context,R.string.update_message);
		}

		@Override
		protected String doInBackground(Object... params) {
			String data = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "upload_voice");
				map.put("times", times / 1000 + "");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				Map<String, File> files = new HashMap<String, File>();
				files.put("voiceurl", new File(audioPath));
				data = PostFile.post(Constants.HOMEURL, map, files);
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject object = new JSONObject(result);
					CommontUtils.showToast(getContext(), object.optString("msg"));
					if (object.optInt("result", 500) == 200) {

						// The last path segment of the returned URL becomes the key linked to the
						// local recording, so for "a/b/123.amr" the key is "123.amr" and playAudio
						// can find the file without downloading it.
						String url = object.getJSONObject("data").getString("sign_voice");
						userInfo.setSignVoice(url);
						FileUtils.saveUserInfo(userInfo);
						String key = url.split("/")[url.split("/").length - 1];
						sqliteManager.saveLocalPath(key, audioPath);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				CommontUtils.showToast(getContext(), "提交出问题了......");
			}
		}

	}

	/**
	 * Pads one-character keys with a leading zero so string order matches number order for one-
	 * and two-digit keys; for example "9" vs "10" compares "09" with "10", whereas unpadded "10"
	 * would sort first.
	 */
	class ComparatorWork implements Comparator<WorkInfo> {

		@Override
		public int compare(WorkInfo lhs, WorkInfo rhs) {
			String lhsKey = lhs.getKey();
			if (lhsKey.length() == 1) {

				lhsKey = "0" + lhsKey;
			}
			String rhsKey = rhs.getKey();
			if (rhsKey.length() == 1) {

				rhsKey = "0" + rhsKey;
			}
			return lhsKey.compareTo(rhsKey);
		}
	}
	/**
	 * Same two-digit padding as ComparatorWork, applied to constellation keys.
	 */
	class ComparatorStar implements Comparator<StarInfo> {

		@Override
		public int compare(StarInfo lhs, StarInfo rhs) {
			String lhsKey = lhs.getKey();
			if (lhsKey.length() == 1) {

				lhsKey = "0" + lhsKey;
			}
			String rhsKey = rhs.getKey();
			if (rhsKey.length() == 1) {

				rhsKey = "0" + rhsKey;
			}
			return lhsKey.compareTo(rhsKey);
		}
	}
	/**
	 * 播放语音
	 */
	private void playAudio() {
		// The last segment of the voice URL is the key for the local-path table; when no path is
		// stored or the file is gone, a DownloadTask fetches the clip and answers through
		// downSuccess or downFail.
		try {

			String name = userInfo.getSignVoice();
			String key = name.split("/")[name.split("/").length - 1];
			String local = sqliteManager.getLocalPath(key);
			if (!TextUtils.isEmpty(local)) {

				if (FileUtils.check(local)) {

					startVoice(local);
					progressBar.setMax(mAudioPlayer.getDuration());
					mHandler.post(updateTimeTask);
				} else {
					mAudioPlayer.preparing = true;
					downloadTask = new DownloadTask(getContext(), this);
					downloadTask.execute(new String[] { key, name });
				}
			} else {
				mAudioPlayer.preparing = true;
				downloadTask = new DownloadTask(getActivity(), this);
				downloadTask.execute(new String[] { key, name });
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommontUtils.showToast(getActivity(), "语音加载失败！");
			mAudioPlayer.preparing = false;
		}
	}

	/**
	 * Used both when a clip ends and when the play button stops it by hand; the bar and icon reset
	 * is posted to mHandler, which also removes the ticker.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop(); // 播放完了，停止播放
		mHandler.post(new Runnable() { // 通过该方法可以实现线程中更新主线程内UI的操作
			@Override
			public void run() {
				progressBar.setProgress(mAudioPlayer.getDuration()); // 将进度条更新到最后
				mHandler.removeCallbacks(updateTimeTask); // 移除定时器
				progressBar.setProgress(0);

				voiceStart.setImageBitmap(playBit);

			}
		});
		
	}

	/**
	 * Plays the downloaded file; if that throws it falls back to downFail.
	 */
	@Override
	public void downSuccess(int index, String localfile) {
		try {
			mAudioPlayer.preparing = false;
			startVoice(localfile);
		} catch (Exception e) {
			e.printStackTrace();
			CommontUtils.showToast(getActivity(), "语音加载失败！");
			downFail();
		}
		
	}

	/**
	 * Clears the preparing flag and tries to play straight from the stored voice URL; errors from
	 * that attempt are only printed.
	 */
	@Override
	public void downFail() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(mAudioPlayer!=null){
						mAudioPlayer.preparing = false;
					}
					startVoice(userInfo.getSignVoice());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * reset returns the player to its idle state, which setDataSource requires when an earlier
	 * clip was loaded; prepare is synchronous, so start follows right after.
	 */
	private void startVoice(String path) throws Exception {
		mAudioPlayer.reset();
		mAudioPlayer.setDataSource(path);
		mAudioPlayer.prepare();
		mAudioPlayer.start();
		mAudioPlayer.setOnCompletionListener(UserAccountActivity.this);
		
		voiceStart.setImageBitmap(stopBit);
		mHandler.post(updateTimeTask);
	}
	/**
	 * Nothing happens when a download starts.
	 */
	@Override
	public void downStart() {
		
	}
	/**
	 * 显示地区<br>
	 */
	@SuppressLint("InflateParams")
	private void showDistrict() {
		// Location is stored as the province and city joined by one space; only the confirm button
		// reads the two wheels and saves.
		AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
		View contentView = LayoutInflater.from(this).inflate(R.layout.cities_layout, null);
		builder.setTitle("请选择所在地");
		builder.setView(contentView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String mCity = (String) cityAdapter.getItemText(mCityView.getCurrentItem());
				locationView.setText(mCurrentProviceName + " " + mCity);
				userInfo.setLocation(mCurrentProviceName + " " + mCity);
				FileUtils.saveUserInfo(userInfo);
			}
		});
		builder.setNegativeButton("取消", null);
		mProvinceView = (WheelView) contentView.findViewById(R.id.country);
		mCityView = (WheelView) contentView.findViewById(R.id.city);
		mProvinceView.addChangingListener(changedListener);
		initDistrict();
		builder.show();
	}
	/**
	 * Preselects the wheels from the stored "province city" text, or the first entries when it is
	 * empty. A province with no city list gets one empty city so the city wheel still has an item.
	 */
	private void initDistrict() {
		if (baleApplication.mProvinceDatas != null) {
			mProvinceView.setViewAdapter(new ProvinceAdapter(this, baleApplication.mProvinceDatas));
		}
		if (!TextUtils.isEmpty(userInfo.getLocation())) {

			String[] location = userInfo.getLocation().split(" ");
			if (location != null && location.length > 1) {

				String province = location[0];
				for (int i = 0; i < baleApplication.mProvinceDatas.length; i++) {
					if (province.equals(baleApplication.mProvinceDatas[i])) {
						mProvinceView.setCurrentItem(i);
						break;
					}
				}
			}
		} else {

			mProvinceView.setCurrentItem(0);
		}
		int pCurrent = mProvinceView.getCurrentItem();
		mCurrentProviceName = baleApplication.mProvinceDatas[pCurrent];
		String[] cities = baleApplication.mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		cityAdapter = new CityAdapter(this, cities);
		mCityView.setViewAdapter(cityAdapter);
		if (!TextUtils.isEmpty(userInfo.getLocation())) {

			String[] location = userInfo.getLocation().split(" ");
			if (location != null && location.length > 1) {

				String city = location[1];
				for (int i = 0; i < cities.length; i++) {
					if (city.equals(cities[i])) {
						mCityView.setCurrentItem(i);
						break;
					}
				}
			}
		} else {

			mCityView.setCurrentItem(0);
		}
	}
	/**
	 * Runs when the province wheel turns: it reloads that province's cities and moves the city
	 * wheel back to the first entry.
	 */
	private void updateCities() {
		int pCurrent = mProvinceView.getCurrentItem();
		mCurrentProviceName = baleApplication.mProvinceDatas[pCurrent];
		String[] cities = baleApplication.mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		cityAdapter = new CityAdapter(this, cities);
		mCityView.setViewAdapter(cityAdapter);
		mCityView.setCurrentItem(0);
	}
	/**
	 * 地址
	 */
	private WheelView mProvinceView;
	/**
	 * Set on each showDistrict call from the newly inflated dialog layout; cityAdapter is replaced
	 * whenever the province changes.
	 */
	private WheelView mCityView;
	private String mCurrentProviceName;
	private CityAdapter cityAdapter;
	/**
	 * Only the province wheel has this listener; the id check keeps city changes from reloading
	 * the list.
	 */
	OnWheelChangedListener changedListener = new OnWheelChangedListener() {

		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel.getId() == R.id.country) {
				updateCities();
			}
		}
	};

	/**
	 * <p>
	 * 省
	 * </p>
	 * 
	 */
	class ProvinceAdapter extends ArrayWheelAdapter<String> {

		public ProvinceAdapter(Context context, String[] items) {
			super(context, items);
		}
	}

	/**
	 * <p>
	 * 市
	 * </p>
	 * 
	 */
	class CityAdapter extends ArrayWheelAdapter<String> {

		public CityAdapter(Context context, String[] items) {
			super(context, items);
		}
	}
	
}
