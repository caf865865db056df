/*
 * Shows one artist's profile (name, counts, up to four photos, up to three recommended movies,
 * colored tags) and a comment thread below it, where the user can post text or hold a button to
 * record a voice comment. initData starts GetDetailTask, whose result goes to showActor; showActor
 * fills the views and appends the artist's comments to commentInfos, and notifyDataSetChanged
 * rebuilds every chat row from that list. Posting goes through addComment, which inserts a local
 * row first and then uploads it with UpdateComment. Pulls on the scroll view page comments through
 * GetMoreTask, steered by the shared requestHeader flag. Playback shares one BaleMediaPlayer and
 * the last row's icons and path, which playMusic sets and the completion, download and
 * proximity-sensor callbacks read.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.PostFile;
import com.dravitix.player.utils.SoundMeter;
import com.dravitix.player.utils.TimeUtils;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.MyViewGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ArtInfoActivity extends BaseActivity implements
		OnClickListener, SensorEventListener,Downloader.DownLoaderCallBack, OnCompletionListener{

	private PullToRefreshScrollView refreshView;
	private LinearLayout chatListView;
	private EditText wordInput;
	private ImageView back;
	private String actorId;
	private TextView saveAudio;
	private RelativeLayout bottomLayout;
	private ImageView chattingMode;
	private LinearLayout videoWindow,audioPopup;
	private ImageView audioCacel,audioCacelLarger,volume ;
	private LinearLayout audioLayout,proLayout,shortLayout;
	/**
	 * Request code for PhotosActivity; onActivityResult matches it to update the share and like
	 * counts.
	 */
	private final int SHOWPHOTOS = 0;	
	private TextView juzhao,description;
	private List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
	private int windowsWidth;
	private TextView message,favour,name,share,daibiao,fensitv;
	private MyViewGroup viewGroup;
	/**
	 * Six tag background colors; colorId picks an index in 0..5, so that range must match this
	 * length.
	 */
	private int[] colors = new int[]{R.color.tag_1,R.color.tag_2,R.color.tag_3,
			R.color.tag_4,R.color.tag_5,R.color.tag_6};
	private ImageView head;
	private RelativeLayout posterLayout;
	/**
	 * View ids of the four poster slots; showActor fills at most this many photos.
	 */
	private int[] poster = new int[]{R.id.grllery_1,R.id.grllery_2,R.id.grllery_3,R.id.grllery_4};
	/**
	 * Layout, image and text ids for the three recommended-movie slots; the three arrays share an
	 * index, so they must stay the same length and order.
	 */
	private int[] daiBiaoLayout = new int[]{R.id.diaobiao_layout_1,R.id.diaobiao_layout_2,R.id.diaobiao_layout_3};
	private int[] daiBiaoImage = new int[]{R.id.daibiao_image_1,R.id.daibiao_image_2,R.id.daibiao_image_3};
	private int[] daiBiaoText = new int[]{R.id.daibiao_tv_1,R.id.daibiao_tv_2,R.id.daibiao_tv_3};
	private LayoutInflater mInflater;
	/**
	 * True while the bottom bar is in voice mode; the ivPopUp click toggles it, and onTouchEvent
	 * only handles recording while it is true.
	 */
	private boolean vocieState ;
	private DownloadTask downloadTask;
	private String playPath;
	/**
	 * Position of the row whose clip was last started by a row click; starts at 0, so the first
	 * click on row 0 takes the same-row branch.
	 */
	private int playIndex;
	/**
	 * Recommendations kept after showActor so the daibiao click can pass them on.
	 */
	private List<RecommendInfo> rem;
	
	private AnimationDrawable animationDrawable;
	private BaleMediaPlayer mMediaPlayer;
	private AudioManager audioManager;
	private Sensor proximity;
	private SensorManager sensorManager;
	
	/**
	 * Default avatar for chat rows whose avatar url is empty.
	 */
	private Bitmap headBit;
	private UserInfo userInfo;
	
	
	
	 /**
	  * Delay in milliseconds between amplitude reads while recording.
	  */
	 private int POLL_INTERVAL =300 ;
	 /**
	  * 1 means idle and 2 recording; ACTION_DOWN only starts a recording at 1 and ACTION_UP only
	  * ends one at 2, so a stray up or a second down is ignored.
	  */
	 private int flag = 1;
	 /**
	  * Set while the too-short hint shows, so the 300 ms runnable posted on press does not swap
	  * the loading hint for the recording hint.
	  */
	 private boolean isShosrt;
	 private SoundMeter mSensor;
	 private InputMethodManager imm;

	 private ActorInfo actorInfo;
	 private Handler mHandler = new Handler();
	 /**
	  * Recording length in milliseconds; addComment and UpdateComment both send it as whole
	  * seconds.
	  */
	 private int  second = 0;
	 /**
	  * startVoiceT also names the audio file, so the same value is used to create, delete, store
	  * and upload it.
	  */
	 private long startVoiceT, endVoiceT;
	 /**
	  * Icons of the row last passed to playMusic; the completion, download and sensor callbacks
	  * change these.
	  */
	 private ImageView play,def;
	   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though the layout holds an edit
		// box.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// findViewById calls in this class return null until this layout is set.
		setContentView(R.layout.activity_chat);
		initViewEvent();
	}

	/**
	 * Looks up the views of activity_chat. The record-hint views are searched inside audioPopup,
	 * so they must be children of that popup in the layout.
	 */
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
		chatListView= (LinearLayout) findViewById(R.id.actor_listview);
		saveAudio = (TextView) findViewById(R.id.btn_rcd);
		chattingMode = (ImageView) findViewById(R.id.ivPopUp);
		bottomLayout = (RelativeLayout) findViewById(R.id.btn_bottom);
		videoWindow = (LinearLayout) findViewById(R.id.del_re);
		audioPopup = (LinearLayout) findViewById(R.id.rcChat_popup);
		name = (TextView)findViewById(R.id.actor_name);
		juzhao = (TextView)findViewById(R.id.video_juzhao);
		description = (TextView)findViewById(R.id.actor_description);
		favour = (TextView) findViewById(R.id.actor_favour);
		message  = (TextView) findViewById(R.id.actor_message);
		daibiao = (TextView) findViewById(R.id.daibiao);
		share = (TextView) findViewById(R.id.actor_share);
		fensitv = (TextView) findViewById(R.id.fensitv);
		head = (ImageView) findViewById(R.id.chat_head);
		audioCacel = (ImageView) audioPopup.findViewById(R.id.img1);
		audioCacelLarger = (ImageView) audioPopup.findViewById(R.id.sc_img1);
		volume = (ImageView) audioPopup.findViewById(R.id.volume);
		audioLayout =(LinearLayout) audioPopup.findViewById(R.id.voice_rcd_hint_rcding);
		proLayout =  (LinearLayout) audioPopup.findViewById(R.id.voice_rcd_hint_loading);
		shortLayout = (LinearLayout) audioPopup.findViewById(R.id.voice_rcd_hint_tooshort);
		
		back = (ImageView) findViewById(R.id.main_serarc_back);
		wordInput = (EditText) findViewById(R.id.et_sendmessage);
		// Reuses the search header as a title bar: back and title are shown, the search box is
		// hidden.
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		
		viewGroup = (MyViewGroup) findViewById(R.id.his_layout);
		posterLayout = (RelativeLayout) findViewById(R.id.item_post_layout);
		
	}

	/**
	 * Creates the player, sound meter, proximity sensor and user info before GetDetailTask starts,
	 * since showActor and the click handlers read them.
	 */
	protected void initData() {
		windowsWidth = baleApplication.windowsWidth;
		mMediaPlayer = new BaleMediaPlayer();
		mInflater = LayoutInflater.from(getContext());
		actorId = this.getIntent().getStringExtra("actorId");
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensor = new SoundMeter();
		headBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.head);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A memberid of "0" marks a guest; this is reloaded after the login screen returns with
		// request 17.
		userInfo = FileUtils.getUserInfo();
		new GetDetailTask(getContext()).execute();
	}

	protected void setEvent() {
		back.setOnClickListener(this);
		daibiao.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		chattingMode.setOnClickListener(this);
		// Returns false, so this listener does not consume the touch; recording is driven from
		// onTouchEvent.
		saveAudio.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		refreshView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull down reloads from the first comment and replaces the list; a pull up asks
				// for the next page after the comments already held.
				requestHeader = true;
				new GetMoreTask(getContext()).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestHeader = false;
				new GetMoreTask(getContext()).execute();
			}
		});
		wordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				// Example: with 141 characters the box is cut to its first 139 and a toast shows;
				// setText runs this watcher again, but 139 is not over 140, so it stops there.
				if(!TextUtils.isEmpty(s)&&s.length()>140){
					CommontUtils.showToast(getContext(), R.string.textnumber);
					wordInput.setText(s.subSequence(0, 139));
					// Moves the caret to the end after setText.
					wordInput.setSelection(wordInput.getText().length());
				}
			}
		});
	}
	
	
	/**
	 * Fills the header from the artist record and wires the gallery, recommendation and tag views;
	 * stores the record for onActivityResult.
	 */
	public void showActor(final ActorInfo actorInfo){
		this.actorInfo = actorInfo;
		title.setText(actorInfo.getTruename());
		DisplayImageOptions options = AnimateListener.getOptions();
		name.setText(actorInfo.getTruename());
		description.setText(actorInfo.getDescription());
		message.setText(actorInfo.getCommentNumber());
		favour.setText(actorInfo.getLikes());
		share.setText(actorInfo.getShareNum());
		// Count shown under the "see all" text; 0 when the artist has no pictures.
		int number = 0;
		if(actorInfo.getPic()!=null){
			number = actorInfo.getPic().size();
		}
		juzhao.setText(new StringBuilder()
				.append(getResources().getString(R.string.see_all))
				.append("\n").append(number));
		// The avatar url is rewritten by replacing Constants.REPLACETEXT with
		// Constants.REPLACEHEAD before loading; covers below use REPLACECODE and REPLACEMOVIE the
		// same way.
		ImageLoader.getInstance().displayImage(actorInfo.getAvatar().replace(Constants.REPLACETEXT, Constants.REPLACEHEAD), head, AnimateListener.getOptions(), new AnimateListener());
		final List<PictureInfo> imageArray = actorInfo.getPic();
		if(imageArray != null){
			// Below 720 px of width the poster row gets a fixed height of 63 dp, e.g. density 1.5
			// gives (int) 94.5 = 94 px.
			if(windowsWidth < 720){
				posterLayout.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(63*baleApplication.windowsDensity)));
			}
			
			// Stops at four, the size of poster; with two photos only slots 0 and 1 get an image
			// and a listener.
			for (int i = 0; i < imageArray.size()&&i<4; i++) {
				// Copied into a final local so each click listener opens the gallery at its own
				// photo.
				final int index = i;
				final ImageView imageView = (ImageView) getActivity().findViewById(poster[i]);			
				
				String cover = imageArray.get(i).getCover().replace(Constants.REPLACETEXT, Constants.REPLACECODE);
				ImageLoader.getInstance().displayImage(cover,imageView,options,new AnimateListener());

				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), PhotosActivity.class);
						// The cast needs the list to be an ArrayList at run time; any other List
						// type throws ClassCastException when tapped.
						intent.putParcelableArrayListExtra("image",
								(ArrayList<? extends Parcelable>) imageArray);
						intent.putExtra("index", index);
						intent.putExtra("from", "chat");
						intent.putExtra("shareUrl", "memberid");
						intent.putExtra("memberid", actorInfo.getId());
						intent.putExtra("shareContent", actorInfo.getTruename());
						// Started for a result so the gallery can report shares and likes back
						// through onActivityResult.
						startActivityForResult(intent, SHOWPHOTOS);

					}
				});
				
			}
	
		}
		
		// The arrow and the photo-count text open the same gallery but pass no index.
		findViewById(R.id.arrow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotosActivity.class);
				intent.putParcelableArrayListExtra("image",
						(ArrayList<? extends Parcelable>) imageArray);
				intent.putExtra("from", "chat");
				intent.putExtra("shareUrl", "memberid");
				intent.putExtra("memberid", actorInfo.getId());
				intent.putExtra("shareContent", actorInfo.getTruename());
				startActivityForResult(intent, SHOWPHOTOS);
			}
		});
		
		juzhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotosActivity.class);
				intent.putParcelableArrayListExtra("image",
						(ArrayList<? extends Parcelable>) imageArray);
				intent.putExtra("from", "chat");
				intent.putExtra("shareUrl", "memberid");
				intent.putExtra("memberid", actorInfo.getId());
				intent.putExtra("shareContent", actorInfo.getTruename());
				startActivityForResult(intent, SHOWPHOTOS);
			}
		});
		
		rem = actorInfo.getRecommendInfos();
		if(rem != null){
			// At most three slots; only slots with an entry are made visible.
			for (int i = 0; i < rem.size()&&i < 3; i++) {
				final RecommendInfo  info = rem.get(i);
				findViewById(daiBiaoLayout[i]).setVisibility(View.VISIBLE);
				((TextView)findViewById(daiBiaoText[i])).setText(info.getTitle());
				final ImageView imageView = (ImageView) getActivity().findViewById(daiBiaoImage[i]);
				String cover = info.getCover().replace(Constants.REPLACETEXT, Constants.REPLACEMOVIE);
				ImageLoader.getInstance().displayImage(cover, imageView, options, new AnimateListener());
				findViewById(daiBiaoLayout[i]).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent(getContext(),MovieDetailActivity.class);
						// The extra key is spelled "moiveid"; MovieDetailActivity must read the
						// same key.
						intent.putExtra("moiveid", info.getMovieid());
						startActivity(intent);
					}
				});
			
			}
		}
		// Comments are appended to what the list already holds, then all rows are rebuilt.
		if(actorInfo.getCommentInfos() != null){
			fensitv.setVisibility(View.VISIBLE);
			commentInfos.addAll(actorInfo.getCommentInfos());
			notifyDataSetChanged();
		}
		showTags(actorInfo.getTags());
	}
	
	/**
	 * Sizes the tag area from the tag count and screen width, then adds one colored button per
	 * comma-separated tag. Example: 5 tags, width 720, density 2 gives 60 * 2 = 120 px; 2 tags at
	 * width 480 give 35 * 2 = 70 px. An empty or null string collapses the area to width 0.
	 */
	private void showTags(String infos){
		int height = 0;
		if(!TextUtils.isEmpty(infos)){
			String[] tags = infos.split(",");
			if(tags != null ){
				int width = 0;
				if(tags.length > 3){
					if(windowsWidth > 480){
						height = (int)(60*baleApplication.windowsDensity);
					}else {
						height = (int)(70*baleApplication.windowsDensity);
					}
					
				}else{
					if(windowsWidth > 480){
						height = (int)(30*baleApplication.windowsDensity);
					}else{
						height = (int)(35*baleApplication.windowsDensity);
					}
					
				}
				viewGroup.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
				for (int i = 0; i < tags.length; i++) {
					Button view = new Button(this);
					view.setText(tags[i]);
					// Padding is in pixels, not dp.
					view.setPadding(25, 5, 25, 5);
					view.setBackgroundColor(getResources().getColor(colorId()));
					view.setTextColor(Color.WHITE);
					width += view.getWidth();
					viewGroup.addView(view);
				}
				
			}
		}else{
			viewGroup.setLayoutParams(
					new LinearLayout.LayoutParams(0,height));
		}
		
	}
	/**
	 * Math.random() is in [0, 1), so times 6 and truncated gives 0..5; e.g. 0.999 maps to 5.
	 */
	private int colorId(){
		int index = (int) (Math.random() * 6);
		return colors[index];
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so proximity events arrive only while the screen
		// is in front.
		sensorManager.registerListener(this, proximity,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);

	}

	@Override
	protected Context getContext() {
		return ArtInfoActivity.this;
	}

	@Override
	protected Activity getActivity() {
		return ArtInfoActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daibiao:
			// Opens the full recommendation list only when there is at least one; type 2 is passed
			// as an int extra.
			if(rem!=null&&rem.size()>0){
				Intent intent = new Intent(getContext(),ArtlistActivity.class);
				intent.putExtra("type", 2);
				intent.putParcelableArrayListExtra("movieList", (ArrayList<? extends Parcelable>)rem);
				startActivity(intent);
			}
			break;
		case R.id.main_serarc_back:
			finish();
			break;
		case R.id.ivPopUp:
			// Switches between the hold-to-record button and the text bar; the icon shows the mode
			// that a tap switches to.
			if (vocieState) {
				saveAudio.setVisibility(View.GONE);
				bottomLayout.setVisibility(RelativeLayout.VISIBLE);
				vocieState = false;
				chattingMode.setImageResource(R.drawable.chatting_msg_btn);
			} else {
				saveAudio.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(RelativeLayout.GONE);
				chattingMode.setImageResource(R.drawable.chatting_voice_btn);
				vocieState = true;
			}
			break;
		case R.id.btn_send:
			// A guest ("0") is sent to log in instead of posting.
			if("0".equals(userInfo.getMemberid())){
				CommontUtils.showToast(getContext(), "请先登录！");
				showLogin();
			}else{
				String content = wordInput.getText().toString().trim();
				// Whitespace-only text is not posted; addComment reads the box again itself.
				if(!TextUtils.isEmpty(content)&&content.length()>0){
					this.addComment("3");
				}	
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Request code 17 makes onActivityResult reload userInfo when login returns.
	 */
	public void showLogin(){
			Intent login = new Intent();
			login.setClass(getContext(), NewLoginActivity.class);
			login.putExtra("from", "offline");
			startActivityForResult(login, 17);
		}
	
	/**
	 * A reading equal to the sensor's maximum range is taken as nothing near: normal mode on the
	 * speaker. Any other reading means the phone is at the ear: playback stops, moves to the
	 * earpiece at full call volume, and the last clip restarts from the beginning through
	 * playMusic. When no clip has played yet playPath is null, and playMusic catches and prints
	 * the resulting exception.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float f_proximiny = event.values[0]; 
		if (f_proximiny == proximity.getMaximumRange()) { 
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		} else {
			if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}	
			audioManager.setSpeakerphoneOn(false);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,max,0);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			playMusic(playPath, def, play);
		} 
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Handles hold-to-record only in voice mode: press starts a recording, release in the cancel
	 * area discards it, and any other release posts it if it lasted 1 to 60 seconds. Returns false
	 * right after sending a guest to log in.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(vocieState){
			if("0".equals(userInfo.getMemberid())){
				CommontUtils.showToast(getContext(), "请先登录！");
				showLogin();
				return false;
			}
		System.out.println("1");
		// A press counts as on the record button when it is below and right of the button's
		// top-left corner in window coordinates.
		int[] location = new int[2];
		saveAudio.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		
		int[] del_location = new int[2];
		videoWindow.getLocationInWindow(del_location);
		int del_Y = del_location[1];
		int del_x = del_location[0];
		if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
			System.out.println("2");
			if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
				System.out.println("3");
				saveAudio.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
				audioPopup.setVisibility(View.VISIBLE);
				proLayout.setVisibility(View.VISIBLE);
				audioLayout.setVisibility(View.GONE);
				shortLayout.setVisibility(View.GONE);
				// After 300 ms the loading hint gives way to the recording hint, unless the
				// too-short hint is showing.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(!isShosrt){
							proLayout.setVisibility(View.GONE);
							audioLayout.setVisibility(View.VISIBLE);
						}
						
					}
				}, 300);
				
				audioCacel.setVisibility(View.VISIBLE);
				videoWindow.setVisibility(View.GONE);
				// The file is named by the start time, e.g. 12345 gives getAudioPath() +
				// "12345.amr".
				startVoiceT = System.currentTimeMillis();
				create(FileUtils.getAudioPath()+startVoiceT+".amr");
				flag = 2;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
			System.out.println("4");
			saveAudio.setBackgroundResource(R.drawable.voice_rcd_btn_nor);

			// Releasing inside the cancel area's window bounds stops the recording and deletes its
			// file.
			if (event.getY() >= del_Y && event.getY() <= videoWindow.getHeight() + del_Y
					&& event.getX() >= del_x && event.getX() <= videoWindow.getWidth() + del_x) {
				audioPopup.setVisibility(View.GONE);
				audioCacel.setVisibility(View.VISIBLE);
				videoWindow.setVisibility(View.GONE);
				stop();
				flag = 1;
				FileUtils.delFile(FileUtils.getAudioPath()+startVoiceT+".amr");
			} else {
				audioLayout.setVisibility(View.GONE);
				stop();
				endVoiceT = System.currentTimeMillis();
				flag = 1;
				// Duration in milliseconds; e.g. a press at 1000 and release at 5500 gives 4500.
				second = (int) (endVoiceT - startVoiceT);
				// Under one second, e.g. 800 ms, the too-short hint shows for 500 ms and nothing
				// is posted.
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
				// Over 60000 ms a timeout toast shows after 500 ms and nothing is posted.
				if(second > 60*1000){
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
				// Posts only when the recorder actually wrote the file.
				boolean exist = FileUtils.fileExists(FileUtils.getAudioPath()+startVoiceT+".amr");
				if(exist){
					addComment("4");
				}
			}
		}
		// Runs for every event in voice mode, including moves: above the button's top the cancel
		// area is shown, and its focused look and animation play while the finger is inside it.
		if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
			System.out.println("5");
			Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc); 
			Animation mBigAnimation = AnimationUtils.loadAnimation(this,R.anim.cancel_rc2); 
			audioCacel.setVisibility(View.GONE);
			videoWindow.setVisibility(View.VISIBLE);
			videoWindow.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
			if (event.getY() >= del_Y && event.getY() <= videoWindow.getHeight() + del_Y
					&& event.getX() >= del_x && event.getX() <= videoWindow.getWidth() + del_x) {
				videoWindow.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
				audioCacelLarger.startAnimation(mLitteAnimation);
				audioCacelLarger.startAnimation(mBigAnimation);
			}
		} else {
			// Back over the button, the cancel area is hidden and its background cleared.
			audioCacel.setVisibility(View.VISIBLE);
			videoWindow.setVisibility(View.GONE);
			videoWindow.setBackgroundResource(0);
		}
		}
		return super.onTouchEvent(event);

	}
	
	/**
	 * Starts recording into the given file and begins polling the amplitude after one interval.
	 */
	private void create(String name) {
		mSensor.create(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes the handler callbacks before stopping the meter, so no poll runs on a stopped meter;
	 * the volume icon goes back to its lowest level.
	 */
	private void stop() {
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

	/**
	 * Reposts itself, so it reads the amplitude every 300 ms until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};
	/**
	 * The amplitude is truncated to an int and pairs of values map to one icon each: 5.9 becomes 5
	 * and shows amp3; 12 or more, and any negative value, show amp7.
	 */
	private void updateDisplay(double signalEMA) {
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
	 * Adds the user's comment to the list and local store at once, then uploads it. Type "3" is
	 * text; any other type is treated as voice and uses the last recording's file.
	 */
	private void addComment(String type) {
		CommentInfo comment = new CommentInfo();
		comment.setAvatarurl(userInfo.getHeadface());
		if("3".equals(type)){
			// The box is not cleared here; UpdateComment reads it again and clears it on success.
			comment.setContent(wordInput.getText().toString().trim());
		}else{
			comment.setVoiceurl(FileUtils.getAudioPath()+startVoiceT+".amr");
			// Stores the local path under the file name so playMusic finds the file without
			// downloading it.
			sqliteManager.saveLocalPath(startVoiceT+".amr",FileUtils.getAudioPath()+startVoiceT+".amr");
		}
		comment.setUserid(userInfo.getMemberid());
		comment.setUsername(userInfo.getNick());
		comment.setContentid(actorId);
		// Seconds since the epoch, as a string.
		comment.setCreatetime(String.valueOf(System.currentTimeMillis() / 1000));
		comment.setType(type);
		// Whole seconds from the last recording; e.g. 4500 ms becomes "4". Text comments also
		// carry this value.
		comment.setVoicetime(String.valueOf(second / 1000));
		comment.setStatus("1");
		// Identity 2 makes showChatMessage use the right-hand row layout.
		comment.setIdentity(2);
		// A random id in 0..1999 for the local row.
		comment.setId(String.valueOf((int) (Math.random() * 2000)));
		// Newest first: inserted at index 0.
		commentInfos.add(0, comment);
		sqliteManager.saveComment(comment);
		notifyDataSetChanged();
		new UpdateComment(ArtInfoActivity.this,R.string.update_message)
		.execute(type);
	
	}
	
	
	
	/**
	 * Inflates one row for a comment and appends it to chatListView. Identity 1 uses the left
	 * layout, anything else the right. Types "2" and "4" show a voice bubble with play controls;
	 * other types show text and its date.
	 */
	private void showChatMessage(final int index,final CommentInfo entity) {
		View convertView;
		if (entity.getIdentity() == 1) {
		convertView = mInflater.inflate(R.layout.item_msg_text_left, null);
		} else {
		convertView = mInflater.inflate(R.layout.item_msg_text_right, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
		head.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfo userInfo = FileUtils.getUserInfo();
			Intent intent = new Intent();
			// Opens the user's own profile only when the row's userid matches the logged-in member
			// and is not the guest "0"; otherwise the public detail page for that userid.
			if(!"0".equals(entity.getUserid())&&entity.getUserid().equals(userInfo.getMemberid())){
				intent.setClass(getContext(), UserActivity.class);
				intent.putExtra("user", userInfo);
			}else{	
				intent.setClass(getContext(), NewUserDetailActivity.class);
			}
			intent.putExtra("userId", entity.getUserid());
			getContext().startActivity(intent);
		}
		});
		TextView tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
		final TextView create = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
		RelativeLayout audioLayout = (RelativeLayout) convertView.findViewById(R.id.audio_layout);
		 final ImageView play = (ImageView) convertView.findViewById(R.id.tv_iv);
		 final ImageView def = (ImageView) convertView.findViewById(R.id.tv_def);
		 
		// Both long-click listeners return false, so long presses are not consumed.
		contentLayout.setOnLongClickListener(new  OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		audioLayout.setOnLongClickListener(new  OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		if(entity.getType().equals("2")||entity.getType().equals("4")){	
			contentLayout.setVisibility(View.GONE);
			audioLayout.setVisibility(View.VISIBLE);
			// Duration followed by a double quote, e.g. "4\"".
			create.setText(new StringBuilder()
			.append(entity.getVoicetime()).append("\""));
			audioLayout.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					 // Same row as last time: pause if playing, resume if paused, otherwise play
					 // again from the start.
					 if(playIndex == index){
						if(mMediaPlayer.isPlaying()){
							mMediaPlayer.pause();
							// isPause lets the next click resume rather than restart.
							mMediaPlayer.isPause = true;
							def.setVisibility(View.VISIBLE);
							play.setVisibility(View.GONE);
						}else{
							def.setVisibility(View.GONE);
							play.setVisibility(View.VISIBLE);
							if(mMediaPlayer.isPause){
								mMediaPlayer.start();
							}else{
								playMusic(entity.getVoiceurl(), def, play);
							}
						}
					 }else{
						// Resets the row that was playing before, through the icons playMusic kept:
						// a reload or a new comment rebuilds the rows, so its index may be stale.
						if(ArtInfoActivity.this.play != null){
							ArtInfoActivity.this.play.setVisibility(View.GONE);
							ArtInfoActivity.this.def.setVisibility(View.VISIBLE);
						}
			            // A different row takes over playIndex and starts its clip; playMusic also
			            // resets the player, cutting off the previous one.
			            playIndex = index;
			            playMusic(entity.getVoiceurl(), def, play);
					 }
					
				}
			});
			
		// Rows flagged to show get the playing icon and its animation when built.
		if(entity.isShow()){
				play.setVisibility(View.VISIBLE);
				def.setVisibility(View.GONE);
				animationDrawable = (AnimationDrawable) play.getDrawable();
				animationDrawable.start();
			}else{
				play.setVisibility(View.GONE);
				def.setVisibility(View.VISIBLE);
			}
			
		}else{
			contentLayout.setVisibility(View.VISIBLE);
			audioLayout.setVisibility(View.GONE);
			tvSendTime.setText(TimeUtils.getDate(entity.getCreatetime()));
			tvContent.setText(entity.getContent());
		}
		
		// Loads the avatar when there is a url, otherwise uses the default bitmap.
		if(!TextUtils.isEmpty(entity.getAvatarurl())){
			ImageLoader.getInstance().displayImage(entity.getAvatarurl(),head,AnimateListener.getHeadOptions(),new AnimateListener());
			
		}else{
			head.setImageBitmap(headBit);
		}
		chatListView.addView(convertView);
		}
	
	
	/**
	 * Called after each change to commentInfos; each row's click listener keeps the index passed
	 * here, which is what playIndex is compared with.
	 */
	public void notifyDataSetChanged() {
		if (commentInfos != null && commentInfos.size() > 0) {
			if (chatListView.getChildCount() > 0)
				chatListView.removeAllViews();
			for (int i = 0; i < commentInfos.size(); i++) {
				// Rebuilds every chat row from commentInfos on each call, so the row position
				// always equals the list index. When the list is empty, any rows already shown
				// are left in place.
				showChatMessage(i, commentInfos.get(i));
			}
		}
	}
	
	
	/**
	 * Plays a clip from local storage when possible, otherwise downloads it and lets downSuccess
	 * play it. The file name is the last path segment, e.g. "a/b/c.amr" gives "c.amr", and is used
	 * as the key for the stored local path and for the download. Exceptions are printed, not
	 * thrown.
	 */
	private void playMusic(String playPath,ImageView def,ImageView play){
		try{
			// Stored before anything else, so the callbacks and the proximity sensor act on this
			// row and path even if playback fails.
			this.def = def;
			this.play = play;
			this.playPath = playPath;
			String name = playPath.split("/")[playPath.split("/").length-1];
			String localPath = sqliteManager.getLocalPath(name);
			// Returns the player to the idle state so setDataSource accepts a new source, even
			// while something is playing.
			mMediaPlayer.reset();
			if(!TextUtils.isEmpty(localPath)){
				boolean exist = FileUtils.check(localPath);
				if(exist){
					mMediaPlayer.setDataSource(localPath);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer.seekTo(0);
					mMediaPlayer.setOnCompletionListener(this);
					def.setVisibility(View.GONE);
					play.setVisibility(View.VISIBLE);
					animationDrawable = (AnimationDrawable) play.getDrawable();
					animationDrawable.start();
				}else{
					// A stored path whose file is gone is downloaded again, the same as no stored
					// path.
					downloadTask = new DownloadTask(getContext(), this);
					downloadTask.execute(name,playPath);
				}
			}else{
				downloadTask = new DownloadTask(getContext(), this);
				downloadTask.execute(name,playPath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Stops and drops the player; onCompletion and downFail check for null because they can arrive
	 * after this.
	 */
	@Override
	public void finish() {
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer = null;
		}
		super.finish();
	}

	/**
	 * Called when a clip download ends; prepares and starts the player at once and animates the
	 * icons of the row last set by playMusic. The icon switch is posted through mHandler.
	 */
	@Override
	public void downSuccess(int index, String localfile) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				def.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
			}
		});
		try{
			mMediaPlayer.setDataSource(localfile);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(this);
			animationDrawable = (AnimationDrawable) play.getDrawable();
			animationDrawable.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

	/**
	 * Clears isPause so the next click on the row starts over instead of resuming, and shows the
	 * idle icon.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mMediaPlayer != null){
			mMediaPlayer.isPause = false;
			mMediaPlayer.stop();
			play.setVisibility(View.GONE);
			def.setVisibility(View.VISIBLE);	
		}

	}

	@Override
	public void downFail() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// finish sets the player to null; a download may fail after the screen is left.
				if(mMediaPlayer != null){
					mMediaPlayer.isPause = false;
				}
				play.setVisibility(View.GONE);
				def.setVisibility(View.VISIBLE);	
			}
		});

	}

	@Override
	public void downStart() {

	}

	
	/**
	 * Handles the gallery result (request SHOWPHOTOS) and the login result (request 17).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOWPHOTOS:
			if (resultCode == RESULT_OK) {
				// A share adds one to the stored count, e.g. "12" becomes 13; text that is not a
				// number, or null, makes it 1.
				if( "share".equals(data.getStringExtra("type"))){
					int shareNum ;
					try {
						shareNum = Integer.parseInt(actorInfo.getShareNum()) + 1;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						shareNum = 1;
					}
					share.setText(shareNum+"");
					actorInfo.setShareNum(shareNum+"");
				}
				if( "likes".equals(data.getStringExtra("type"))){
					// Likes are shown as the gallery sent them.
					favour.setText(data.getStringExtra("num"));
				}
				// Afterwards the counts are fetched from the server again.
				new GetrealtimeTask(getContext()).execute();
			}
			break;
		case 17:
			userInfo = FileUtils.getUserInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads the artist detail in the background and hands it to showActor. Offline, it reads the
	 * cached record.
	 */
	class GetDetailTask extends AsyncLoader<String, Object, ActorInfo> {

		public GetDetailTask(Context context) {
			super(context);
		}

		@Override
		protected ActorInfo doInBackground(String... paras) {
			ActorInfo info = null;
			if (networkInfo) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "movie");
				map.put("c", "api");
				map.put("a", "artshow");
				map.put("id", actorId);
				map.put("comment_type","6");
				// The last server time saved for this artist, so the server can answer with
				// nothing new.
				map.put("lasttime",
						sqliteManager
								.queryTime("actorId" + actorId));
				// Each request carries XXTEA.encrypt64 of CommontUtils.getSign() under "_secdata".
				map.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
				String jsonStr = HttpClients.request2String(Constants.HOMEURL,
						map, null, "get", false);

				Map<String, Object> dataMap = jsonParse
						.getActorDetailInfo(jsonStr);
				// A state of 0 means the server sent nothing new, and a reply that did not parse (the
				// server gone) has none, so the cached detail is used. Otherwise the server time is
				// stored under "actorId"+id and sent as lasttime on the next request.
				if (!dataMap.containsKey(jsonParse.STATE) || (Integer) dataMap.get(jsonParse.STATE) == 0) {
					info = sqliteManager.getActorDetail(actorId);
				} else {
					sqliteManager.saveTime("actorId" + actorId,
							String.valueOf(dataMap.get(jsonParse.TIME)));
					info = (ActorInfo) dataMap.get(jsonParse.DATA);
					sqliteManager.saveArtist(info);
				}
			} else {
				info = sqliteManager.getActorDetail(actorId);
			}
			return info;
		}
		@Override
		protected void onPostExecute(ActorInfo result) {
			super.onPostExecute(result);
			// With no result, online or cached, the screen stays empty.
			if (result != null) {
				showActor(result);
			}
		}
	}
	
	/**
	 * Shared by the pull listeners, GetMoreTask and UpdateComment: true asks for comments from the
	 * start and replaces the list, false asks for the page after those held.
	 */
	private boolean requestHeader;
	
	
	/**
	 * Fetches a page of comments without a progress dialog and merges it into commentInfos.
	 */
	class GetMoreTask extends AsyncLoader<Object, Object, List<CommentInfo>> {
		public GetMoreTask(Context context) {
			super(context);
			setProgressOpen(false);
		}

		@Override
		protected List<CommentInfo> doInBackground(Object... paras) {
			List<CommentInfo> list = null;
			String jsonStr;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "comment");
				map.put("c", "api");
				map.put("a", "commentlist");
				map.put("contentid", actorId);
				if(requestHeader){
					map.put("start", "0");
				}else{
					// Example: with 20 comments held a pull up sends start=20.
					map.put("start", commentInfos.size()+"");
				}			
				map.put("order", "1");
				map.put("limit", Constants.LIMIT + "");
				map.put("type", "6");
				map.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
				jsonStr = HttpClients.request2String(Constants.HOMEURL, map,
						null, "get", false);
				list = jsonParse.getCommentList(jsonStr);
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<CommentInfo> result) {
			super.onPostExecute(result);
			// The pull animation ends even when the request gave nothing.
			refreshView.onRefreshComplete();
			// A null result (offline or unparsable) keeps the current list.
			if (result != null) {
				if(requestHeader){
					commentInfos.clear();
				}
				commentInfos.addAll(result);
				notifyDataSetChanged();
			}
		}
	}
	

	/**
	 * Uploads the comment built by addComment, with the audio file for voice types, and on success
	 * clears the box and refreshes the counts.
	 */
	class UpdateComment extends AsyncLoader<String, Object, String> {

		private String type;
		public UpdateComment(Context context,int messageId){
			super(context,messageId);
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (networkInfo) {
				type = params[0];
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "comment");
				map.put("c", "api");
				map.put("a", "publisher");
				map.put("userid", userInfo.getMemberid());
				map.put("username", userInfo.getNick());
				map.put("avatarurl", userInfo.getHeadface());
				map.put("contentid", actorId);
				map.put("type", type);
				// The box is read again at upload time, so a voice comment sends whatever text is
				// in the box.
				map.put("content", wordInput.getText().toString().trim());
				map.put("voicetime", String.valueOf(second/1000));
				map.put("_secdata",XXTEA.encrypt64(CommontUtils.getSign()));
				Map<String, File> files = new HashMap<String, File>();
				// Types "4" and "11" attach the recording named by startVoiceT.
				if(type.equals("4")||type.equals("11")){
					files.put("voiceurl", new File(FileUtils.getAudioPath()+startVoiceT+".amr"));
				}
				result = PostFile.post(Constants.HOMEURL, map, files);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					// A missing "result" defaults to 500, so it counts as a failure and the
					// server's message is shown.
					if (object.optInt("result", 500) == 200 ) {
						// The next pull down or pull up then starts again from the first comment.
						requestHeader  = true;
						wordInput.setText("");
						imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
						wordInput.setHint("");
						// Posted so the scroll runs after the pending layout pass.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								refreshView.getRefreshableView().fullScroll(View.FOCUS_UP);
							}
						});
						new GetrealtimeTask(getContext()).execute();
					}else{
						CommontUtils.showToast(getActivity(), object.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Fetches the artist's current counts without a progress dialog and passes them to
	 * showReadNumber.
	 */
	class GetrealtimeTask extends AsyncLoader<String, Object, String> {
		public GetrealtimeTask(Context context) {
			super(context);
			setProgressOpen(false);
		}
		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "movie");
				map.put("c", "api");
				map.put("a", "art_realtime");
				// The artist id is sent under "memberid" for this call.
				map.put("memberid",actorId);
				map.put("_secdata",
						XXTEA.encrypt64(CommontUtils.getSign(getContext())));
				jsonStr = HttpClients.request2String(Constants.HOMEURL, map,
						null, "get", false);
			}
			return jsonStr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				showReadNumber(result);
			}
		}
	}

	/**
	 * Caches likes, comment count, shares and views when each is above zero, so a zero or missing
	 * value never replaces a stored one. Only the comment count is shown at once, e.g.
	 * comment_number 37 sets the text to "37".
	 */
	private void showReadNumber(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("result", 500) == 200) {
				JSONObject object = json.getJSONObject("data");
				int num = object.optInt("likes", 0);
				if (num > 0) {
					sqliteManager.updateActorLikesOrShare(actorId, "likes",
							num + "");

				}
				num = object.optInt("comment_number", 0);
				if (num > 0) {
					sqliteManager.updateActorLikesOrShare(actorId,
							"comment_number", num + "");
					message.setText(String.valueOf(num));
				}
				num = object.optInt("share_number", 0);
				if (num > 0) {
					sqliteManager.updateActorLikesOrShare(actorId,
							"share", num + "");
				}
				num = object.optInt("views", 0);
				if (num > 0) {
					sqliteManager.updateActorLikesOrShare(actorId, "views", num
							+ "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
