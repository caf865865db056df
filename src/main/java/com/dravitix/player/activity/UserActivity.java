/*
 * Shows and edits the signed-in member's profile: it fills the header from the UserInfo passed in
 * the intent, fetches a fresh copy from the server, saves it through FileUtils and draws it again.
 * The user can change the head picture by camera or gallery, where result codes chain through a
 * crop step into an upload task. A long press on the record button records a short voice
 * signature, and Weibo or QQ accounts are bound through the Umeng OAuth flow followed by a bind
 * request. Two BaleMediaPlayer instances share this class's completion and download callbacks, and
 * the type field tells those callbacks whether the signature (0) or a footprint list item (1) is
 * playing. A polling Runnable drives the signature progress bar, and a receiver registered from
 * onResume to onPause updates the unread badge.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.FootMarkAdapter;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader.DownLoaderCallBack;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.FootModel;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.WorkInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.PostFile;
import com.dravitix.player.utils.SoundMeter;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class UserActivity extends BaseActivity implements OnClickListener,
		OnCompletionListener,DownLoaderCallBack {
	private ImageView headImage, iVStar, tencent, record, weibo,
			VipView;
	private TextView unReadImage, nick, footTime, offNumber, userSex,
			commentNumber, credits;
	private PullToRefreshListView refreshListView;
	private ScrollView scrollView;
	private FootMarkAdapter footMarkAdapter;
	private List<FootModel> footModels;
	private List<StarInfo> stars;
	private PopupWindow popupWindow;
	private UserInfo info;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the literal
	 * codes 15 and 16 used in onClick are matched there beside these.
	 */
	private final int CAMERA_WITH_DATA = 3023,
			SELECT_PICTURE = 2000, PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Shared target file for the camera capture and the crop output; showCover may repoint it at a
	 * saved gallery bitmap, and UpdateHeadfaceTask uploads whatever file it names when that task
	 * runs.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			FileUtils.getPhotoFileName());
	private DataBaseChageReceiver chageReceiver;
	private String audioPath;
	/**
	 * startTime is set when a recording begins; times holds the last kept recording's length in
	 * milliseconds, which UpdateVoiceTask sends in whole seconds.
	 */
	private long startTime, times;
	private SoundMeter mSensor = new SoundMeter();
	/**
	 * True only between the long press that started a recording and the finger lift that ends it,
	 * so a lift with no recording in progress does nothing.
	 */
	private boolean isRecord = false;
	/**
	 * Record-button icons: stopBit when no signature exists, playBit when one exists and is idle,
	 * recordBit while recording or playing.
	 */
	private Bitmap stopBit, recordBit, playBit;
	/**
	 * mMediaPlayer plays footprint list items and mAudioPlayer plays the voice signature; both
	 * report to this activity's onCompletion and download callbacks.
	 */
	private BaleMediaPlayer mMediaPlayer = new BaleMediaPlayer();
	private BaleMediaPlayer mAudioPlayer = new BaleMediaPlayer();
    private ProgressBar progressBar;
	/**
	 * Created with the activity on the main thread, so Runnables posted from download or
	 * completion callbacks run where views may be changed.
	 */
	private Handler mHandler = new Handler();
	private DownloadTask downloadTask;
	/**
	 * Its config holds the Sina and QZone SSO handlers that onActivityResult looks up by request
	 * code.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.dravitix.player.login", RequestType.SOCIAL);
	/**
	 * playIndex is the list position of the footprint item last started; position and model are
	 * the item last clicked, read later by the download and completion callbacks.
	 */
	private int playIndex, position;
	/**
	 * Routes the shared callbacks: 0 after a tap on the record button (signature), 1 after a tap
	 * on a footprint row.
	 */
	private int type;
	private FootModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initViewEvent();
	}

	@Override
	protected void initView() {
		// top
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);

		headImage = (ImageView) findViewById(R.id.user_heart);
		iVStar = (ImageView) findViewById(R.id.user_star);
		tencent = (ImageView) findViewById(R.id.user_qq);
		record = (ImageView) findViewById(R.id.user_lu);
		weibo = (ImageView) findViewById(R.id.user_weibo);
		VipView = (ImageView) findViewById(R.id.user_v);
		unReadImage = (TextView) findViewById(R.id.user_friend_unread);
		nick = (TextView) findViewById(R.id.user_nick);
		footTime = (TextView) findViewById(R.id.foot_number);
		offNumber = (TextView) findViewById(R.id.offline_date);
		userSex = (TextView) findViewById(R.id.user_sex);
		commentNumber = (TextView) findViewById(R.id.pinglun_number);
		credits = (TextView) findViewById(R.id.user_date);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		refreshListView = (PullToRefreshListView) findViewById(R.id.user_refresh_view);
        progressBar = (ProgressBar)findViewById(R.id.user_progress);

		// 设置可见
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		autoTextView.setVisibility(View.GONE);
	}
	
	@Override
	protected void initData() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
		Constants.QQAPPID, Constants.QQAPPKEY);
		qZoneSsoHandler.addToSocialSDK();
		mController.getConfig().setSsoHandler(qZoneSsoHandler);
		title.setText("个人中心");
		right.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.xiangji));
		stopBit = BitmapFactory.decodeResource(getResources(), R.drawable.lu);
		recordBit = BitmapFactory.decodeResource(getResources(), R.drawable.ting);
		playBit = BitmapFactory.decodeResource(getResources(), R.drawable.bo);
		footMarkAdapter = new FootMarkAdapter(getContext());
		refreshListView.setAdapter(footMarkAdapter);
		// The "user" extra must hold a UserInfo, because showUserInfo reads it straight away,
		// before GetInfoTask's fresh copy arrives and is shown again.
		info = (UserInfo) getIntent().getSerializableExtra("user");
		showUserInfo();
		new GetInfoTask(getContext()).execute();
	}

	/**
	 * Draws every field of info and runs again when GetInfoTask finishes; gender "2" picks the
	 * woman background, any other value, null included, the man background.
	 */
	private void showUserInfo() {
		ImageLoader.getInstance().displayImage(info.getHeadface(), headImage,
				AnimateListener.getHeadFaceOptions(), listener);
		nick.setText(info.getNick());
		credits.setText(info.getMoney() + "元");
		if ("2".equals(info.getGender())) {
			userSex.setBackgroundResource(R.drawable.woman);
		} else {
			userSex.setBackgroundResource(R.drawable.man);
		}
		userSex.setText(info.getYear());
		if (info.isVip()) {
			VipView.setImageResource(R.drawable.renzheng);
		}
		if (!TextUtils.isEmpty(info.getWeiboId())) {
			weibo.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.weibo_small));
		}
		if (!TextUtils.isEmpty(info.getQqId())) {
			tencent.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.qq_small));
		}
		if (!TextUtils.isEmpty(info.getSignVoice())) {
			record.setImageBitmap(playBit);
		} else {
			record.setImageBitmap(stopBit);
		}
		commentNumber.setText(info.getComment_total());
		if ("0".equals(info.getComment_lasttime())) {
			footTime.setText("");
		} else {
			footTime.setText("");
		}
		// The star icon needs the star list; while it is not loaded, GetWorkListTask loads it and
		// then calls showStarIcon itself.
		if (stars != null)
			showStarIcon();
		else {
			new GetWorkListTask(getContext()).execute();
		}
		// The offline count comes from the local database for this member; zero hides the counter.
		int offNub = sqliteManager.getOffLineNumber(info.getMemberid());
		if (offNub > 0) {
			offNumber.setVisibility(View.VISIBLE);
			offNumber.setText(offNub + "");
		} else {
			offNumber.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		headImage.setOnClickListener(this);
		credits.setOnClickListener(this);
		weibo.setOnClickListener(this);
		tencent.setOnClickListener(this);
		findViewById(R.id.user_favorite_layout).setOnClickListener(this);
		findViewById(R.id.user_arrow).setOnClickListener(this);
		findViewById(R.id.user_heart_icon).setOnClickListener(this);
		findViewById(R.id.user_pinglun_layout).setOnClickListener(this);
		findViewById(R.id.user_foot_layout).setOnClickListener(this);
		findViewById(R.id.user_friend_layout).setOnClickListener(this);
		findViewById(R.id.user_offline_layout).setOnClickListener(this);
		findViewById(R.id.user_event_layout).setOnClickListener(this);
		// Each pull fetches the next page of footprints, which GetFootTask appends to the list
		// already held.
		refreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new GetFootTask(getContext()).execute();
					}
				});
		refreshListView.setOnItemClickListener(refreshItemListener);
		// The long press starts a recording and the touch listener ends it on finger lift; the
		// plain click plays or stops an existing signature.
		record.setOnLongClickListener(lu);
		record.setOnTouchListener(luTounch);
		record.setOnClickListener(this);
	}

	/**
	 * Returns false so the long-click and click handling still see the gesture; its ACTION_UP
	 * branch ends any recording in progress when the finger lifts.
	 */
	OnTouchListener luTounch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int[] location = new int[2];
			record.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getY() > btn_rc_Y) {
					event.getX();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopLuYin();
			}
			return false;
		}
	};

	/**
	 * Starts recording only while no signature exists; the file is named after the start time,
	 * e.g. a start of 1000 gives getAudioPath() + "1000.amr". Returning false lets the normal
	 * click handling go on after the press.
	 */
	OnLongClickListener lu = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (TextUtils.isEmpty(info.getSignVoice())) {
				CommontUtils.showToast(getContext(), "开始讲话......");
				startTime = System.currentTimeMillis();
				audioPath = FileUtils.getAudioPath() + startTime + ".amr";
				record.setImageBitmap(recordBit);
				mSensor.create(audioPath);
				isRecord = true;
			}
			return false;
		}
	};

	/**
	 * Keeps clips whose whole-second length is 1 to 60: 61500 ms gives 61 and is deleted as too
	 * long, 60999 ms gives 60 and is kept, 800 ms gives 0 and is deleted as too short. A kept clip
	 * becomes the local signature, is saved with the profile and is uploaded by UpdateVoiceTask,
	 * which reads audioPath and times.
	 */
	private void stopLuYin() {
		if (isRecord) {
			long endtime = System.currentTimeMillis();
			long time = endtime - startTime;
			times = time;
			// Every release ends the recording, whether the clip is kept or dropped.
			isRecord = false;
			mSensor.stop();
			if (time / 1000 > 60) {
				CommontUtils.showToast(getContext(), R.string.timeout);
				FileUtils.delFile(audioPath);
			} else {
				if (time / 1000 < 1) {
					CommontUtils.showToast(getContext(), R.string.too_short);
					FileUtils.delFile(audioPath);
				} else {
					// Set before the upload so the play button works at once from the local file;
					// UpdateVoiceTask later replaces it with the server URL.
					info.setSignVoice(audioPath);
					record.setImageBitmap(playBit);
					FileUtils.saveUserInfo(info);
					new UpdateVoiceTask(getContext()).execute();
				}
			}
		}
	}

	@Override
	protected Context getContext() {
		return UserActivity.this;
	}

	@Override
	protected Activity getActivity() {
		return UserActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 15 is shared with the account screen; a RESULT_OK for it makes
		// onActivityResult close this screen with RESULT_OK too.
		case R.id.main_serarc_button: // 发动态
			Intent intent = new Intent(getContext(), SendDynamicActivity.class);
			startActivityForResult(intent, 15);
			break;
		case R.id.main_serarc_back: // 返回
			finish();
			break;
		case R.id.user_heart_icon:
			showDialog();
			break;
		case R.id.user_arrow: // 更多账号
			Intent accountIntent = new Intent(getContext(),
					UserAccountActivity.class);
			startActivityForResult(accountIntent, 15);
			break;
		case R.id.user_date:
			// 查看金额
			Intent intentVip = new Intent();
			intentVip.setClass(getContext(), CreditsActivity.class);
			startActivity(intentVip);
			break;
		case R.id.user_lu:
			// Marks the shared callbacks as serving the signature; if a footprint item is playing,
			// its row's shown flag is cleared in the list.
			type = 0;
			if (mMediaPlayer.isPlaying()) {
				if (model != null) {
					model.setShow(false);
					if (position < footModels.size()) {
						footModels.set(position, model);
						footMarkAdapter.setValue(footModels);
						footMarkAdapter.notifyDataSetChanged();
					}
				}
			}
			// With a signature a tap toggles: while playing it stops and cancels the progress
			// loop, while idle it calls playAudio. Without one it only shows a hint to long-press.
			if (!TextUtils.isEmpty(info.getSignVoice())) {
				if (mAudioPlayer.isPlaying()) {
					record.setImageBitmap(playBit);
					mAudioPlayer.stop();
					mHandler.removeCallbacks(updateTimeTask);
				} else {
					playAudio();
				}
			} else {
				CommontUtils.showToast(getContext(), "长按可以添加个性语音签名！");
			}
			break;
		case R.id.user_weibo:
			// Login is offered only while no Weibo id is bound; once one is bound the tap does
			// nothing. The QQ case below follows the same rule.
			if (TextUtils.isEmpty(info.getWeiboId())) {
				loginBySina();
			}
			break;
		case R.id.user_qq:
			if (TextUtils.isEmpty(info.getQqId())) {
				loginByQQ();
			}
			break;
		case R.id.user_friend_layout:
			Intent intent2 = new Intent();
			intent2.setClass(getContext(), FriendsActivity.class);
			intent2.putExtra("userId", info.getMemberid());
			startActivity(intent2);
			break;
		case R.id.user_foot_layout:
			Intent intentFoot = new Intent(getContext(),
					UserDynamicActivity.class);
			intentFoot.putExtra("userId", info.getMemberid());
			intentFoot.putExtra("nick", info.getNick());
			startActivity(intentFoot);
			break;
		case R.id.user_favorite_layout:
			Intent intentFav = new Intent(getContext(),
					MyFavoriteActivity.class);
			startActivity(intentFav);
			break;
		case R.id.user_pinglun_layout:
			Intent intentComment = new Intent(getContext(),
					CommentListActivity.class);
			// Request 16 returns the updated comment count in the "number" extra, which
			// onActivityResult shows.
			startActivityForResult(intentComment, 16);
			break;
		case R.id.user_offline_layout:
			Intent intentOff = new Intent(getContext(), DownListActivity.class);
			startActivityForResult(intentOff, 17);
			break;
		case R.id.user_event_layout:
			Intent intentHelp = new Intent(getContext(), HelpActivity.class);
			intentHelp.putExtra("type", 1);
			startActivity(intentHelp);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshNumber();
		chageReceiver = new DataBaseChageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.OFFLINEMSG);
		registerReceiver(chageReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAudioPlayer.isPlaying()) {
			record.setImageBitmap(playBit);
			mAudioPlayer.stop();
		}
		// The progress loop goes with the playback it shows; a tap plays the signature again.
		mHandler.removeCallbacks(updateTimeTask);
		unregisterReceiver(chageReceiver);
	}

	/**
	 * On each offline-message broadcast it reads the unread count from the database and shows the
	 * badge with the raw number.
	 */
	class DataBaseChageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.OFFLINEMSG)) {
				int number = sqliteManager.getUnReadCount();
				unReadImage.setText(number + "");
				unReadImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Brings back the profile panels and hides the footprint list; finish calls this instead of
	 * closing while the list is visible.
	 */
	private void showCenter() {
		refreshListView.setVisibility(View.GONE);
		findViewById(R.id.user_favorite_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.user_pinglun_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.user_foot_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.user_event_layout).setVisibility(View.GONE);
		findViewById(R.id.user_friend_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.user_offline_layout).setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	public String selectImage(Uri contentUri) {
		String filePath = "";
		if (DocumentsContract.isDocumentUri(getContext(), contentUri)) {
			String wholeID = DocumentsContract.getDocumentId(contentUri);
			String id = wholeID.split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = getContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
					new String[] { id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		} else {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContext().getContentResolver().query(contentUri,
					projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		}
		return filePath;
	}

	/**
	 * Uses the last path segment of the signature as a cache key, e.g. ".../v/abc.amr" gives
	 * "abc.amr". A cached local file that FileUtils.check accepts plays at once with the progress
	 * loop running. Otherwise the player is marked preparing and a DownloadTask starts, and
	 * downSuccess or downFail carries on from there. Any exception shows a failure toast and
	 * clears preparing.
	 */
	private void playAudio() {
		try {
			String name = info.getSignVoice();
			String key = name.split("/")[name.split("/").length-1];
			String local = sqliteManager.getLocalPath(key);
			if (!TextUtils.isEmpty(local)) {
				if (FileUtils.check(local)) {
					mAudioPlayer.reset();
					mAudioPlayer.setDataSource(local);
					mAudioPlayer.prepare();
					mAudioPlayer.start();
					mAudioPlayer.setOnCompletionListener(this);
					record.setImageBitmap(recordBit);
					// The bar's maximum is the clip length in milliseconds, so updateTimeTask can
					// post raw playback positions.
					progressBar.setMax(mAudioPlayer.getDuration());
					mHandler.post(updateTimeTask);
				} else {
					// preparing marks a download in flight for this player; downSuccess and
					// downFail clear it.
					mAudioPlayer.preparing = true;
					downloadTask = new DownloadTask(getContext(), this);
					downloadTask.execute(key,name);
				}
			} else {
				mAudioPlayer.preparing = true;
				downloadTask = new DownloadTask(getActivity(), this);
				downloadTask.execute(key,name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommontUtils.showToast(getActivity(),"语音加载失败！");
			mAudioPlayer.preparing = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (type == 0) {
					record.setImageBitmap(playBit);
					progressBar.setProgress(mAudioPlayer.getDuration());
					// Removing the loop before zeroing keeps a pending updateTimeTask from writing
					// a position back after the reset.
					mHandler.removeCallbacks(updateTimeTask);
					progressBar.setProgress(0);
				}
				if (type == 1) {
					model.setShow(false);
					if (position < footModels.size()) {
						footModels.set(position, model);
						footMarkAdapter.setValue(footModels);
						footMarkAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		if (refreshListView.getVisibility() != View.VISIBLE) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (mAudioPlayer.isPlaying()) {
				mAudioPlayer.stop();
			}
			super.finish();
		} else {
			showCenter();
		}
	}

	/**
	 * Closes any earlier popup so only one sheet is open, then shows the photo sheet over the
	 * scroll view; each option closes the sheet, and so does a tap on its background.
	 */
	private void showDialog() {
		closePopupWindows();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_take_photo, null);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindows();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(scrollView, -2, 0, 0);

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
		// The "see" option, made visible here, opens the photo browser for this member.
		view.findViewById(R.id.take_see).setVisibility(View.VISIBLE);
		view.findViewById(R.id.take_see).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						closePopupWindows();
						Intent intent = new Intent();
						intent.setClass(getContext(),
								PhotoBrowserActivity.class);
						intent.putExtra("userId", info.getMemberid());
						startActivity(intent);
					}
				});
	}

	private void closePopupWindows() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	/**
	 * 从相册中取图片
	 */
	private void doPickPhotoFromGallery() {
		// Asks the picker for a 200x200 square crop returned inline as "data"; when only a Uri
		// comes back, onActivityResult runs its own crop. If no app can handle the intent, the tap
		// does nothing.
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
		}
	}

	@SuppressLint("SimpleDateFormat")
	protected void doTakePhoto() {
		// The camera writes the full photo to tempFile, and the CAMERA_WITH_DATA result then sends
		// that file to the crop step.
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(cameraintent, CAMERA_WITH_DATA);
	}

	/**
	 * Uses the platform crop action for a 1:1, 200x200 JPEG written to tempFile; the
	 * SELECT_PICTURE result then reads tempFile through showCover(null).
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // 关闭人脸识别

		intent.putExtra("return-data", true);
		startActivityForResult(intent, SELECT_PICTURE);
	}

	/**
	 * A null bitmap means the crop step wrote tempFile, so the picture is decoded from there; a
	 * gallery bitmap is saved first and tempFile is repointed at it. Either way tempFile names the
	 * new picture before UpdateHeadfaceTask starts, since that task uploads tempFile.
	 */
	private void showCover(Bitmap bitmap) {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
		} else {
			String path = FileUtils.saveBitMap(bitmap);
			tempFile = new File(path);
		}
		headImage.setImageBitmap(BitMapUtils.getRoundCornerImage(bitmap));
		new UpdateHeadfaceTask(getContext()).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the photo sheet open only dismisses the sheet and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					return true;
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
   /**
    * 循环刷新播放进度
    */
	private Runnable updateTimeTask = new Runnable() {
		// Reposts itself every 1000 ms while mAudioPlayer exists; the loop is stopped by
		// removeCallbacks, which onCompletion, onPause and the stop tap on the record button call.
		@Override
		public void run() {
			if (mAudioPlayer != null) {
				int current = mAudioPlayer.getCurrentPosition();
				int totle = mAudioPlayer.getDuration();
				progressBar.setMax(totle);
				progressBar.setProgress(current);
				mHandler.postDelayed(updateTimeTask, 1000);
			}
		}
	};

    
	/**
	 * Rounds the head picture's corners once it has loaded; the other loading events are ignored.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(BitMapUtils
					.getRoundCornerImage(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	@Override
	public void downSuccess(int index, String localfile) {
		if (type == 0) {
			try {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						record.setImageBitmap(recordBit);
					}
				});
				mAudioPlayer.reset();
				mAudioPlayer.setDataSource(localfile);
				mAudioPlayer.prepare();
				mAudioPlayer.start();
				mAudioPlayer.preparing = false;
				mAudioPlayer.setOnCompletionListener(this);
				mHandler.post(updateTimeTask);
			} catch (Exception e) {
				e.printStackTrace();
				CommontUtils.showToast(getActivity(), "语音加载失败！");
				downFail();
			}
		}
		if (type == 1) {
			downSuccessAudio(localfile);
		}
	}
	
	/**
	 * Records position as playIndex and marks the row shown, so a later tap on the same row stops
	 * it; the adapter refresh is posted to the handler. If playback throws, the flag is cleared
	 * again and the list redrawn.
	 */
	private void downSuccessAudio(String localfile){
		try {
			playIndex = position;
			model.setShow(true);
			footModels.set(position, model);
			footMarkAdapter.setValue(footModels);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					footMarkAdapter.notifyDataSetChanged();
				}
			});
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(localfile);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.preparing = false;
			mMediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			CommontUtils.showToast(getActivity(), "语音加载失败！");
			mMediaPlayer.preparing = false;
			model.setShow(false);
			footModels.set(position, model);
			footMarkAdapter.setValue(footModels);
			footMarkAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void downFail() {
		if (type == 1) {
			downFailAudio();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (mAudioPlayer != null) {
							mAudioPlayer.preparing = false;
						}
						record.setImageBitmap(recordBit);
						mAudioPlayer.reset();
						mAudioPlayer.setDataSource(info.getSignVoice());
						mAudioPlayer.prepare();
						mAudioPlayer.start();
						mAudioPlayer.setOnCompletionListener(UserActivity.this);
						mHandler.post(updateTimeTask);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private void downFailAudio(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mMediaPlayer != null) {
						mMediaPlayer.preparing = false;
					}
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(model.getTimeline_value());
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer.setOnCompletionListener(UserActivity.this);
					// playIndex and the shown flag change only after start succeeds, so a stream
					// that throws leaves the list as it was.
					playIndex = position;
					model.setShow(true);
					footModels.set(position, model);
					footMarkAdapter.setValue(footModels);
					footMarkAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	@Override
	public void downStart() {
	}

	/**
	 * Shows the image of the first star whose key equals the member's XingZuo value; with no match
	 * the icon stays as it is.
	 */
	private void showStarIcon() {
		for (StarInfo starInfo : stars) {
			if (starInfo.getKey().equals(info.getXingZuo())) {
				ImageLoader.getInstance().displayImage(starInfo.getImage(), iVStar);
				break;
			}
		}
	}

	/**
	 * Uploads tempFile as the multipart "headface" field with a signed _secdata value; without
	 * network it returns null, which shows the failure toast.
	 */
	class UpdateHeadfaceTask extends AsyncLoader<Object, Object, String> {

		public UpdateHeadfaceTask(Context context) {
			super(context, R.string.update_message);
		}

		@Override
		protected String doInBackground(Object... params) {
			String response = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "edit_headface");
				map.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
				Map<String, File> files = new HashMap<String, File>();
				files.put("headface", tempFile);
				response = PostFile.post(Constants.HOMEURL, map, files);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					CommontUtils.showToast(getContext(),
							jsonObject.optString("msg"));
					// A missing result field counts as 500, so only an explicit 200 stores the
					// returned headface URL and saves the profile.
					int resultValue = jsonObject.optInt("result", 500);
					if (resultValue == 200) {
						String url = jsonObject.getJSONObject("data").getString("headface");
						info.setHeadface(url);
						FileUtils.saveUserInfo(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CommontUtils.showToast(getContext(),"头像提交出问题了......");
			}
		}
	}

	/**
	 * Uploads the recording at audioPath with its length in whole seconds, e.g. times of 4300
	 * sends "4".
	 */
	class UpdateVoiceTask extends AsyncLoader<Object, Object, String> {

		public UpdateVoiceTask(Context context) {
			super(context, R.string.update_message);
		}

		@Override
		protected String doInBackground(Object... params) {
			String response = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "upload_voice");
				map.put("times", times / 1000 + "");
				map.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
				Map<String, File> files = new HashMap<String, File>();
				files.put("voiceurl", new File(audioPath));
				response = PostFile.post(Constants.HOMEURL, map, files);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					CommontUtils.showToast(getContext(),
							jsonObject.optString("msg"));
					int resultValue = jsonObject.optInt("result", 500);
					if (resultValue == 200) {
					    String url = jsonObject.getJSONObject("data").getString("sign_voice");
						info.setSignVoice(url);
						FileUtils.saveUserInfo(info);
						// Maps the server file's name to the local recording, e.g. ".../x.amr"
						// gives "x.amr", so playAudio finds the local copy instead of downloading
						// it.
						String key = url.split("/")[url.split("/").length-1];
						sqliteManager.saveLocalPath(key, audioPath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CommontUtils.showToast(getContext(), "提交出问题了......");
			}
		}
	}

	/**
	 * Pages footprints by offset: start is the count already held, so with 20 items loaded the
	 * next request starts at 20. The list is created here on first use. A null or empty page
	 * leaves the adapter untouched but still ends the refresh spinner.
	 */
	class GetFootTask extends AsyncLoader<Object, Object, List<FootModel>> {
		public GetFootTask(Context context) {
			super(context);
		}

		@Override
		protected List<FootModel> doInBackground(Object... params) {
			List<FootModel> list = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "history_lists");
				if (footModels == null) {
					footModels = new ArrayList<FootModel>();
				}
				map.put("start",footModels.size()+"");
				map.put("limit", Constants.LIMIT+"");
				map.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
				String json = HttpClients.request2String(Constants.HOMEURL,map, null, "get", false);
				list = jsonParse.getFootList(json);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<FootModel> result) {
			super.onPostExecute(result);
			refreshListView.onRefreshComplete();
			if (result != null && result.size() > 0) {
				footModels.addAll(result);
				footMarkAdapter.setValue(footModels);
				footMarkAdapter.notifyDataSetChanged();
			}
		}
	}

	class GetWorkListTask extends
			AsyncLoader<Object, Object, Map<Integer, Object>> {
		/**
		 * Runs without a progress dialog or toast, and prefers the locally stored config over a
		 * network request.
		 */
		public GetWorkListTask(Context context) {
			super(context);
			setProgressOpen(false);
			setShowOpen(false);
		}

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
					map1.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
					String json = HttpClients.request2String(Constants.HOMEURL,map1, null, "get", false);
					map = jsonParse.getWorkList(json);
				}
			}
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<Integer, Object> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				List<WorkInfo> infos = (List<WorkInfo>) result.get(0);
				Collections.sort(infos, new ComparatorWork());
				baleApplication.setWorkList(infos);
				stars = (List<StarInfo>) result.get(1);
				Collections.sort(stars, new ComparatorStar());
				baleApplication.setStarList(stars);
				showStarIcon();
			}
		}
	}

	/**
	 * Pads one-character keys with a leading zero so numeric keys of up to two digits sort as
	 * numbers: "2" becomes "02" and comes before "10", while unpadded "2" would sort after "10".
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
	 * Same zero-padding order as ComparatorWork, applied to star keys.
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
	 * Fetches the member record without a progress dialog; showUserInfo runs even when the fetch
	 * fails, drawing the record already held.
	 */
	class GetInfoTask extends AsyncLoader<Object, Object, UserInfo> {
		public GetInfoTask(Context context) {
			super(context);
			setProgressOpen(false);
		}

		@Override
		protected UserInfo doInBackground(Object... params) {
			UserInfo info = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "get_memberinfo");
				map.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
				String json = HttpClients.request2String(Constants.HOMEURL,map, null, "get", false);
				info = jsonParse.getUserInfo(json);
			}
			return info;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// info here is the activity's field, not doInBackground's local, so the old type
				// is read before the field is replaced and then carried onto the new record.
				String type = info.getType();
				info = result;
				info.setType(type);
				FileUtils.saveUserInfo(result);
			}
			showUserInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case SELECT_PICTURE:
				showCover(null);
				break;
			case PHOTO_PICKED_WITH_DATA:
				Bitmap photo = data.getParcelableExtra("data");
				// A gallery that gives back only the picture's address has it cropped like a photo.
				if (photo == null) {
					startPhotoZoom(data.getData());
					break;
				}
				showCover(photo);
				break;
			case 15:
				// A successful return from the post or account screen closes this one with
				// RESULT_OK as well.
				setResult(RESULT_OK);
				finish();
				break;
			case 16:
				int number = data.getIntExtra("number", 0);
				commentNumber.setText(number + "");
				break;
			}
		}
	}

	/**
	 * Reloads info from the saved profile and draws the bound-account icons, signature button,
	 * nick and counters again. Unread counts above 99 get a plus, e.g. 150 shows "150+"; zero
	 * hides the badge.
	 */
	private void refreshNumber() {
		info = FileUtils.getUserInfo();
		if (!TextUtils.isEmpty(info.getWeiboId())) {
			weibo.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.weibo_small));
		}
		if (!TextUtils.isEmpty(info.getQqId())) {
			tencent.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.qq_small));
		}
		if (!TextUtils.isEmpty(info.getSignVoice())) {
			record.setImageBitmap(playBit);
		} else {
			record.setImageBitmap(stopBit);
		}
		nick.setText(info.getNick());
		int offNub = sqliteManager.getOffLineNumber(info.getMemberid());
		if (offNub > 0) {
			offNumber.setVisibility(View.VISIBLE);
			offNumber.setText(offNub + "");
		} else {
			offNumber.setVisibility(View.GONE);
		}
		int number = sqliteManager.getUnReadCount();
        if(number > 0){
        	if(number > 99){
        		unReadImage.setText(number+"+");
        	}else{
        		unReadImage.setText(number + "");
        	}
			unReadImage.setVisibility(View.VISIBLE);
		}else{
			unReadImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Parameters are positional: openid, token, expires_in, login type. On success the returned
	 * record is saved, takes the current info's type and replaces info, and the bound-account
	 * icons are updated; null shows a failure toast.
	 */
	class BindTask extends AsyncLoader<String, String, UserInfo> {
		public BindTask(Context context) {
			super(context, R.string.binging);
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "member");
			map.put("c", "api");
			map.put("a", "bind");
			map.put("openid", params[0]);
			map.put("token", params[1]);
			map.put("expires_in", params[2]);
			map.put("type", params[3]);
			map.put("_secdata",
					XXTEA.encrypt64(CommontUtils.getSign()));
			String json = HttpClients.request2String(Constants.HOMEURL, map,
					null, "get", false);
			System.out.println("BING JSON " + json);
			return jsonParse.getUserInfo(json);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				FileUtils.saveUserInfo(result);
				result.setType(info.getType());
				info = result;
				if (!TextUtils.isEmpty(result.getWeiboId())) {
					weibo.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.weibo_small));
				}
				if (!TextUtils.isEmpty(result.getQqId())) {
					tencent.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.qq_small));
				}
			} else {
				CommontUtils.showToast(getContext(), "绑定失败！");
			}
		}
	}

	/**
	 * Authorization counts as successful only when the bundle has a non-empty uid; openid,
	 * access_token and expires_in then go to BindTask with QQLOGIN. Errors are ignored and a
	 * cancel shows a toast.
	 */
	private void loginByQQ() {
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.QZONE,
				new UMAuthListener() {
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							CommontUtils.showToast(getContext(), "授权成功");
							String openuserid = value.getString("openid");
							String access_token = value
									.getString("access_token");
							String expires_in = value.getString("expires_in");
							FileUtils.saveExpires(expires_in);
							new BindTask(getContext()).execute(openuserid,
									access_token, expires_in, Constants.QQLOGIN);
						} else {
							CommontUtils.showToast(getContext(), "授权失败");
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						CommontUtils.showToast(getContext(), "取消");
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}
				});
	}

	/**
	 * Uses uid as the open id and prefers access_key over access_token when the bundle has it,
	 * then binds with WEIBOLOGIN.
	 */
	private void loginBySina() {
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA,
				new UMAuthListener() {
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							CommontUtils.showToast(getContext(), "授权成功");
							String openuserid = value.getString("uid");
							String access_token;
							String expires_in = value.getString("expires_in");
							if (value.containsKey("access_key")) {
								access_token = value.getString("access_key");
							} else {
								access_token = value
										.getString("access_token");
							}
							FileUtils.saveExpires(expires_in);
							new BindTask(getContext()).execute(openuserid,
									access_token, expires_in, Constants.WEIBOLOGIN);
						} else {
							CommontUtils.showToast(getContext(), "授权失败");
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						CommontUtils.showToast(getContext(), "取消");
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}
				});
	}

	OnItemClickListener refreshItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			refeshFootEvent(position);

		}
	};

	/**
	 * Turns the list's click index into a footModels index by subtracting one, e.g. click index 3
	 * gives element 2. Timeline type 1 opens ArtInfoActivity, 2 opens MovieDetailActivity, and 3
	 * or 6 play the item's audio in place. this.type is set to 1 first so the download and
	 * completion callbacks treat the playback as a footprint.
	 */
	private void refeshFootEvent(int index) {
		this.type =1;
		position= index - 1;
		model = footModels.get(position);
		int type = model.getTimeline_type();
		if (type == 1) {
			Intent intent = new Intent();
			intent.setClass(getContext(), ArtInfoActivity.class);
			intent.putExtra("actorId", model.getNeedId());
			startActivity(intent);
		}
		if (type == 2) {
			Intent intents = new Intent(getContext(), MovieDetailActivity.class);
			intents.putExtra("moiveid", model.getNeedId());
			startActivity(intents);
		}
		if (type == 3||type==6) {
			if (mMediaPlayer == null) {
				mMediaPlayer = new BaleMediaPlayer();
			}
			// A tap on the playing row stops it, and a tap on the same row while idle plays it
			// again. A different row first clears the previous row's flag (playIndex starts at 0)
			// and then plays.
			if (playIndex == position) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					model.setShow(false);
					footModels.set(position, model);
					footMarkAdapter.setValue(footModels);
					footMarkAdapter.notifyDataSetChanged();
				} else {
					playMusic(model.getTimeline_value());
				}
			} else {
				FootModel lastModel = footModels.get(playIndex);
				lastModel.setShow(false);
				footModels.set(playIndex, lastModel);
				playMusic(model.getTimeline_value());
			}
		}
	}

	/**
	 * Same cache lookup as playAudio, but for mMediaPlayer: a cached file plays at once and marks
	 * the row, otherwise downSuccessAudio or downFailAudio finishes the work after the download.
	 */
	private void playMusic(String name) {
		try {
			String key = name.split("/")[name.split("/").length - 1];
			String local = sqliteManager.getLocalPath(key);
			if (!TextUtils.isEmpty(local)) {
				if (FileUtils.check(local)) {
					model.setShow(true);
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(local);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer.setOnCompletionListener(this);
					playIndex = position;
					footModels.set(position, model);
					footMarkAdapter.setValue(footModels);
					footMarkAdapter.notifyDataSetChanged();
				} else {
					mMediaPlayer.preparing = true;
					downloadTask = new DownloadTask(getContext(), this);
					downloadTask.execute(key,name);
					
				}
			} else {
				mMediaPlayer.preparing = true;
				downloadTask = new DownloadTask(getActivity(), this);
				downloadTask.execute(key,name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommontUtils.showToast(getActivity(),"语音加载失败！");
			mMediaPlayer.preparing = false;
			model.setShow(false);
			footModels.set(position, model);
			footMarkAdapter.setValue(footModels);
			footMarkAdapter.notifyDataSetChanged();
		}
	}
}
