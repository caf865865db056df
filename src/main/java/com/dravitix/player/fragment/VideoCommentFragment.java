/*
 * Shows a movie's comments as a chat-style pull-to-refresh list, lets the user post text or
 * recorded voice comments, and plays voice comments when tapped. The list starts from the "video"
 * argument and grows through GetMoreTask pages, which are merged and sorted by createtime and then
 * id. saveComment appends a comment locally, stores it through sqliteManager, then uploads it with
 * UpdateComment. Taps go to playMusic, which plays a cached file or starts a DownloadTask whose
 * callbacks finish playback; position, playIndex and playInfo are shared by the click, download
 * and completion paths. Playback pauses or resumes the activity's video, and a proximity sensor
 * switches sound between speaker and earpiece.
 */
package com.dravitix.player.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravitix.player.R;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.adapter.ChatMsgAdapter;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.VideoInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.PostFile;
import com.dravitix.player.utils.SoundMeter;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, Downloader.DownLoaderCallBack,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AdapterView.OnItemLongClickListener {

	private View view;
	private PullToRefreshListView refreshView;
	public RelativeLayout inputBottom;
	private UserInfo userInfo;
	private boolean requestHeader = false;
	private ChatMsgAdapter chatMsgAdapter;
	private List<CommentInfo> commentInfos;
	private String movieId;
	/**
	 * startVoiceT is the stem of the recording's file name (startVoiceT + ".amr") and second is
	 * sent as its voice length; both are public so the hosting screen can set them.
	 */
	public long startVoiceT, endVoiceT, second;
	public RelativeLayout textSendLayout;
	private BaleMediaPlayer mMediaPlayer;
	private String playPath;
	private DownloadTask downloadTask;
	/**
	 * Index in commentInfos of the voice comment played last; a refresh that clears the list
	 * resets it to 0.
	 */
	private int playIndex; // 第几个语音
	private CommentInfo playInfo;
	/**
	 * Index into commentInfos of the tapped row, already shifted down by one for the list header.
	 */
	private int position;// 语音点击位置
	private ComparatorComment comparator = new ComparatorComment();
	private Sensor proximity;
	private AudioManager mAudioManager;
	private SensorManager sensorManager;
	private ImageView volume;
	private SoundMeter mSensor;
	/**
	 * Delay in milliseconds between amplitude polls while recording.
	 */
	private int POLL_INTERVAL = 300;
	public int flag = 1;
	private Handler mHandler = new Handler();
	/**
	 * Calls stop(), which also removes this task from the handler.
	 */
	public Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reposts itself every POLL_INTERVAL, so polling continues until stop() removes it.
	 */
	public Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_comment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a "video" argument, movieId and commentInfos stay null.
		VideoInfo videoInfo = getArguments().getParcelable("video");
		if (videoInfo != null) {
			movieId = videoInfo.getMovieid();
			commentInfos = videoInfo.getCommentList();
			// An empty list stands in for a missing one so the later add and size calls have a
			// list to work on.
			if (commentInfos == null) {
				commentInfos = new ArrayList<CommentInfo>();
			}
		}
		initViewEvent();
	}

	@Override
	protected void initView() {
		refreshView = (PullToRefreshListView) getActivity().findViewById(
				R.id.main_pull_refresh_view);
		refreshView.setMode(PullToRefreshBase.Mode.BOTH); // 设置刷新模式
		textSendLayout = (RelativeLayout) getActivity().findViewById(
				R.id.btn_bottom);
		inputBottom = (RelativeLayout) getActivity()
				.findViewById(R.id.bottom);
	}

	@Override
	protected void initData() {
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mAudioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		mSensor = new SoundMeter();
		chatMsgAdapter = new ChatMsgAdapter(getActivity());
		refreshView.setAdapter(chatMsgAdapter);
		// Without a "video" argument commentInfos is null and the adapter starts empty.
		if (commentInfos != null) {
			chatMsgAdapter.setValue(commentInfos);
			chatMsgAdapter.notifyDataSetChanged();
			// Scrolls to the newest comment only when there are at least two; a single comment is
			// already in view.
			if (commentInfos.size() > 1) {
				refreshView.getRefreshableView().setSelection(commentInfos.size() - 1);
			}
		}
	}

	@Override
	protected void setEvent() {
		refreshView.setOnItemClickListener(this);
		refreshView.getRefreshableView().setOnItemLongClickListener(this);
		// Both directions request type "5". Pull-down sets requestHeader false, which fetches the
		// page after the loaded comments; pull-up sets it true, which refetches from offset 0 and
		// replaces the list.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestHeader = false;
				new GetMoreTask(getActivity()).execute("5");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestHeader = true;
				new GetMoreTask(getActivity()).execute("5");
			}
		});
	}

	/**
	 * Starts recording to path and begins the amplitude polling loop.
	 */
	public void create(String path) {
		mSensor.create(path);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	public void stop() {
		// Both tasks are removed before the meter stops, so no poll reads a stopped meter; the
		// icon then goes back to its lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		((MovieDetailActivity) getActivity()).volume
				.setImageResource(R.drawable.amp1);
	}

	/**
	 * Truncates the amplitude to an int and maps each pair of values to one of seven icons. For
	 * example, 4.8 becomes 4 and shows amp3; 12 or more, and any negative value, falls to the
	 * default amp7.
	 */
	public void updateDisplay(double signalEMA) {
		volume = ((MovieDetailActivity) getActivity()).volume;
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

	/**
	 * Type "1" takes its text from the activity's input field. Any other type is stored as a voice
	 * comment pointing at the recording file.
	 */
	public void saveComment(String type) {
		userInfo = FileUtils.getUserInfo();
		CommentInfo commentInfo = new CommentInfo();
		if ("1".equals(type)) {
			commentInfo.setContent(((MovieDetailActivity) getActivity()).wordInput
					.getText().toString().trim());
		} else {
			commentInfo.setVoiceurl(FileUtils.getAudioPath() + startVoiceT
					+ ".amr");
			// Records the file name against its full path, so playMusic finds the file by name and
			// does not download it.
			sqliteManager.saveLocalPath(startVoiceT + ".amr",
					FileUtils.getAudioPath() + startVoiceT + ".amr");
		}
		commentInfo.setUserid(userInfo.getMemberid());
		commentInfo.setContentid(movieId);
		// Seconds since the epoch, kept as a string; the comparator sorts on this value.
		commentInfo.setCreatetime(String.valueOf(System.currentTimeMillis() / 1000));
		commentInfo.setType(type);
		commentInfo.setVoicetime(second + "");
		commentInfo.setAvatarurl(userInfo.getHeadface());
		commentInfo.setUsername(userInfo.getNick());
		commentInfo.setStatus("1");
		commentInfo.setIdentity(2);
		// A random id from 0 to 1999 used only locally, where it breaks ties between comments with
		// equal createtime.
		commentInfo.setId(String.valueOf((int) (Math.random() * 2000)));
		// Relies on commentInfos being non-null, which holds only when a "video" argument was
		// given.
		commentInfos.add(commentInfo);
		sqliteManager.saveComment(commentInfo);
		chatMsgAdapter.notifyDataSetChanged();
		if (commentInfos.size() > 0) {
			refreshView.getRefreshableView().setSelection(commentInfos.size() - 1);
		}
		// UpdateComment reads the input field again when it runs, and clears it only after a 200
		// result.
		new UpdateComment(getActivity(), R.string.update_message)
				.execute(type);
	}

	/**
	 * 加载更多的异步请求类
	 */
	class GetMoreTask extends AsyncLoader<String, Object, List<CommentInfo>> {
		/**
		 * Loads pages without a progress dialog, since the pull-to-refresh header already shows
		 * progress.
		 */
		public GetMoreTask(Context context) {
			super(context);
			setProgressOpen(false);
		}

		@Override
		protected List<CommentInfo> doInBackground(String... params) {
			List<CommentInfo> resultList = null;
			// With no network the task returns null, and onPostExecute then only ends the refresh
			// animation.
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "comment");
				map.put("c", "api");
				map.put("a", "commentlist");
				map.put("contentid", movieId);
				map.put("order", "1");
				// Paging offset: a full refresh starts at 0; otherwise it starts at the current
				// count. For example, 20 loaded comments give start=20 with limit Constants.LIMIT.
				if (requestHeader) {
					map.put("start", "0");
				} else {
					map.put("start", String.valueOf(commentInfos.size()));
				}
				map.put("limit", String.valueOf(Constants.LIMIT));
				map.put("type", params[0]);
				// Sends the value from CommontUtils.getSign, passed through XXTEA.encrypt64, as
				// the _secdata parameter.
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(getActivity())));
				String result = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);
				resultList = jsonParse.getCommentList(result);
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(List<CommentInfo> result) {
			super.onPostExecute(result);
			// Ends the refresh animation even on a null result, so the header never stays stuck.
			refreshView.onRefreshComplete();
			if (result != null) {
				if (requestHeader) {
					playIndex = 0;
					if (commentInfos != null) {
						// Clears the list in place so the adapter keeps the same list reference.
						commentInfos.clear();
						chatMsgAdapter.setValue(commentInfos);
						chatMsgAdapter.notifyDataSetChanged();
					} else {
						commentInfos = new ArrayList<CommentInfo>();
					}
				}
				if (result.size() > 0) {
					commentInfos.addAll(result);
					// The sort orders the merged list by createtime, then id, so new rows land in
					// time order whatever page they came from.
					Collections.sort(commentInfos, comparator);
					chatMsgAdapter.notifyDataSetChanged();
					// After a full refresh the list jumps to the newest comment at the bottom;
					// after loading more it jumps to row 0.
					if (commentInfos.size() > 1) {
						if (requestHeader) {
							refreshView.getRefreshableView().setSelection(commentInfos.size() - 1);
						} else {
							refreshView.getRefreshableView().setSelection(0);
						}
					}
				}
				requestHeader = false;
			}
		}
	}

	class UpdateComment extends AsyncLoader<String, Object, String> {
		private String type;

		public UpdateComment(Context context, int messageId) {
			super(context, messageId);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!networkInfo)
				return result;
			// Kept in a field because the type decides below whether a file is attached.
			type = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "comment");
			map.put("c", "api");
			map.put("a", "publisher");
			map.put("userid", userInfo.getMemberid());
			map.put("username", userInfo.getNick());
			map.put("avatarurl", userInfo.getHeadface());
			map.put("contentid", movieId);
			map.put("type", type);
			String content = ((MovieDetailActivity) getActivity()).wordInput
					.getText().toString().trim();
			map.put("content", content);
			map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
			Map<String, File> fileMap = new HashMap<String, File>();
			// Only types "2" and "11" attach the .amr file as "voiceurl" and send voicetime; other
			// types send just the text content.
			if (type.equals("2") || type.equals("11")) {
				File file = new File(FileUtils.getAudioPath() + startVoiceT
						+ ".amr");
				fileMap.put("voiceurl", file);
				map.put("voicetime", second + "");
			}
			// Posts the form fields and any file together to Constants.HOMEURL.
			result = PostFile.post(Constants.HOMEURL, map, fileMap);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					CommontUtils
							.showToast(getActivity(), object.optString("msg"));
					// A missing "result" defaults to 500, so only an explicit 200 clears the input
					// and hides the keyboard; the "msg" toast is shown in every case.
					int code = object.optInt("result", 500);
					if (code == 200) {
						MovieDetailActivity mMovieDetailActivity = (MovieDetailActivity) getActivity();
						mMovieDetailActivity.wordInput.setText("");
						mMovieDetailActivity.wordInput.setHint("");
						mMovieDetailActivity.imm
								.hideSoftInputFromWindow(
										mMovieDetailActivity.wordInput
												.getWindowToken(), 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Created on first tap, and again after resetMedia has released and nulled the player.
		if (mMediaPlayer == null) {
			mMediaPlayer = new BaleMediaPlayer();
			mMediaPlayer.setOnErrorListener(this);
		}
		this.position = position -1;// listview实际上拥有一个holder，所以要减去1
		playInfo = commentInfos.get(this.position);
		String type = playInfo.getType();
		// Only types "2", "4" and "11" are playable; taps on other rows do nothing.
		if (type.equals("2") || type.equals("4") || type.equals("11")) {
			// A tap on the same item toggles it: playing pauses and restarts the video, paused
			// resumes and stops the video, and a finished clip replays. While preparing is set,
			// taps are ignored. On the first tap playIndex is 0, so tapping row 0 takes this
			// branch and replays.
			if (playIndex == this.position) {
				if (!mMediaPlayer.preparing) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mMediaPlayer.isPause = true;
						playInfo.setShow(false);
						commentInfos.set(this.position, playInfo);
						chatMsgAdapter.setValue(commentInfos);
						chatMsgAdapter.notifyDataSetChanged();
						MovieDetailActivity.startPlayer();// 开启电视视频
					} else if (mMediaPlayer.isPause) {
						mMediaPlayer.start();
						playInfo.setShow(true);
						commentInfos.set(this.position, playInfo);
						chatMsgAdapter.setValue(commentInfos);
						chatMsgAdapter.notifyDataSetChanged();
						MovieDetailActivity.stopPlayer();// 停止电视视频
					} else {
						playMusic(playInfo.getVoiceurl());
					}
				}
			} else {
				// Clears the animation flag on the previous item before the new clip starts;
				// playMusic moves playIndex only once playback begins.
				CommentInfo lastInfo = commentInfos.get(playIndex);
				lastInfo.setShow(false);
				commentInfos.set(playIndex, lastInfo);
				playMusic(playInfo.getVoiceurl());
			}
		}
	}

	private void playMusic(String url) {
		try {
			this.playPath = url;
			// Uses the last path segment as the cache key, e.g. ".../voice/123.amr" gives
			// "123.amr", matching the key written by saveComment.
			String splitNmae = url.split("/")[url.split("/").length - 1];
			String localPath = sqliteManager.getLocalPath(splitNmae);
			if (TextUtils.isEmpty(localPath)) {
				// preparing blocks further taps until downSuccess, downFail or onError clears it.
				mMediaPlayer.preparing = true;
				downloadTask = new DownloadTask(getActivity(), this);// 去服务器下载
				downloadTask.execute(splitNmae, url);
			} else {
				// A stored path whose file is gone is downloaded again, just like an unknown one.
				if (FileUtils.check(localPath)) { // 本地存在
					MovieDetailActivity.stopPlayer();
					playInfo.setShow(true);// 语音动画显示
					// reset() returns the reused player to its idle state so setDataSource is
					// allowed; prepare() blocks until the file is ready.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(localPath);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer.setOnCompletionListener(this);
					// playIndex changes only after start() succeeds, so a failed start leaves the
					// earlier selection in place.
					playIndex = this.position;
					commentInfos.set(this.position, playInfo);
					chatMsgAdapter.setValue(commentInfos);
					chatMsgAdapter.notifyDataSetChanged();
				} else {
					mMediaPlayer.preparing = true;
					downloadTask = new DownloadTask(getActivity(), this);// 去服务器下载
					downloadTask.execute(splitNmae, url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the busy flag and the animation so the next tap can retry.
			if (mMediaPlayer != null) {
				mMediaPlayer.preparing = false;
			}
			if (playInfo != null) {
				playInfo.setShow(false);
				commentInfos.set(this.position, playInfo);
				chatMsgAdapter.setValue(commentInfos);
				chatMsgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void downSuccess(int requestCode, String localFile) {
		try {
			playIndex = position;
			playInfo.setShow(true);
			this.commentInfos.set(position, playInfo);
			this.chatMsgAdapter.setValue(commentInfos);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MovieDetailActivity.stopPlayer();
					chatMsgAdapter.notifyDataSetChanged();
				}
			});
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(localFile);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.preparing = false;
			mMediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer.preparing = false;
			playInfo.setShow(false);
			commentInfos.set(position, playInfo);
			chatMsgAdapter.setValue(commentInfos);
			chatMsgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mMediaPlayer.isPause = false;
		mMediaPlayer.preparing = false;
		playInfo.setShow(false);
		// The list may have shrunk during playback after a refresh, so the index is checked before
		// writing back.
		if (position < commentInfos.size()) {// 逃过异常
			commentInfos.set(position, playInfo);
			chatMsgAdapter.setValue(commentInfos);
			chatMsgAdapter.notifyDataSetChanged();
		}
		mMediaPlayer.stop();
		MovieDetailActivity.startPlayer();// 开启电视视频
	}

	@Override
	public void downFail() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mMediaPlayer != null) {
						mMediaPlayer.preparing = false;
					}
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(playInfo.getVoiceurl());
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer.setOnCompletionListener(VideoCommentFragment.this);
					playIndex = position;
					playInfo.setShow(true);
					commentInfos.set(position, playInfo);
					chatMsgAdapter.setValue(commentInfos);
					chatMsgAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void downStart() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops only if playing, then releases; the null lets onItemClick build a new player if
		// one is needed again.
		if (mMediaPlayer != null) {
			mMediaPlayer.preparing = false;
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Clears the busy flag, then releases and nulls the player so the next tap starts fresh.
		if (mMediaPlayer != null) {
			mMediaPlayer.preparing = false;
		}
		resetMedia();
		return false;
	}
	
	private void resetMedia() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The proximity listener is registered only while the fragment is resumed.
		sensorManager.unregisterListener(sensorEventListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(sensorEventListener, proximity,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float f_proximiny = event.values[0];// 获取从红外传感器返回的值
			// A reading equal to the sensor's maximum range means nothing is near, so sound goes
			// back to the speaker in normal mode.
			if (f_proximiny == proximity.getMaximumRange()) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(true);// 通过扬声器，免提
			} else {
				// Something is near: stop playback, route sound to the earpiece at full call
				// volume in in-call mode, and replay the last clip from the start.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mAudioManager.setSpeakerphoneOn(false);
				int mCurrentMusicVolume = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						mCurrentMusicVolume, 0);
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				playMusic(playPath);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Sorts ascending by createtime and then by id, both compared as strings; e.g. "1700000005"
	 * sorts before "1700000010".
	 */
	class ComparatorComment implements Comparator<CommentInfo> {
		@Override
		public int compare(CommentInfo lhs, CommentInfo rhs) {
			int flag = lhs.getCreatetime().compareTo(rhs.getCreatetime());
			if (flag == 0) {
				flag = lhs.getId().compareTo(rhs.getId());
			}
			return flag;
		}
	}
}
