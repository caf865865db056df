/*
 * Lets the user compose a post of text or a voice clip, optionally with one photo, and upload it
 * as a multipart request. A toggle switches between the text field and the recording panel;
 * vocieState records which one is shown and gates every recording gesture in dispatchTouchEvent.
 * Pressing the record button starts SoundMeter writing an .amr file and a 300 ms volume poll.
 * Releasing it discards the take, rejects it as too short or too long, or keeps it in filePath and
 * second. Photos from the camera or the gallery end up in tempFile, and the send button runs
 * UpdateComment, which picks a post type from the parts present, posts them with both files
 * attached and clears the form on success.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileReaderUtils;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.PostFile;
import com.dravitix.player.utils.SoundMeter;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.NumberProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendDynamicActivity extends BaseActivity implements
		OnClickListener {
	private InputMethodManager imm;
	private EditText wordInput;// 文字输入框
	private ImageView addImage;// 添加图片
	private ImageView changeImage;// 语音发动态和文字切换
	private ImageView palyImage;// 播放录音按钮
	private ImageView delImage;// 删除按钮
	private NumberProgressBar progressBar;// 录音进度条
	private Button saveAudio;// 录制按钮
	private RelativeLayout sendBtnLayout;// 语音布局
	private Bitmap addIcon;// 添加图片的Bitmap
	private Bitmap showAudioBit;// 转换为语音
	private Bitmap disAudioBit;// 转换为文字
	private Bitmap playBit;// 播放按钮
	private Bitmap stopBit;// 停止按钮
	/**
	 * True while the recording panel is shown instead of the text field; set only by showChange
	 * and read by dispatchTouchEvent to decide whether touches drive recording.
	 */
	private boolean vocieState;// 是否处于语音模式
	private PopupWindow popupWindow;// 添加照片对话框
	/**
	 * Request codes that onActivityResult routes on; CAMERA_WITH_DATA and SELECT_PICTURE both read
	 * the image from tempFile, while PHOTO_PICKED_WITH_DATA copies the picked gallery file into
	 * it.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int SELECT_PICTURE = 2000;
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Single photo slot for the post, named once per activity instance under external storage: the
	 * camera writes into it, a gallery pick is copied into it, UpdateComment attaches it when it
	 * exists, and a successful send deletes it.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			FileUtils.getPhotoFileName());
	/**
	 * Target size in pixels for both sides of the thumbnail, converted from 80 dp in initData.
	 */
	private int requestImageWidth;// 图片大小
	/**
	 * Recording state for dispatchTouchEvent: 1 means idle and a press may start a take, 2 means
	 * recording and a release ends it; the code sets no other value.
	 */
	private int flag = 1;// 录制状态判断

	/** 取消录音区域 */
	private LinearLayout videoWindow;
	private ImageView audioCacel;
	private ImageView audioCacelLarger;
	private ImageView volume;

	/** 录音按钮大布局 */
	private LinearLayout audioPopup;

	/** 录音布局 */
	private LinearLayout audioLayout;

	/** 录音准备布局 */
	private LinearLayout proLayout;

	/** 录音过短布局 */
	private LinearLayout shortLayout;

	/**
	 * Single handler shared by the record hints, the volume poll and playback progress; stop and
	 * the completion listener remove their own tasks from it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set when a release comes under one second; it blocks the delayed switch from the preparing
	 * hint to the recording hint, and is cleared when the short hint hides 500 ms later.
	 */
	private boolean isShosrt;

	/**
	 * Wall-clock milliseconds at press and release; startVoiceT also names the recording file, so
	 * the same value rebuilds the path for both deleting and keeping.
	 */
	private long startVoiceT, endVoiceT;
	/** 用于判断声音的大小 */
	private SoundMeter mSensor = new SoundMeter();
	/** 音频播放 */
	private BaleMediaPlayer mAudioPlayer = new BaleMediaPlayer();

	/**
	 * Kept recording length in milliseconds, for example 4500, which is sent as whole seconds.
	 */
	private long second;// 音频长度
	/**
	 * Path of the kept recording, or empty or null when there is none; play, delete and send all
	 * test it first.
	 */
	private String filePath;// 录音文件路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send);
		// initData sets text on the title view that initView looks up, so initView has to run
		// before it.
		initViewEvent();

	}

	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		wordInput = (EditText) findViewById(R.id.send_edit);
		addImage = (ImageView) findViewById(R.id.send_add_picture);
		changeImage = (ImageView) findViewById(R.id.send_change_picture);
		palyImage = (ImageView) findViewById(R.id.send_play);
		delImage = (ImageView) findViewById(R.id.send_del);
		progressBar = (NumberProgressBar) findViewById(R.id.send_progress);
		saveAudio = (Button) findViewById(R.id.send_btn_rcd);
		sendBtnLayout = (RelativeLayout) findViewById(R.id.send_btn_layout);
		rightSend = (TextView) findViewById(R.id.right_send_textview);

		// The screen starts in text mode, so the recording panel stays hidden until showChange
		// reveals it.
		sendBtnLayout.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		rightSend.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		rightSend.setText("发送");
		initPopupWindows();
	}

	/**
	 * Builds and posts the upload in doInBackground and reports the reply in onPostExecute; each
	 * send creates a new instance, so type starts out null every time.
	 */
	class UpdateComment extends AsyncLoader<String, Object, String> {
		private String type;

		public UpdateComment(Context context) {
			super(context, R.string.update_message);
		}

		@Override
		protected String doInBackground(String... params) {
			// When networkInfo is false nothing is posted and null reaches onPostExecute, which
			// shows the failure toast.
			if (networkInfo) {
				String word = wordInput.getText().toString().trim();
				boolean wordState = TextUtils.isEmpty(word);
				boolean imageState = FileUtils
						.check(tempFile.getAbsolutePath());
				boolean vidoeState = FileUtils.check(filePath);

				// Type code from what is present: text mode gives 4 for text plus photo and 1 for
				// text only, recording mode gives 5 for recording plus photo and 2 for recording
				// only, and a photo with neither text nor recording gives 3. If no case fits, for
				// example an empty text field and no photo, type stays null.
				if (wordInput.getVisibility() == View.VISIBLE) {
					if (!wordState && imageState)
						type = "4";
					if (!wordState && !imageState)
						type = "1";
				}

				if (sendBtnLayout.getVisibility() == View.VISIBLE) {
					if (vidoeState && imageState)
						type = "5";
					if (vidoeState && !imageState)
						type = "2";
				}

				// Checked last so it overrides, and it applies in either mode; for example, empty
				// text with a photo in text mode yields 3.
				if (wordState && !vidoeState && imageState)
					type = "3";

				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "dynamic_add");
				map.put("type", type);
				map.put("content", word);
				// The m, c and a values select the server action; _secdata carries the app
				// signature passed through XXTEA.encrypt64.
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(SendDynamicActivity.this.getContext())));
				Map<String, File> files = new HashMap<String, File>();
				String path = tempFile.getAbsolutePath();
				// The photo is attached only when tempFile exists, so a deleted or never-filled
				// slot sends no file part.
				if (FileUtils.check(path))
					files.put("fileurl1", tempFile.getAbsoluteFile());

				// A recording is attached whenever filePath is set, in either mode; times is its
				// length in whole seconds, so 4500 ms becomes 4.
				if (!TextUtils.isEmpty(filePath)) {
					files.put("fileurl", new File(filePath));
					map.put("times", second / 1000 + "");
				}

				return PostFile.post(Constants.HOMEURL, map, files);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					CommontUtils.showToast(SendDynamicActivity.this.getActivity(),
							jObject.optString("msg"));
					// A reply without a result field counts as 500, so only an explicit 200 clears
					// the form.
					int resutl = jObject.optInt("result", 500);
					if (resutl == 200) {
						// On success the text, thumbnail, keyboard, photo file, recording path and
						// progress display are all reset, so the next post starts empty.
						wordInput.setText("");
						addImage.setImageBitmap(addIcon);
						imm.hideSoftInputFromWindow(
								wordInput.getWindowToken(), 0);
						FileUtils.deleteFile(tempFile.getAbsolutePath());
						filePath = "";
						progressBar.setProgress(0, 0);
						progressBar.setMax(0);
						progressBar.setProgress(0);
					}

				} catch (Exception e) {
					// A reply that is not valid JSON lands here and shows the same failure toast
					// as a null result.
					e.printStackTrace();
					CommontUtils.showToast(SendDynamicActivity.this.getActivity(), "动态发布失败，稍后重试！");
				}

			} else {
				CommontUtils.showToast(SendDynamicActivity.this.getActivity(), "动态发布失败，稍后重试！");
			}
		}

	}

	@Override
	protected void initData() {
		requestImageWidth = CommontUtils.dip2px(getContext(), 80);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		title.setText(R.string.send_activity);
		// Decoded once and reused: addIcon restores the empty photo slot, the audio pair swaps on
		// the toggle, and the play and stop icons swap on the play button.
		addIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.addicon);
		showAudioBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.zongyi2);
		disAudioBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.zongyi);
		playBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.bofang_bofang);
		stopBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.player_zanting);
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		rightSend.setOnClickListener(this);
		addImage.setOnClickListener(this);
		changeImage.setOnClickListener(this);
		palyImage.setOnClickListener(this);
		delImage.setOnClickListener(this);

		// Touches on the record button are left unhandled here; recording runs from
		// dispatchTouchEvent, which sees each event before any view does.
		saveAudio.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_add_picture:
			showDialog();
			break;
		case R.id.send_change_picture:// 切换
			showChange();
			break;

		case R.id.send_play:
			// Playback needs both a set path and an existing file; otherwise a toast is shown and
			// nothing plays.
			if (TextUtils.isEmpty(filePath) || !FileUtils.check(filePath)) {
				CommontUtils.showToast(getContext(), "尚未录制语音！");
				return;
			}
			playAudio();
			break;

		case R.id.send_del: // 删除声音

			if (TextUtils.isEmpty(filePath) || !FileUtils.check(filePath)) {
				CommontUtils.showToast(getContext(), "尚未录制语音！");
				return;
			}
			// filePath is cleared with the file, so a later send attaches no recording.
			FileUtils.delFile(filePath);
			filePath = "";
			progressBar.setMax(0);
			progressBar.setProgress(0);
			progressBar.setProgress(0, 0);
			CommontUtils.showToast(getContext(), "删除完成！");

			break;
		case R.id.main_serarc_back:
			finish();
			break;

		case R.id.right_send_textview:

			// Each tap starts a new UpdateComment; the form is reset only when the server reply
			// reports 200.
			new UpdateComment(getContext()).execute();

			break;
		}

	}

	/**
	 * 播放录音
	 */
	private void playAudio() {
		try {
			// The button toggles: a playing clip is stopped and its progress loop removed;
			// otherwise the player is reset and reloaded from filePath before start, so each play
			// begins from zero.
			if (mAudioPlayer.isPlaying()) {
				mAudioPlayer.stop();
				mHandler.removeCallbacks(updateTimeTask);
				palyImage.setImageBitmap(playBit);
			} else {
				mAudioPlayer.reset();
				mAudioPlayer.setDataSource(filePath);
				mAudioPlayer.prepare();
				mAudioPlayer.start();
				mAudioPlayer.setOnCompletionListener(completionListener);
				// The bar maximum is the clip duration in milliseconds, matching the millisecond
				// positions that updateTimeTask sets.
				progressBar.setMax(mAudioPlayer.getDuration());
				palyImage.setImageBitmap(stopBit);
				// Starts the once-a-second progress loop; the completion listener, or a stop,
				// removes it again.
				mHandler.post(updateTimeTask);
			}
		} catch (Exception e) {
			// Any failure to load or start the clip shows a toast and clears the player's
			// preparing flag.
			e.printStackTrace();
			CommontUtils.showToast(getActivity(), "语音加载失败！");
			mAudioPlayer.preparing = false;
		}

	}

	/**
	 * 切换按钮
	 */
	private void showChange() {

		// Cross-fades between the text field and the recording panel: the outgoing view fades out
		// over 500 ms, the incoming one fades in over 1000 ms, and visibility is switched right
		// after both animations start.
		AnimationSet animationSet = new AnimationSet(true);

		if (wordInput.getVisibility() == View.VISIBLE) {// 显示录制声音界面
			changeImage.setImageBitmap(disAudioBit);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(500);
			animationSet.addAnimation(alphaAnimation);
			wordInput.startAnimation(animationSet);

			animationSet = new AnimationSet(true); // 重新动画
			AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation2.setDuration(1000);
			animationSet.addAnimation(alphaAnimation2);
			sendBtnLayout.startAnimation(animationSet);

			wordInput.setVisibility(View.GONE);
			sendBtnLayout.setVisibility(View.VISIBLE);
			vocieState = true;

		} else { // 显示输入文字界面
			// Leaving voice mode hides the keyboard and clears the typed text; a recording already
			// kept in filePath stays and is still attached on send.
			imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
			wordInput.setText("");
			changeImage.setImageBitmap(showAudioBit);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(500);
			animationSet.addAnimation(alphaAnimation);
			sendBtnLayout.startAnimation(animationSet);

			AnimationSet animationSet2 = new AnimationSet(true);
			AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation2.setDuration(1000);
			animationSet2.addAnimation(alphaAnimation2);
			wordInput.startAnimation(animationSet2);

			wordInput.setVisibility(View.VISIBLE);
			sendBtnLayout.setVisibility(View.GONE);
			vocieState = false;
		}
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Any popup still open is closed first, so only one chooser is shown at a time.
		closePopupWindows();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_take_photo, null);
		// Tapping the sheet background also closes it; each option button starts its action and
		// then closes the sheet.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindows();
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(sendBtnLayout, -2, 0, 0);
		view.findViewById(R.id.take_cancle).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						closePopupWindows();
					}
				});
		view.findViewById(R.id.take_from_phone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						doPickPhotoFromGallery();
						closePopupWindows();
					}
				});
		view.findViewById(R.id.take_from_camera).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						doTakePhoto();
						closePopupWindows();
					}
				});
	}

	/**
	 * 关闭PopupWindow
	 */
	private void closePopupWindows() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	/**
	 * 从相册获取图片
	 */
	private void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("return-data", true);
			// The picked image returns to onActivityResult under PHOTO_PICKED_WITH_DATA; if no app
			// can handle the intent, the exception is dropped and nothing happens.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
		}
	}

	/**
	 * 启动相机拍照
	 */
	@SuppressLint("SimpleDateFormat")
	protected void doTakePhoto() {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Asks the camera app to write the full image straight into tempFile, which
		// onActivityResult then scales down.
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(tempFile));
		startActivityForResult(cameraintent, CAMERA_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current thumbnail and tempFile stay as
		// they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA: // 照相
			case SELECT_PICTURE: // 选取
				// Reads the image back from tempFile and scales it to requestImageWidth on both
				// sides for the thumbnail.
				Bitmap bitmap = BitMapUtils.getSmallBitmap(
						tempFile.getAbsolutePath(), requestImageWidth,
						requestImageWidth);
				addImage.setImageBitmap(bitmap);
				break;
			case PHOTO_PICKED_WITH_DATA: // 照片
				getFileFromPhoto(data);
				break;
			}
		}
	}

	/**
	 * Resolves the picked content Uri to a file path through the MediaStore DATA column, copies
	 * that file into tempFile and shows a thumbnail of it. Any error, such as a Uri without that
	 * column or an unreadable path, is printed and leaves the thumbnail unchanged, and the cursor
	 * is closed in every case.
	 */
	private void getFileFromPhoto(Intent data) {
		if (data != null) {
			Uri originalUri = data.getData();
			Cursor cursor = null;
			try {
				ContentResolver contentResolver = getContentResolver();
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = contentResolver.query(originalUri, proj, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				// The gallery image is copied into tempFile, the app's own file, so neither the
				// delete after a successful send nor a later camera shot touches the original.
				InputStream in = new FileInputStream(path);
				FileOutputStream out = new FileOutputStream(tempFile);
				out.write(FileReaderUtils.read(in));
				out.close();
				in.close();
				// 缩放图片
				Bitmap bitmap = BitMapUtils.getSmallBitmap(path,
						requestImageWidth, requestImageWidth);
				addImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 音频完成监听
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The UI update is posted to mHandler instead of running inside the callback, so it
			// runs on the thread that created the handler.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					palyImage.setImageBitmap(playBit);
					// Ends the progress loop and sets the label to 0 of the total seconds, so a
					// 4000 ms clip shows 0 of 4.
					int totle = mAudioPlayer.getDuration() / 1000;
					mHandler.removeCallbacks(updateTimeTask);
					progressBar.setProgress(0);
					progressBar.setProgress(0, totle);
				}
			});
		}
	};

	/**
	 * 监听声音的播放
	 */
	private Runnable updateTimeTask = new Runnable() {

		@Override
		public void run() {
			// Posts itself again every 1000 ms until completionListener, or a stop through
			// playAudio, removes it.
			if (mAudioPlayer != null) {
				// Positions are in milliseconds for the bar and in whole seconds for the label; at
				// 2500 of 4000 ms the label gets 2 and 4.
				int current = mAudioPlayer.getCurrentPosition();
				int totle = mAudioPlayer.getDuration();
				progressBar.setMax(totle);
				progressBar.setProgress(current);
				progressBar.setProgress(current / 1000, totle / 1000);
				mHandler.postDelayed(updateTimeTask, 1000);
			}
		}
	};

	/**
	 * 初始化录音提示布局
	 */
	private void initPopupWindows() {
		// Every recording hint view is found under rcChat_popup except the cancel area del_re,
		// which is looked up in the whole activity layout.
		videoWindow = (LinearLayout) findViewById(R.id.del_re);
		audioPopup = (LinearLayout) findViewById(R.id.rcChat_popup);
		audioCacel = (ImageView) audioPopup.findViewById(R.id.img1);
		audioCacelLarger = (ImageView) audioPopup.findViewById(R.id.sc_img1);
		volume = (ImageView) audioPopup.findViewById(R.id.volume);
		audioLayout = (LinearLayout) audioPopup
				.findViewById(R.id.voice_rcd_hint_rcding);
		proLayout = (LinearLayout) audioPopup
				.findViewById(R.id.voice_rcd_hint_loading);
		shortLayout = (LinearLayout) audioPopup
				.findViewById(R.id.voice_rcd_hint_tooshort);
	}

	/**
	 * Milliseconds between volume samples while recording.
	 */
	private int POLL_INTERVAL = 300;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Recording gestures are handled only in voice mode; in text mode events go straight to
		// the views.
		if (vocieState) {
			System.out.println("1");
			int[] location = new int[2];
			saveAudio.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];

			int[] del_location = new int[2];
			videoWindow.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];

			// A press starts a take only when idle (flag 1) and when the touch lies below and
			// right of the button's top-left corner in window coordinates; the test uses that
			// corner alone.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				System.out.println("2");
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是录音按钮的范围内
					System.out.println("3");
					saveAudio
							.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					audioPopup.setVisibility(View.VISIBLE);
					proLayout.setVisibility(View.VISIBLE);
					audioLayout.setVisibility(View.GONE);
					shortLayout.setVisibility(View.GONE);
					// After 300 ms the preparing hint gives way to the recording hint, unless a
					// too-short release has already set isShosrt.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isShosrt) {
								proLayout.setVisibility(View.GONE);
								audioLayout.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					audioCacel.setVisibility(View.VISIBLE); // 录音是左下角的显示
					videoWindow.setVisibility(View.GONE);

					startVoiceT = System.currentTimeMillis();
					// The file is named by the press time in milliseconds, so a later take starts
					// a new file instead of overwriting an earlier one.
					create(FileUtils.getAudioPath() + startVoiceT + ".amr");
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) { // 松开手势时执行录制完成
				System.out.println("4");
				saveAudio
						.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// Releasing inside the cancel area discards the take: recording stops, the state
				// returns to idle and the file is deleted, while filePath keeps any earlier kept
				// recording.
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + videoWindow.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + videoWindow.getWidth()) {
					audioPopup.setVisibility(View.GONE);
					audioCacel.setVisibility(View.VISIBLE);
					videoWindow.setVisibility(View.GONE);
					stop();
					flag = 1;
					// 删除文件
					FileUtils.delFile(FileUtils.getAudioPath() + startVoiceT+ ".amr");
				} else {
					audioLayout.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Length is wall-clock time between press and release, in milliseconds; it becomes
					// the clip's length only when the recording is kept below.
					int time = (int) (endVoiceT - startVoiceT);
					// Takes under 1000 ms are rejected and the short hint shows for 500 ms;
					// returning false skips super, so the release is not passed on to the views.
					if (time < 1000) {
						isShosrt = true;
						proLayout.setVisibility(View.GONE);
						audioLayout.setVisibility(View.GONE);
						shortLayout.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								shortLayout.setVisibility(View.GONE);
								audioPopup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					} else if(time>60000){
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								CommontUtils.showToast(getBaseContext(), R.string.timeout);
								shortLayout.setVisibility(View.GONE);
								proLayout.setVisibility(View.GONE);
								audioLayout.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}else {
						// Takes from 1000 to 60000 ms inclusive are kept if their file exists;
						// 4500 ms sets second to 4500, the bar maximum to 4500 and the label to 0
						// of 4.
						audioPopup.setVisibility(View.GONE);
						boolean exist = FileUtils.fileExists(FileUtils
								.getAudioPath() + startVoiceT + ".amr");
						
						if (exist) {
							second = time;
							filePath = FileUtils.getAudioPath() + startVoiceT+ ".amr";
							progressBar.setProgress(0);
							progressBar.setMax((int) second);
							progressBar.setProgress(0, (int) (second / 1000));
						}
					}

				}
			}
			// Runs for every event in voice mode after the press and release handling, moves
			// included: above the button's top edge the cancel area is shown, and it is
			// highlighted and animated while the touch is inside its bounds; back over the button
			// it hides again.
			if (event.getY() < btn_rc_Y) { // 手势按下的位置不在语音录制按钮的范围内
				System.out.println("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc2);
				audioCacel.setVisibility(View.GONE);
				videoWindow.setVisibility(View.VISIBLE);
				videoWindow.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + videoWindow.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + videoWindow.getWidth()) {
					videoWindow
							.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					audioCacelLarger.startAnimation(mLitteAnimation);
					audioCacelLarger.startAnimation(mBigAnimation);
				}
			} else { // 语音录制
				audioCacel.setVisibility(View.VISIBLE);
				videoWindow.setVisibility(View.GONE);
				videoWindow.setBackgroundResource(0);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/*-----------------声音的管理----------------*/

	private void create(String path) {
		// Starts writing the recording to path and schedules the first volume sample POLL_INTERVAL
		// ms later.
		mSensor.create(path);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Both pending tasks are removed before the meter stops, so no poll reads it afterwards;
		// the volume icon then returns to its lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);

	}

	private void updateDisplay(double signalEMA) {
		// The integer part of the amplitude picks one of seven icons in pairs, from 0–1 for amp1
		// up to 10–11 for amp6, with any other value giving amp7; 5.7 truncates to 5 and shows
		// amp3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			// Samples the meter, updates the icon and posts itself again every POLL_INTERVAL ms
			// until stop removes it.
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

}
