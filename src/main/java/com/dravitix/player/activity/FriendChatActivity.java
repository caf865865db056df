/*
 * Runs a one-to-one chat screen for the friend passed in the intent, backed by the local store in
 * sqliteManager and the shared SocketClient. GetDetailTask loads stored messages 20 at a time into
 * chatModels, each pull adding the next page, and sorts the whole list by time. While the screen
 * is resumed, respListener takes pushed messages: type-3 ones raise counters in shared
 * preferences, the rest are stored, and the open friend's messages are also shown. sendMsg pushes
 * a message out, stores it and appends it. initView must run before initData, since initData uses
 * the list view and title it finds.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.FriendChatAdapter;
import com.dravitix.player.model.ChatHistory;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.model.FriendModel;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.service.LocationService;
import com.dravitix.player.socket.ISocketResponse;
import com.dravitix.player.socket.SocketClient;
import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 聊天界面activity
 */
public class FriendChatActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private FriendChatAdapter chatAdapter;

	private PullToRefreshListView refreshListView;

	private ImageView changeImage;

	private Button sendMsg;

	private EditText inputText;

	private FriendModel friendModel;

	private InputMethodManager imm;

	private SocketClient client;

	/**
	 * Key under which this conversation's detail rows and history row are stored; set once in
	 * initData and used for every load and send.
	 */
	private String saveKey;

	private UserInfo userInfo;
	
	/**
	 * The send button only sends while this is true.
	 */
	private boolean isText = true;
	
	public static boolean ISTOP;
	
	/**
	 * Index of the next history page to read; starts at 0 and grows only when a page returns rows.
	 */
	private int page;
	
	/**
	 * Created lazily; the history task, the posted socket updates and sendMsg all add to this one
	 * list on the main thread.
	 */
	private List<ChatModel> chatModels;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the socket callback
	 * run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置软键盘隐藏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_friend_chat);
		initViewEvent();
	}

	@Override
	protected void initView() {

		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		refreshListView = (PullToRefreshListView) findViewById(R.id.friend_chat_list);
		// Only pulling down from the top triggers a refresh, which loads an older page.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		right.setVisibility(View.VISIBLE);
		right.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.geren));
		autoTextView.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);

		initAudioView();
	}

	/**
	 * 语音布局
	 */
	private void initAudioView() {
		changeImage = (ImageView) findViewById(R.id.ivPopUp);
		sendMsg = (Button) findViewById(R.id.btn_send);
		inputText = (EditText) findViewById(R.id.et_sendmessage);
		changeImage.setImageResource(R.drawable.chatting_voice_btn);
	}

	// 聊天列表
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Every pull starts a new task, which reads the page that page currently points to.
			new GetDetailTask().execute();

		}
	};

	/**
	 * 获取私信历史记录
	 *
	 */
	class GetDetailTask extends AsyncTask<String, String, List<ChatModel>> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<ChatModel> doInBackground(String... params) {

			// Before reading, the conversation's history row is saved with unread 0 and the
			// current time, so opening or paging marks the chat as read.
			ChatHistory history = new ChatHistory();
			history.setCreatetime(System.currentTimeMillis());
			history.setKey(saveKey);
			history.setUnread(0);
			history.setToid(friendModel.getMemberid());
			history.setUserid(userInfo.getMemberid());

			sqliteManager.saveChatHistory(history);
			// Rows come back 20 per page; page 0 is the first request, page 1 the next pull.
			return sqliteManager.getChatList(page, 20, saveKey);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<ChatModel> result) {
			super.onPostExecute(result);
			// Called before the empty check, so the pull indicator stops even when nothing more is
			// stored.
			refreshListView.onRefreshComplete();

			// An empty page leaves page unchanged, so the next pull asks for the same page again.
			if (result == null || result.size() <= 0) {
				return;
			}
			
			if(chatModels==null){
				chatModels = new ArrayList<ChatModel>();
			}
			
			for(int i=0; i<result.size(); i++){
				ChatModel chatModel = result.get(i);
				// Stored messages with no picture are shown with the friend's head image.
				if(TextUtils.isEmpty(chatModel.getImageUrl())){
					chatModel.setImageUrl(friendModel.getHeadface());
				}
				chatModels.add(chatModel);
			}
			page++;
			// Sorting the merged list keeps older pages above newer ones in ascending createTime
			// order.
			Collections.sort(chatModels,new ComparatorTime());
			chatAdapter.setValue(chatModels);
			chatAdapter.notifyDataSetChanged();
			// Only after the first successful load (page now 1) does the list jump to the newest
			// message; later pages leave the selection where it was.
			if(page == 1){
				refreshListView.getRefreshableView().setSelection(chatModels.size()-1);
			}
		}

	}
	
	/**
	 * 时间排序
	 *
	 */
	class ComparatorTime implements Comparator<ChatModel>{

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object,
		 * java.lang.Object)
		 */
		@Override
		public int compare(ChatModel lhs, ChatModel rhs) {
			long val1 = lhs.getCreateTime();
			long val2 = rhs.getCreateTime();
			// Compares explicitly rather than subtracting, so a long difference can't overflow an
			// int; e.g. 1000 against 2000 gives -1.
			return val1 < val2 ? -1 : val1 == val2 ? 0 : 1;
		}
		
	}

	@Override
	protected void initData() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		chatAdapter = new FriendChatAdapter(getContext());
		refreshListView.setAdapter(chatAdapter);
		refreshListView.getRefreshableView().setDividerHeight(0);
		client = baleApplication.getClient();
		userInfo = FileUtils.getUserInfo();
		friendModel = (FriendModel) getIntent().getSerializableExtra("model");
		// The title only falls back to the layout text when no friend was passed; the lines below
		// still read friendModel.
		if (friendModel != null) {
			String strongeFormat = getResources().getString(
					R.string.friend_chat_title);
			String fromat = String.format(strongeFormat, friendModel.getNick());
			title.setText(fromat);
		}
		// A friend with no stored key gets a new 32-character hex key, the 36-character UUID minus
		// its four hyphens.
		saveKey = sqliteManager.getChatKey(friendModel.getMemberid());
		if (TextUtils.isEmpty(saveKey)) {
			saveKey = UUID.randomUUID().toString().replace("-", "");
		}
		new GetDetailTask().execute();
	}

	ISocketResponse respListener = new ISocketResponse() {

		@Override
		public void onSocketResponse(String txt) {
			// Socket payloads are Base64 text; ChatModel parses the decoded string.
			ChatModel chatModel = new ChatModel(new String(Base64.decode(txt)));
			
			// Type 3 messages are only counted, never stored: body "0" adds one to "fensi", body
			// "1" to "friend", any other body changes nothing.
			if(chatModel.getMsgtype() == 3){
				SharedPreferences set = getSharedPreferences(Constants.NUMBER, Context.MODE_PRIVATE);
				if("0".equals(chatModel.getBody())){
					int num = set.getInt("fensi", 0);
					set.edit().putInt("fensi", num+1).commit();
				}
				if("1".equals(chatModel.getBody())){
					int num = set.getInt("friend", 0);
					set.edit().putInt("friend", num+1).commit();
				}
			}else{
				// Each sender keeps its stored key; only a sender with no key gets a freshly
				// generated one.
				String key = sqliteManager.getChatKey(chatModel.getFid());
				// Current unread count for this sender, used in the history row below.
				int unread = sqliteManager.getUnChatNumber(chatModel.getFid());
				if (TextUtils.isEmpty(key)) {
					key = UUID.randomUUID().toString().replace("-", "");
				}
				
				// Every incoming message gets showType 1; another member's keeps the face it came
				// with, as kept offline messages do.
				chatModel.setShowType(1);
				
				// Only messages from the friend on screen join the visible list; the list change and
				// refresh are posted to the main thread because this callback runs on the socket's
				// thread, and sending and paging change the same list there.
				if(chatModel.getFid().equals(friendModel.getMemberid())){
					// The visible friend's messages are filed under saveKey and keep the stored
					// unread count, since they are seen at once.
					chatModel.setImageUrl(friendModel.getHeadface());
					chatModel.setKey(saveKey);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(chatModels == null){
								chatModels = new ArrayList<ChatModel>();
							}
							chatModels.add(chatModel);
							chatAdapter.setValue(chatModels);
							chatAdapter.notifyDataSetChanged();
							refreshListView.getRefreshableView().setSelection(chatModels.size()-1);
						}
					});
				}else{
					// Messages from other members raise their unread count by one, e.g. 2 stored
					// becomes 3, and are filed under that sender's key.
					unread = unread+1;
					chatModel.setUnRead(unread);
					chatModel.setKey(key);
				}
				sqliteManager.saveChatDetail(chatModel);
				// The sender's history row is rewritten with the current time and unread count in
				// both branches.
				ChatHistory history = new ChatHistory();
				history.setCreatetime(System.currentTimeMillis());
				history.setKey(key);
				history.setUnread(unread);
				history.setToid(chatModel.getFid());
				history.setUserid(userInfo.getMemberid());

				sqliteManager.saveChatHistory(history);
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Incoming messages are handled here only between onResume and onPause.
		client.setRespListener(respListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener means messages arriving while paused are not stored or counted by
		// this screen.
		client.setRespListener(null);
	}

	@Override
	protected void setEvent() {
		refreshListView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		changeImage.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		refreshListView.setOnRefreshListener(refreshListener);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView
	 * , android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_serarc_button:
			Intent intent = new Intent();
			intent.setClass(getContext(), NewUserDetailActivity.class);
			intent.putExtra("model", friendModel);
			// Opens the friend's profile page with friendType 3.
			intent.putExtra("friendType", 3);
			intent.putExtra("userId", friendModel.getMemberid());
			startActivity(intent);
			break;
		case R.id.main_serarc_back:
			finish();
			break;
		case R.id.ivPopUp:
			// The voice button only hides the soft keyboard.
			imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			break;
		case R.id.btn_send:
				// Text is trimmed first, so input of only spaces sends nothing; bodytype 1 marks a
				// text message.
				if (isText) {
					String msg = inputText.getText().toString().trim();
					if (!TextUtils.isEmpty(msg)) {
						sendMsg(msg, 1);
					}
				}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 * @param type
	 */
	private void sendMsg(String msg, int type) {
		// Builds the outgoing message from the logged-in user's data; showType 2 sets it apart
		// from incoming messages, which the socket listener marks 1.
		ChatModel chatModel = new ChatModel();
		chatModel.setBody(msg);
		chatModel.setBodytype(type);
		chatModel.setImageUrl(userInfo.getHeadface());
		chatModel.setCreateTime(System.currentTimeMillis());
		chatModel.setFid(userInfo.getMemberid());
		chatModel.setFname(userInfo.getNick());
		chatModel.setIsgroup(0);
		// Position comes from LocationService's static fields at the moment of sending.
		chatModel.setLatitude(LocationService.latitude);
		chatModel.setLongitude(LocationService.longitude);
		chatModel.setMsgtype(0);
		chatModel.setStatus(0);
		chatModel.setKey(saveKey);
		chatModel.setShowType(2);
		chatModel.setToid(friendModel.getMemberid());
		// The message is sent Base64-encoded from its toString form, then saved locally and
		// appended without waiting for any reply.
		client.sendMsg(Base64.encode(chatModel.toString().getBytes()));
		sqliteManager.saveChatDetail(chatModel);
		if(chatModels == null){
			chatModels = new ArrayList<ChatModel>();
		}
		chatModels.add(chatModel);
		chatAdapter.setValue(chatModels);
		chatAdapter.notifyDataSetChanged();
		refreshListView.getRefreshableView().setSelection(chatModels.size()-1);
		// Input is cleared only after the message has been added to the list.
		inputText.setText("");
		
		// Sending also refreshes the conversation's history row with unread 0 and the send time.
		ChatHistory history = new ChatHistory();
		history.setCreatetime(System.currentTimeMillis());
		history.setKey(saveKey);
		history.setUnread(0);
		history.setToid(friendModel.getMemberid());
		history.setUserid(userInfo.getMemberid());

		sqliteManager.saveChatHistory(history);
	}
}
