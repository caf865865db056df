/*
 * Shows one member's timeline entries in a pull-to-refresh list, loaded from the server one page
 * at a time. The viewer can play an entry's audio, delete an entry, or post a text or voice
 * comment on it. GetDynamicTask appends each page to footModels, and every change to that list is
 * passed to DynamicAdapter and followed by a refresh. A long press stores writeIndex and model;
 * the popup menu then runs DelTasK or shows the comment bar, whose send button or voice gesture
 * starts UpdateComment. In voice mode, onTouchEvent records through SoundMeter and polls its
 * amplitude every POLL_INTERVAL ms to choose a volume image.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.DynamicAdapter;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.FootModel;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.PostFile;
import com.dravitix.player.utils.SoundMeter;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.ActionItem;
import com.dravitix.player.widget.QuickAction;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserDynamicActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,
MediaPlayer.OnErrorListener,Downloader.DownLoaderCallBack,MediaPlayer.OnCompletionListener{
	
	private PullToRefreshListView listView;
	private TextView noData;
	private DynamicAdapter markAdapter;
	/**
	 * Backing list for the adapter. It stays null until GetDynamicTask runs with a network, and
	 * that task creates it on its background thread. Row positions from the list view are one
	 * higher than indices here because of the refresh header.
	 */
	private List<FootModel> footModels;
	/**
	 * One player is reused for every audio entry. Its preparing flag stays true while a download
	 * is pending, and isPause marks a paused item that a tap should resume.
	 */
	private BaleMediaPlayer mMediaPlayer = new BaleMediaPlayer();
	/**
	 * The entry that taps, long presses, playback callbacks, delete and comment posting all act
	 * on; each of these may reassign it.
	 */
	public FootModel model;
	private int position;
	private DownloadTask downloadTask;
	/**
	 * Index of the row that last started playing. It starts at 0, so a first tap on row 0 takes
	 * the same-row branch, finds nothing playing or paused, and calls playMusic.
	 */
	private int playIndex;
	private ImageView changeImage;
	private Button sendMsg;
	private View chatView;
	/**
	 * Index of the entry chosen by a long press; UpdateComment and addCommentInfo write the new
	 * comment to this slot.
	 */
	public int writeIndex;
	private QuickAction quickAction;
	/**
	 * Menu ids given to the ActionItems and matched in actionItemClickListener.
	 */
	private final int DELACTION = 1;
	private final int REBACKACTION = 2;
	private EditText inputText;
	private String inputString;
	private UserInfo userInfo;
	private String userId;
	private String nick;
	private Handler mHandler = new Handler();
	/**
	 * True in text mode; false switches to voice mode, where onTouchEvent runs the recording
	 * gestures.
	 */
	private boolean isText = true;
	private TextView radioBtn;
	private RelativeLayout chatBottom;
	private LinearLayout videoWindow;
	/**
	 * 1 while idle, 2 while a recording is running. A press starts recording only at 1 and a
	 * release finishes it only at 2, so a second press cannot start another recording over the
	 * first.
	 */
	private int flag = 1;
	private LinearLayout audioPopup;
	private long startVoiceT, endVoiceT; // 录制声音音频的起始和结束时间
	private ImageView audioCacel;
	private ImageView audioCacelLarger;
	private ImageView volume;
	private SoundMeter mSensor; // 声波测试
	private int POLL_INTERVAL = 300;

	private boolean requestHeader = false; // 为 true 时从头重新加载列表
	/**
	 * Length of the last recording in milliseconds, taken from endVoiceT minus startVoiceT.
	 */
	private long second;
	private LinearLayout proLayout; // 录音准备进度条
	private LinearLayout audioLayout; // 录音布局
	private LinearLayout shortLayout; // 时间过短
	/**
	 * Set while the too-short hint is showing, so the delayed runnable from the press does not
	 * swap the recording layout back in.
	 */
	private boolean isShosrt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_dynamic);
		initViewEvent();
	}
	
	private void initAudioView() {
		chatView = findViewById(R.id.dynamic_bottom);
		changeImage = (ImageView) findViewById(R.id.ivPopUp);
		sendMsg = (Button) findViewById(R.id.btn_send);
		inputText = (EditText) findViewById(R.id.et_sendmessage);
		radioBtn = (TextView)findViewById(R.id.btn_rcd);
		chatBottom = (RelativeLayout)findViewById(R.id.btn_bottom);
		videoWindow = (LinearLayout)findViewById(R.id.del_re);
		audioPopup = (LinearLayout) findViewById(R.id.rcChat_popup);
		proLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		audioLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		shortLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		audioCacel = (ImageView)findViewById(R.id.img1);
		audioCacelLarger = (ImageView)findViewById(R.id.sc_img1);
		volume = (ImageView) findViewById(R.id.volume);
		// The text/voice toggle starts hidden, so the comment bar opens in text mode with isText
		// true.
		changeImage.setVisibility(View.GONE);
	}
	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		listView = (PullToRefreshListView)findViewById(R.id.user_dynamic_listview);
		noData = (TextView)findViewById(R.id.user_dynamic_no_data);
		noData.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		initAudioView();
	}

	@Override
	protected void initData() {
		mSensor = new SoundMeter();
		userInfo = FileUtils.getUserInfo();
		markAdapter = new DynamicAdapter(getContext());
		listView.setAdapter(markAdapter);
		userId = getIntent().getStringExtra("userId");
		nick= getIntent().getStringExtra("nick");
		quickAction = new QuickAction(getContext());
		// Only the member's own timeline gets the camera button that opens SendDynamicActivity. A
		// null userId fails equals and is treated as someone else's timeline.
		if(userInfo.getMemberid().equals(userId)){
			title.setText("我的动态");
			right.setVisibility(View.VISIBLE);
			right.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.xiangji ));
		}else{
			title.setText(nick + "的动态");
			right.setVisibility(View.INVISIBLE);
		}
		quickAction.addActionItem(new ActionItem(DELACTION, "删除"));
		quickAction.addActionItem(new ActionItem(REBACKACTION, "评论"));
		quickAction.setOnActionItemClickListener(actionItemClickListener);
		// First page: footModels is still null, so the task creates it and requests start 0.
		new GetDynamicTask(getContext()).execute(userId);
		
	}
	/**
	 * Fades the comment bar in over 500 ms, from fully transparent to opaque.
	 */
	public void showInput() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);
		chatView.startAnimation(animationSet);
		chatView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setEvent() {
		changeImage.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// requestHeader is false here, so the next page is appended: with 20 entries
				// loaded, the request carries start=20.
				new GetDynamicTask(getContext()).execute(userId);
			}
		});
		radioBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the view's own handling; the press and
				// release gestures are read in onTouchEvent.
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
		case R.id.main_serarc_button:
			Intent intent = new Intent(getContext(),SendDynamicActivity.class);
			// onActivityResult reloads on any request or result code, so the code 19 is not
			// checked.
			startActivityForResult(intent, 19);
			break;
		case R.id.main_serarc_back:
			finish();
			break;
			
		case R.id.ivPopUp:
			// Swaps between the text bar and the hold-to-record button and keeps isText in step
			// with what is shown.
			if(isText){
				changeImage.setImageResource(R.drawable.chatting_voice_btn);
				chatBottom.setVisibility(View.GONE);
				radioBtn.setVisibility(View.VISIBLE);
				isText = false;
			}else{
				chatBottom.setVisibility(View.VISIBLE);
				radioBtn.setVisibility(View.GONE);
				changeImage.setImageResource(R.drawable.chatting_msg_btn);
				isText = true;
			}
			break;
		case R.id.btn_send:
			if(isText){
				inputString = inputText.getText().toString().trim();
				if(! TextUtils.isEmpty(inputString)){
					// "10" marks a text comment; the voice path sends "11", which also attaches
					// the recorded file.
					new UpdateComment(getContext()).execute("10");
				}
			}

			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With requestHeader set, GetDynamicTask replaces footModels with a new list and asks for
		// start 0, so the whole timeline is rebuilt.
		requestHeader = true;
		new GetDynamicTask(getContext()).execute(userId);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// 列表第一项是下拉刷新的头部
		writeIndex = position - 1;
		model = footModels.get(writeIndex);
		// Consumed, so no item click (which would play a voice item) follows the long press.
		quickAction.show(view);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new BaleMediaPlayer();
			mMediaPlayer.setOnErrorListener(this);
		}
		// Subtracts the refresh header row: a tap on list row 3 reads entry 2.
		position = index - 1;
		model = footModels.get(position);
		int type = model.getTimeline_type();
		// Only entries whose timeline type is 2 or 5 react to a tap; their timeline value is
		// handed to playMusic as the audio path.
		if (type == 2 || type == 5) {
			// A tap on the row that last played toggles between pause and resume, or restarts it
			// once it has completed. While a download is pending (preparing), the tap is ignored.
			if (playIndex == position) {
				if (!mMediaPlayer.preparing) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mMediaPlayer.isPause = true;
						model.setShow(false);
						footModels.set(position, model);
						markAdapter.setValue(footModels);
						markAdapter.notifyDataSetChanged();
					} else if (mMediaPlayer.isPause) {
						mMediaPlayer.start();
						model.setShow(true);
						footModels.set(position, model);
						markAdapter.setValue(footModels);
						markAdapter.notifyDataSetChanged();
					} else {
						playMusic(model.getTimeline_value());
					}
				}
			} else {
				// Before another item starts playing, the show flag of the item that was playing
				// is cleared, so only one row shows the playing state. The list may have shrunk
				// since, through a delete or a reload.
				if (playIndex < footModels.size()) {
					FootModel last = footModels.get(playIndex);
					last.setShow(false);
					footModels.set(playIndex, last);
				}
				playMusic(model.getTimeline_value());
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	private void playMusic(String name) {
		try {
			// The cache key is the last path segment: "x/y/abc.amr" gives "abc.amr". The same key
			// is passed to DownloadTask with the full value.
			String key = name.split("/")[name.split("/").length - 1];
			String local = sqliteManager.getLocalPath(key);
			// A known local path is played only if FileUtils.check accepts the file. Otherwise the
			// file is downloaded again, and preparing stays true until downSuccess or downFail.
			if (!TextUtils.isEmpty(local)) {
				if (FileUtils.check(local)) {
					play(local);
					markAdapter.notifyDataSetChanged();
				} else {
					mMediaPlayer.preparing = true;
					downloadTask = new DownloadTask(getContext(), this);
					downloadTask.execute(key, name);
				}
			} else {
				mMediaPlayer.preparing = true;
				downloadTask = new DownloadTask(getActivity(), this);
				downloadTask.execute(key, name);
			}
		} catch (Exception e) {
			// On any failure, preparing is cleared and the row's playing state is removed so the
			// list does not show a stuck item.
			e.printStackTrace();
			CommontUtils.showToast(getActivity(), "语音加载失败！");
			mMediaPlayer.preparing = false;
			model.setShow(false);
			footModels.set(position, model);
			markAdapter.setValue(footModels);
			markAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void downSuccess(int index, String localfile) {
		try {
			play(localfile);
			// The adapter refresh is posted through mHandler, which was created on the thread that
			// built the activity, so the list is touched on that thread whichever thread calls
			// this callback.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					markAdapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			CommontUtils.showToast(getActivity(), "语音加载失败！");
			mMediaPlayer.preparing = false;
			model.setShow(false);
			footModels.set(position, model);
			markAdapter.setValue(footModels);
			markAdapter.notifyDataSetChanged();
		}
	}

	private void play(String localfile) throws Exception {
		// reset returns the reused player to its idle state so a new data source can be set after
		// an earlier play, pause or completion. prepare blocks until the file is ready.
		mMediaPlayer.reset();
		mMediaPlayer.setDataSource(localfile);
		mMediaPlayer.prepare();
		mMediaPlayer.start();
		mMediaPlayer.preparing = false;
		mMediaPlayer.setOnCompletionListener(this);
		// Records which row is playing and marks it shown. Callers refresh the adapter themselves,
		// and any exception goes back to them.
		playIndex = position;
		model.setShow(true);
		footModels.set(position, model);
		markAdapter.setValue(footModels);
	}

	@Override
	public void downFail() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Clears preparing, then tries to play the entry's timeline value directly; a
				// failure here is only printed.
				try {
					if(mMediaPlayer != null){
						mMediaPlayer.preparing = false;
					}
					play(model.getTimeline_value());
					markAdapter.notifyDataSetChanged();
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
	public void onCompletion(MediaPlayer mp) {
		// With both isPause and preparing cleared, the next tap on this row falls through to
		// playMusic and starts again from the beginning.
		mMediaPlayer.isPause = false;
		mMediaPlayer.preparing = false;
		model.setShow(false);
		// The list may have shrunk since playback began, through a delete or a reload. The guard
		// avoids reading past its end.
		if (playIndex < footModels.size()) {
			// The row that played; model and position follow later taps and long presses.
			footModels.get(playIndex).setShow(false);
			markAdapter.setValue(footModels);
			markAdapter.notifyDataSetChanged();
		}
		// Runs after the flags and list are updated, leaving the player stopped until play resets
		// it.
		mMediaPlayer.stop();
	}

	@Override
	public void finish() {
		// Stops audio that is still playing so it does not continue after the screen closes.
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
		}
		super.finish();
	}
	
	private QuickAction.OnActionItemClickListener actionItemClickListener = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// pos is not used; the target entry is the one the long press stored in model.
			switch (actionId) {
			case DELACTION:
				new DelTasK(UserDynamicActivity.this.getContext()).execute();
				break;
			case REBACKACTION:
				showInput();
				break;
			}
		}
	};
	
	class DelTasK extends AsyncLoader<String, Object, ResultInfo>{
		
		public DelTasK(Context context) {
			super(context, R.string.update_message);
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			// Delete request for the entry in model, sent as a GET; the _secdata value is
			// XXTEA.encrypt64 of CommontUtils.getSign().
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "member");
			map.put("c", "api");
			map.put("a","dynamic_delete");
			map.put("id", model.getId());
			map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
			String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
			return jsonParse.getResult(json);
		}
		
		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if(result != null){
				// The server message is shown whatever the code. Only 200 removes the entry from
				// the list.
				CommontUtils.showToast(getContext(), result.getMsg());
				if(result.getCode() == 200){
					footModels.remove(model);
					markAdapter.setValue(footModels);
					markAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

    class GetDynamicTask extends AsyncLoader<String, Object, List<FootModel>>{

		public GetDynamicTask(Context context) {
			super(context);
		}
		
		@Override
		protected List<FootModel> doInBackground(String... params) {
			List<FootModel> list = null;
			// networkInfo comes from the base class; without a network, null is returned and
			// onPostExecute treats the page as empty.
			if(networkInfo){
				Map<String, String> map = new HashMap<String, String>();
				if (!TextUtils.isEmpty(params[0])){
					map.put("memberid", params[0]);
				}
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "dynamic_lists");
				// A new list on first load or on a reset means start counts from zero. Otherwise
				// start is the number already loaded, so pages follow each other: after 40
				// entries, start=40 and limit=Constants.LIMIT.
				if (footModels == null||requestHeader) {
					footModels = new ArrayList<FootModel>();
				}
				map.put("start", footModels.size() + "");
				map.put("limit", Constants.LIMIT + "");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				String json = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);
				list = jsonParse.getDynamicList(json);
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<FootModel> result) {
			super.onPostExecute(result);
			listView.onRefreshComplete();
			// Cleared after every load, so only the load started by onActivityResult resets the
			// list.
			requestHeader = false;
			// An empty or null page leaves the current list and adapter as they were.
			if(result!= null &&result.size()>0){
				footModels.addAll(result);
				markAdapter.setValue(footModels);
				markAdapter.notifyDataSetChanged();
			}
			// With nothing loaded (the list is not even created without a network), the list is
			// hidden and the no-data text is shown, until a reload brings items.
			if(footModels == null || footModels.size() == 0){
				if(userInfo.getMemberid().equals(userId)){
					noData.setText("快去发表动态吧！");
				}
				noData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
    class UpdateComment extends AsyncLoader<String, Object, String>{
    	private String type;
		public UpdateComment(Context context) {
			super(context, R.string.update_message);
			// The comment goes to the entry chosen for it, even if a tap on the list has since
			// moved model to another row.
			model = footModels.get(writeIndex);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if(networkInfo){
				// "10" posts a text comment; "11" also sends the voice file as voiceurl.
				type = params[0];
				Map<String,String> map = new HashMap<String,String>();
				map.put("m", "comment");
				map.put("c", "api");
				map.put("a", "publisher");
				map.put("userid", userInfo.getMemberid());
				map.put("username", userInfo.getNick());
				map.put("avatarurl", userInfo.getHeadface());
				map.put("contentid", model.getId());
				map.put("type", type);
				map.put("content", inputString);
				map.put("voicetime", "");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				map.put("commentid", model.getId());
				map.put("fromid", userInfo.getMemberid());
				List<CommentInfo> list = model.getCommentInfos();
				// toid is sent only when the entry already has comments, matching the reply target
				// that addCommentInfo sets locally.
				if(list != null && list.size()>0){
					map.put("toid", model.getMemberid());
				}
				Map<String,File> files = new HashMap<String,File>();
				if(type.equals("11")){
					// The file name is built from startVoiceT, the same name onTouchEvent recorded
					// to, so it must be read before another recording starts.
					files.put("voiceurl", new File(FileUtils.getAudioPath()+startVoiceT+".amr"));
				}
				result= PostFile.post(Constants.HOMEURL, map, files);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					CommontUtils.showToast(getActivity(), json.optString("msg"));
					// A missing result field defaults to 500 and counts as failure. Only a 200
					// adds the comment locally, clears the input and hides the bar.
					if(json.optInt("result", 500) == 200){
						addCommentInfo();
						inputText.setText("");
						chatView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
    }
    
    /**
     * Mirrors the posted comment into the entry at writeIndex so it shows without a reload.
     */
    private void addCommentInfo(){
    	CommentInfo commentInfo = new CommentInfo();
    	commentInfo.setFromId(userInfo.getMemberid());
    	commentInfo.setFromNick(userInfo.getNick());
    	List<CommentInfo> list = model.getCommentInfos();
    	// The first comment on an entry gets a fresh list and no reply target. Later ones are
    	// addressed to the entry's member, with the timeline owner's nick as the target name.
    	if(list == null || list.size() == 0){
    		list = new ArrayList<CommentInfo>();
    	}else{
    		commentInfo.setToId(model.getMemberid());
    		commentInfo.setToNick(nick);
    	}
    	commentInfo.setContent(inputString);
    	// Appends at the end: an entry with 2 comments gets this as the third.
    	list.add(list.size(), commentInfo);
    	model.setCommentInfos(list);
    	footModels.set(writeIndex, model);
		markAdapter.setValue(footModels);
		markAdapter.notifyDataSetChanged();
    }
  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recording gestures apply only in voice mode; in text mode, touches go straight to the
		// default handling.
		if(!isText){
			System.out.println("1");
			int[] location = new int[2];
			radioBtn.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			videoWindow.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				System.out.println("2");
				// The press counts as on the record button when it lies below and to the right of
				// the button's top-left corner in window coordinates.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
	                System.out.println("3");
					radioBtn.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					audioPopup.setVisibility(View.VISIBLE);
					proLayout.setVisibility(View.VISIBLE);
					audioLayout.setVisibility(View.GONE);
					shortLayout.setVisibility(View.GONE);
					// After 300 ms, the loading hint gives way to the recording hint, unless the
					// too-short hint has appeared in between.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								proLayout.setVisibility(View.GONE);
								audioLayout.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					audioCacel.setVisibility(View.VISIBLE);
					videoWindow.setVisibility(View.GONE);
					// The start time names the output file and is later used to measure the length
					// and to find the file to upload or delete.
					startVoiceT = System.currentTimeMillis();
					create(FileUtils.getAudioPath() + startVoiceT + ".amr");
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				System.out.println("4");
				radioBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// Releasing inside the cancel area stops recording and deletes the file, so
				// nothing is sent.
				if (event.getY() >=del_Y && event.getY() <= del_Y + videoWindow.getHeight()
						&& event.getX() >= del_x&& event.getX() <= del_x+ videoWindow.getWidth()) {
					audioPopup.setVisibility(View.GONE);
					audioCacel.setVisibility(View.VISIBLE);
					videoWindow.setVisibility(View.GONE);
					stop();
					flag = 1;
					FileUtils.delFile(FileUtils.getAudioPath() + startVoiceT + ".amr");
				} else {
					audioLayout.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// For example, a press at 1000 ms and a release at 1800 ms give 800, under
					// 1000, so the too-short hint shows for 500 ms and nothing is sent.
					second = (int) ((endVoiceT - startVoiceT));
					if (second < 1000) {
						isShosrt = true;
						proLayout.setVisibility(View.GONE);
						audioLayout.setVisibility(View.GONE);
						shortLayout.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								shortLayout.setVisibility(View.GONE);
								audioPopup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}
					// Recordings over 60000 ms are not uploaded; a timeout toast shows after 500
					// ms.
					if (second > 60000) {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								CommontUtils.showToast(getBaseContext(), R.string.timeout);
								shortLayout.setVisibility(View.GONE);
								proLayout.setVisibility(View.GONE);
								audioLayout.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}
					audioPopup.setVisibility(View.GONE);
					// Uploads only if the recorder actually produced the file.
					boolean exist = FileUtils.fileExists(FileUtils.getAudioPath() + startVoiceT + ".amr");
					if (exist) {
						new UpdateComment(getContext()).execute("11");
					} 
				}
			}
			// 手指移到录音按钮上方时显示取消区域
			if(event.getY() < btn_rc_Y){
				System.out.println("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				audioCacel.setVisibility(View.GONE);
				videoWindow.setVisibility(View.VISIBLE);
				videoWindow.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				// Inside the cancel area, the background switches to its focused state and the
				// large cancel icon is animated.
				if (event.getY() >= del_Y && event.getY() <= del_Y + videoWindow.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + videoWindow.getWidth()) {
					videoWindow.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					audioCacelLarger.startAnimation(mLitteAnimation);
					audioCacelLarger.startAnimation(mBigAnimation);
				}
			}else{
				audioCacel.setVisibility(View.VISIBLE);
				videoWindow.setVisibility(View.GONE);
				videoWindow.setBackgroundResource(0);
			}
		}
		// The default handling still runs after the recording logic, whatever the branch taken.
		return super.onTouchEvent(event);
	}

	private void create(String name) {
		// Starts SoundMeter writing to the given path and schedules the first amplitude poll one
		// interval later.
		mSensor.create(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Pending runnables are removed before the sensor stops, so no poll reads a stopped meter.
		// The volume image returns to its lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			// Reposts itself every POLL_INTERVAL ms until stop removes it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void updateDisplay(double signalEMA) {
		// Truncates the amplitude and maps it in pairs to six images: for example, 5.8 becomes 5
		// and shows amp3. 12 or more, and any negative value, fall to the default amp7.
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
}
