/*
 * Loads a movie's details, plays the selected episode on a SurfaceView, and hosts info, episode
 * and comment pages in a pager. GetDetailTask fetches the details, or falls back to the cached
 * copy, and showVideo builds the three fragments. The episode fragment then calls
 * onArticleSelected, which either shows the pay layer or starts playback. Playback state lives in
 * the BaleMediaPlayer fields preparing, playAfterPrepare, isPause and playEntry, which play,
 * pause, resume, prepare, completion and error keep in step. Watch history is saved per episode
 * URL. The static current lets comment voice playback pause and resume the movie of the foreground
 * screen.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.fragment.EpisodeFragment;
import com.dravitix.player.fragment.VideoCommentFragment;
import com.dravitix.player.fragment.VideoInfoFragment;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.DownModel;
import com.dravitix.player.model.FavoriteInfo;
import com.dravitix.player.model.PlayInfo;
import com.dravitix.player.model.VideoHistory;
import com.dravitix.player.model.VideoInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.service.OfflineService;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.TimeUtils;
import com.dravitix.player.utils.XXTEA;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 影片详情：播放选中的剧集，简介/剧集/评论三页，离线下载、收藏、分享和付费
 */
public class MovieDetailActivity extends BaseActivity implements
		EpisodeFragment.OnArticleSelectedListener, OnClickListener, OnPreparedListener,
		OnCompletionListener, OnErrorListener, SurfaceHolder.Callback {

	/**
	 * Request codes for the login and pay screens; only the PAY result is acted on in
	 * onActivityResult.
	 */
	private static final int LOGIN = 17;
	private static final int PAY = 18;
	/** 前台的详情页：评论语音播放时经 startPlayer/stopPlayer 暂停、恢复它的影片 */
	private static MovieDetailActivity current;

	public ImageView volume;
	public EditText wordInput;
	public InputMethodManager imm;

	private String movieId, letvUnique;
	private int type;
	private VideoInfo videoInfo;
	private PlayInfo playInfo; // 当前选中的剧集
	private BaleMediaPlayer mMediaPlayer;
	private ImageView cover, playButton, chattingMode;
	private View progressBar, payLayout, bottomLayout, sendButton;
	private View audioPopup;
	private SeekBar seekBar;
	private TextView playTime, totleTime, saveAudio;
	private RadioGroup radioGroup;
	private ViewPager pager;
	private Fragment[] fragments;
	private EpisodeFragment episodeFragment;
	private VideoCommentFragment commentFragment;
	/**
	 * True while the input bar is in voice mode; the ivPopUp button toggles it.
	 */
	private boolean vocieState;
	/**
	 * Runs progressTask on the main thread; onDestroy clears it.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moviedetail);
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.detail_title);
		cover = (ImageView) findViewById(R.id.detail_cover);
		progressBar = findViewById(R.id.detail_pro);
		playButton = (ImageView) findViewById(R.id.detail_play);
		playTime = (TextView) findViewById(R.id.detail_time);
		totleTime = (TextView) findViewById(R.id.detail_totle);
		seekBar = (SeekBar) findViewById(R.id.detail_seek);
		payLayout = findViewById(R.id.movie_need_pay);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		pager = (ViewPager) findViewById(R.id.detail_pager);
		bottomLayout = findViewById(R.id.rl_bottom);
		chattingMode = (ImageView) findViewById(R.id.ivPopUp);
		wordInput = (EditText) findViewById(R.id.et_sendmessage);
		sendButton = findViewById(R.id.btn_send);
		saveAudio = (TextView) findViewById(R.id.btn_rcd);
		audioPopup = findViewById(R.id.rcChat_popup);
		volume = (ImageView) findViewById(R.id.volume);
	}

	@Override
	protected void initData() {
		// The extra keys must match what callers put, e.g. the home banner; letvUnique is compared
		// with episode play URLs to preselect an episode.
		movieId = getIntent().getStringExtra("moiveid");
		letvUnique = getIntent().getStringExtra("letv_video_unique");
		type = getIntent().getIntExtra("type", 0);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mMediaPlayer = new BaleMediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		((SurfaceView) findViewById(R.id.detail_surface)).getHolder().addCallback(this);
		// Until showVideo runs, videoInfo stays null and onClick ignores every button except back.
		new GetDetailTask(getContext()).execute();
	}

	@Override
	protected void setEvent() {
		int[] ids = new int[] { R.id.deteail_back, R.id.deteail_down, R.id.deteail_add,
				R.id.deteail_share, R.id.detail_play, R.id.movie_pay_button, R.id.ivPopUp,
				R.id.btn_send };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The page index is the checked button's position among the group's children, so
				// the buttons must be in fragment order.
				pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab in step when the page is swiped; page 2 is the comment page.
				radioGroup.check(radioGroup.getChildAt(position).getId());
				// 输入栏只在评论页出现
				bottomLayout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
				if (position != 2) {
					imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
				}
			}
		});
		// 按住录音，松开发出
		saveAudio.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press records only for a logged-in user. A release stops only when flag is 2,
				// so a press that opened the login screen does nothing on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN && !notLogin()) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP && commentFragment.flag == 2) {
					stopRecord();
				}
				// Consuming every event keeps the up event coming to this button.
				return true;
			}
		});
	}

	/**
	 * 三页共用的参数：影片和先选中的剧集(离线列表给的 offlineNumber，或观看记录给的剧集地址)
	 */
	private void showVideo(VideoInfo info) {
		// This must be set first, because indexOf below reads it.
		videoInfo = info;
		title.setText(info.getTitle());
		ImageLoader.getInstance().displayImage(
				info.getCover().replace(Constants.REPLACETEXT, Constants.REPLACECODE), cover,
				AnimateListener.getOptions(), new AnimateListener());
		Bundle args = new Bundle();
		args.putParcelable("video", info);
		// A given offlineNumber wins; otherwise the episode matching letvUnique is used, and when
		// nothing matches, -1 is clamped to the first episode, 0.
		args.putInt("offlineNumber",
				Math.max(0, getIntent().getIntExtra("offlineNumber", indexOf(letvUnique))));
		episodeFragment = new EpisodeFragment();
		commentFragment = new VideoCommentFragment();
		fragments = new Fragment[] { new VideoInfoFragment(), episodeFragment, commentFragment };
		for (Fragment fragment : fragments) {
			fragment.setArguments(args);
		}
		// A limit of 2 keeps all three fragments attached whichever page is shown.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
	}

	/**
	 * Returns the position of the episode whose play URL equals playurl, or -1 for a null URL, a
	 * missing list or no match.
	 */
	private int indexOf(String playurl) {
		List<PlayInfo> infos = videoInfo.getPlayInfos();
		for (int i = 0; playurl != null && infos != null && i < infos.size(); i++) {
			if (playurl.equals(infos.get(i).getPlayurl())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 剧集页选中一集(打开时也会选中一集)：付费影片未付费时只显示付费层
	 */
	@Override
	public void onArticleSelected(PlayInfo info) {
		playInfo = info;
		if (!needPay()) {
			play(info);
		}
	}

	/** 付费影片未付费：显示付费层，不播放也不下载 */
	private boolean needPay() {
		// Pay state 1 blocks play and download until a successful pay result sets it to 0.
		if (videoInfo.getPayState() == 1) {
			payLayout.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	private void play(PlayInfo info) {
		// Saves the position of the episode still loaded before the player is reset for the new
		// one.
		saveHistory(false);
		String path = info.getPlayurl();
		// 已离线下载完的剧集播放本地文件
		DownModel down = sqliteManager.getDownInfo(path);
		// A download record whose local file still exists is played from disk; otherwise the
		// remote URL is streamed.
		if (down != null && FileUtils.fileExists(down.getLoaclPath())) {
			path = down.getLoaclPath();
		}
		try {
			// reset must come before setDataSource. The flags are set before prepareAsync so that
			// a pause during preparation only clears playAfterPrepare.
			mMediaPlayer.reset();
			mMediaPlayer.playEntry = info;
			mMediaPlayer.isPause = false;
			mMediaPlayer.playAfterPrepare = true;
			mMediaPlayer.preparing = true;
			progressBar.setVisibility(View.VISIBLE);
			cover.setVisibility(View.VISIBLE);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while setting the source goes through the same cleanup and message as a
			// player error.
			onError(mMediaPlayer, 0, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.preparing = false;
		progressBar.setVisibility(View.GONE);
		cover.setVisibility(View.GONE);
		seekBar.setMax(mp.getDuration());
		totleTime.setText(TimeUtils.getTime(mp.getDuration()));
		// 从上次看到的地方接着播(1 表示已看完，从头播)
		long time = sqliteManager.getVideoHistory(mMediaPlayer.playEntry.getPlayurl()).getTime();
		if (time > 1) {
			mp.seekTo((int) time);
		}
		// Saving at once lists the episode in history even if the screen closes before the next
		// save.
		saveHistory(false);
		// A pause pressed during preparation leaves the player prepared but marked paused, ready
		// for resumePlay.
		if (mMediaPlayer.playAfterPrepare) {
			startPlay();
		} else {
			mMediaPlayer.isPause = true;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Must run before playEntry is cleared, as saveHistory reads it.
		saveHistory(true);
		mMediaPlayer.playEntry = null;
		mMediaPlayer.isPause = false;
		playButton.setImageResource(R.drawable.bofang_bofang);
		// Lets the episode fragment move on to the next episode.
		episodeFragment.playNext();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Clearing playEntry makes later history saves skip. Returning true marks the error as
		// handled, so MediaPlayer does not also call onCompletion.
		mMediaPlayer.reset();
		mMediaPlayer.preparing = false;
		mMediaPlayer.playEntry = null;
		progressBar.setVisibility(View.GONE);
		CommontUtils.showToast(getContext(), R.string.play_error);
		return true;
	}

	private void startPlay() {
		mMediaPlayer.start();
		mMediaPlayer.isPause = false;
		playButton.setImageResource(R.drawable.player_zanting);
		// Removing the callback first keeps a single progress loop when start is called
		// repeatedly.
		mHandler.removeCallbacks(progressTask);
		mHandler.post(progressTask);
	}

	private Runnable progressTask = new Runnable() {
		public void run() {
			// The loop ends by itself once playback stops; startPlay starts it again.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				int position = mMediaPlayer.getCurrentPosition();
				seekBar.setProgress(position);
				playTime.setText(TimeUtils.getTime(position));
				mHandler.postDelayed(progressTask, 1000);
			}
		}
	};

	private void pausePlay() {
		// During preparation, pause only cancels the pending autoplay; onPrepared then marks the
		// player paused.
		if (mMediaPlayer.preparing) {
			mMediaPlayer.playAfterPrepare = false;
		} else if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mMediaPlayer.isPause = true;
			playButton.setImageResource(R.drawable.bofang_bofang);
		}
	}

	private void resumePlay() {
		// Mirrors pausePlay: during preparation it re-arms autoplay; otherwise it restarts only a
		// player marked paused.
		if (mMediaPlayer.preparing) {
			mMediaPlayer.playAfterPrepare = true;
		} else if (mMediaPlayer.isPause) {
			startPlay();
		}
	}

	/** 恢复影片(评论语音停下后) */
	public static void startPlayer() {
		if (current != null) {
			current.resumePlay();
		}
	}

	/** 暂停影片(评论语音播放时) */
	public static void stopPlayer() {
		if (current != null) {
			current.pausePlay();
		}
	}

	/**
	 * 观看记录按剧集地址区分，记下当前剧集看到的毫秒数，看完记 1
	 */
	private void saveHistory(boolean finished) {
		PlayInfo info = mMediaPlayer.playEntry;
		// Nothing is saved with no episode loaded or during preparation, before onPrepared has
		// sought to the saved time.
		if (info == null || mMediaPlayer.preparing) {
			return;
		}
		VideoHistory history = new VideoHistory();
		history.setMovieid(movieId);
		history.setVideouniqe(info.getPlayurl());
		history.setTitle(videoInfo.getTitle() + " " + info.getName());
		history.setDescription(videoInfo.getSubtitle());
		history.setType(type);
		// For example, stopping 95 s in stores 95000, and finishing stores 1.
		history.setTime(finished ? 1 : mMediaPlayer.getCurrentPosition());
		history.setCreatetime(System.currentTimeMillis());
		sqliteManager.saveVideoHistory(history);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceDestroyed detaches the display again.
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Until details arrive, only back responds.
		if (videoInfo == null && v.getId() != R.id.deteail_back) {
			return;
		}
		switch (v.getId()) {
		case R.id.deteail_back:
			finish();
			break;
		case R.id.detail_play:
			// Pause covers playing and preparing with autoplay. Resume covers paused and preparing
			// without autoplay. Otherwise, e.g. after completion or an error, the selected episode
			// is selected again.
			if (mMediaPlayer.isPlaying() || mMediaPlayer.preparing && mMediaPlayer.playAfterPrepare) {
				pausePlay();
			} else if (mMediaPlayer.isPause || mMediaPlayer.preparing) {
				resumePlay();
			} else if (playInfo != null) {
				onArticleSelected(playInfo);
			}
			break;
		case R.id.movie_pay_button:
			startActivityForResult(new Intent(getContext(), PayActivity.class), PAY);
			break;
		case R.id.deteail_down:
			addDown();
			break;
		case R.id.deteail_add:
			if (notLogin()) {
				break;
			} else if (sqliteManager.isFavorite(movieId, FileUtils.getUserInfo().getMemberid())) {
				CommontUtils.showToast(getContext(), R.string.data_have);
			} else {
				new AddFavoriteTask(getContext()).execute();
			}
			break;
		case R.id.deteail_share:
			UMSocialService mController = UMServiceFactory.getUMSocialService(
					"com.dravitix.player.share", RequestType.SOCIAL);
			mController.setShareContent(videoInfo.getTitle() + ",http://m.videoapp.example/v/"
					+ movieId + "?from=android");
			mController.openShare(getActivity(), false);
			break;
		case R.id.ivPopUp:
			// Switches between voice mode, with the hold-to-record button, and text mode, with the
			// input and send button.
			vocieState = !vocieState;
			saveAudio.setVisibility(vocieState ? View.VISIBLE : View.GONE);
			wordInput.setVisibility(vocieState ? View.GONE : View.VISIBLE);
			sendButton.setVisibility(vocieState ? View.GONE : View.VISIBLE);
			chattingMode.setImageResource(vocieState ? R.drawable.chatting_msg_btn
					: R.drawable.chatting_voice_btn);
			if (vocieState) {
				imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
			}
			break;
		case R.id.btn_send:
			// Text comments are saved as type "1"; stopRecord saves voice comments as type "2".
			if (!notLogin() && !TextUtils.isEmpty(wordInput.getText().toString().trim())) {
				commentFragment.saveComment("1");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 当前剧集加入离线下载：number 从 1 起(离线列表打开时减 1 作为 offlineNumber)，OfflineService 定时取下载中的一条
	 */
	private void addDown() {
		// needPay also shows the pay layer when it blocks the download.
		if (playInfo == null || needPay()) {
			return;
		}
		String loginId = FileUtils.getUserInfo().getMemberid();
		// number is the 1-based episode position, e.g. 3 for the third episode; duplicates are
		// checked by movie, member and number.
		int number = indexOf(playInfo.getPlayurl()) + 1;
		if (sqliteManager.isInDownList(movieId, loginId, String.valueOf(number))) {
			CommontUtils.showToast(getContext(), R.string.add_down_have);
			return;
		}
		DownModel model = new DownModel();
		model.setMovieId(movieId);
		model.setLoginId(loginId);
		model.setNumber(number);
		model.setTitle(videoInfo.getTitle() + playInfo.getName());
		model.setCover(videoInfo.getCover());
		model.setPath(playInfo.getPlayurl());
		// The episode duration must be a plain integer string to be parsed into length.
		model.setLength(Integer.parseInt(playInfo.getDuration()));
		model.setType(DownModel.DOWNLOADING);
		model.setDate(System.currentTimeMillis());
		sqliteManager.saveDownInfo(model);
		// Starting an already running service only delivers another start request to it.
		startService(new Intent(getContext(), OfflineService.class));
		CommontUtils.showToast(getContext(), R.string.add_down);
	}

	private boolean notLogin() {
		// Member id "0" marks a guest: the login screen opens, and callers see true and stop.
		if ("0".equals(FileUtils.getUserInfo().getMemberid())) {
			CommontUtils.showToast(getContext(), "请先登录！");
			Intent login = new Intent(getContext(), NewLoginActivity.class);
			login.putExtra("from", "offline");
			startActivityForResult(login, LOGIN);
			return true;
		}
		return false;
	}

	private void startRecord() {
		saveAudio.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
		audioPopup.setVisibility(View.VISIBLE);
		// 文件以开始时间命名，评论页上传时按 startVoiceT 找回同一个文件
		commentFragment.startVoiceT = System.currentTimeMillis();
		commentFragment.create(FileUtils.getAudioPath() + commentFragment.startVoiceT + ".amr");
		commentFragment.flag = 2;
	}

	/**
	 * 松开：短于 1 秒或长于 60 秒只提示，否则作为语音评论(类型 "2")发出
	 */
	private void stopRecord() {
		saveAudio.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
		commentFragment.stop();
		commentFragment.flag = 1;
		commentFragment.endVoiceT = System.currentTimeMillis();
		// The length is in milliseconds; e.g. 2500 passes the checks, and second becomes 2 by
		// integer division.
		long time = commentFragment.endVoiceT - commentFragment.startVoiceT;
		String path = FileUtils.getAudioPath() + commentFragment.startVoiceT + ".amr";
		audioPopup.setVisibility(View.GONE);
		if (time < 1000) {
			CommontUtils.showToast(getContext(), R.string.too_short);
		} else if (time > 60 * 1000) {
			CommontUtils.showToast(getContext(), R.string.timeout);
		} else if (FileUtils.fileExists(path)) {
			commentFragment.second = time / 1000;
			commentFragment.saveComment("2");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 付费成功：去掉付费层，播放选中的剧集
		if (requestCode == PAY && resultCode == RESULT_OK) {
			// Clearing the state locally lets needPay pass on this screen without fetching the
			// details again.
			videoInfo.setPayState(0);
			payLayout.setVisibility(View.GONE);
			if (playInfo != null) {
				play(playInfo);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on resume, and cleared in onDestroy only if it is still this instance, so a newer
		// detail screen stays registered.
		current = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving comes before the pause, while the position is still current.
		saveHistory(false);
		pausePlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (current == this) {
			current = null;
		}
		// Pending progress updates are dropped before the player is released and set to null;
		// progressTask also checks for null.
		mHandler.removeCallbacksAndMessages(null);
		mMediaPlayer.release();
		mMediaPlayer = null;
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
	 * 影片详情：update_status 为 "0"(未更新)、请求失败或无网络时读本地缓存
	 */
	class GetDetailTask extends AsyncLoader<String, Object, VideoInfo> {
		public GetDetailTask(Context context) {
			super(context);
		}

		@Override
		protected VideoInfo doInBackground(String... params) {
			VideoInfo info = null;
			// With a network, the request sends the last saved time for this movie, and a parsed
			// result is cached together with the new time.
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "movie");
				map.put("c", "api");
				map.put("a", "movie_detail");
				map.put("moiveid", movieId);
				map.put("lasttime", sqliteManager.queryTime("moiveid" + movieId));
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				String jsonStr = HttpClients.request2String(Constants.HOMEURL, map, null, "get",
						false);
				Map<String, Object> dataMap = jsonParse.getVideoDetailInfo(true, jsonStr);
				info = (VideoInfo) dataMap.get(jsonParse.DATA);
				if (info != null) {
					sqliteManager.saveTime("moiveid" + movieId,
							String.valueOf(dataMap.get(jsonParse.TIME)));
					sqliteManager.saveVidoe(info);
				}
			}
			// With no network or no parsed data, the saved copy is used; if that is null too,
			// onPostExecute leaves the screen empty.
			if (info == null) {
				info = sqliteManager.getVidoe(movieId);
			}
			return info;
		}

		@Override
		protected void onPostExecute(VideoInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				showVideo(result);
			}
		}
	}

	class AddFavoriteTask extends AsyncLoader<String, Object, FavoriteInfo> {
		public AddFavoriteTask(Context context) {
			super(context, R.string.add_to_fairvate);
		}

		@Override
		protected FavoriteInfo doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("m", "member");
			param.put("c", "api");
			param.put("a", "favorite_action");
			param.put("contentid", movieId);
			param.put("type", "1");
			param.put("action", "add");
			param.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(getContext())));
			String jsonString = HttpClients.request2String(Constants.HOMEURL, param, null, "get",
					false);
			return jsonParse.getFavoriteInfo(jsonString);
		}

		@Override
		protected void onPostExecute(FavoriteInfo favoriteInfo) {
			super.onPostExecute(favoriteInfo);
			// The server message is shown either way; only result 200 is stored locally, under the
			// current member, so isFavorite finds it next time.
			CommontUtils.showToast(getContext(), favoriteInfo.getMessage());
			if (favoriteInfo.getResult() == 200) {
				favoriteInfo.setUserid(FileUtils.getUserInfo().getMemberid());
				sqliteManager.saveFavorite(favoriteInfo);
			}
		}
	}
}
