/*
 * Searches the user's friends, liked members or fans, chosen by the integer "type" extra, and
 * lists the matches in a pull-to-refresh list. Pressing the keyboard's search action hides the
 * keyboard, clears models and starts a QueryTask with the typed text. The task fetches up to 20
 * rows in the background and appends them to models, which the adapter then shows. Tapping a row
 * opens a chat only for type 1. The listeners, the task and the touch handler all share models,
 * and whether it is null or empty decides if a touch closes the screen.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.FriendAdapter;
import com.dravitix.player.model.FriendModel;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 搜搜我的好友、粉丝
 */
public class FriendSearchActivity extends BaseActivity implements android.view.View.OnClickListener, OnItemClickListener {

	private PullToRefreshListView refreshListView;
	private EditText editText;
	private List<FriendModel> models;
	private InputMethodManager manager;
	private int type;
	private FriendAdapter adapter;
	
	
	/**
	 * Handles only the search IME action and returns true for it, so the default handling is
	 * skipped. Other actions return false and proceed as normal. Empty text still hides the
	 * keyboard but starts no query.
	 */
	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			
	         if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        	 if (manager.isActive()) {
	        		 manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
	        	 if (!TextUtils.isEmpty(v.getText().toString())) {
	        		 // Clearing models makes the task build a fresh list and send start 0, rather
	        		 // than paging onto the previous results.
	        		 models = null;
	        		 new QueryTask(getContext()).execute(v.getText().toString());
				}
	        	 
	             handled = true;
	         }
	         return handled;
		}
	};
	
	/**
	 * Maps a tapped row back to its model. For example, position 1 is the first result, which is
	 * models.get(0).
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the list's header row takes position 0
			FriendModel model = models.get(position - 1);
			startToChat(model);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_friend_search);
		initViewEvent();
	}

	@Override
	protected void initView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.friend_search_listview);
		editText = (EditText) findViewById(R.id.search_text);
	}

	@Override
	protected void initData() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Defaults to 1 when the caller passes no type. Values other than 1, 2 or 3 leave the hint
		// unchanged.
		type = getIntent().getIntExtra("type", 1);
		adapter = new FriendAdapter(getContext());
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(this);
		if (type == 1) {
			editText.setHint("搜索我的好友");
		}
		if (type == 2) {
			editText.setHint("搜索我喜欢的");
		}
		if (type == 3) {
			editText.setHint("搜索我的粉丝");
		}
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.search_back).setOnClickListener(this);
		// An AdapterView holds a single item click listener, so whichever of this call and the one
		// in initData runs later is the one that receives taps.
		refreshListView.setOnItemClickListener(itemClickListener);
		editText.setOnEditorActionListener(actionListener);
	}
	
	/**
	 * Only type 1 opens FriendChatActivity, passing the model, the type and the member id. Any
	 * other type shows a toast saying you must be friends to chat.
	 */
	private void startToChat(FriendModel model) {
		if (type == 1) {
			Intent intent = new Intent();
			intent.setClass(getContext(), FriendChatActivity.class);
			intent.putExtra("model", model);
			intent.putExtra("friendType", type);
			intent.putExtra("userId", model.getMemberid());
			startActivityForResult(intent, 11110);
		}else {
			CommontUtils.showToast(getContext(), "成为好友才能聊天！");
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (models == null || models.size() == 0) {
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
	
	class QueryTask extends AsyncLoader<String, String, List<FriendModel>>{


		public QueryTask(Context context) {
			super(context);
		}
		
		@Override
		protected List<FriendModel> doInBackground(String... params) {
			List<FriendModel> list = null;
			// Without a network connection no request is sent and null is returned, so models may
			// still be null afterwards.
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "friendlists");
				int size;
				// The list is created here for each new search (the search action clears it), so it
				// stays null until a search runs, which the touch handler relies on.
				if (models == null) {
					models = new ArrayList<FriendModel>();
					size = 0;
				}else {
					size = models.size();
				}
				// Paging offset is the count already loaded, so a new query sends 0.
				map.put("start", size + "");
				map.put("limit", "20");
				map.put("q", params[0]);
				map.put("type", type + "");
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
				list = jsonParse.getFriendList(json);
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<FriendModel> result) {
			super.onPostExecute(result);
			// Ends any pull-to-refresh animation whether or not rows came back.
			refreshListView.onRefreshComplete();
			if (result!=null) {
				// The rows of this query fill the new list.
				models.addAll(result);
				adapter.setValue(models);
				adapter.notifyDataSetChanged();
			}else {
				// A null result, whether from no network or from the parser, shows a not-found
				// toast and adds nothing to models.
				CommontUtils.showToast(getContext(), "未找到匹配对象！");
			}
		}
	}
}
