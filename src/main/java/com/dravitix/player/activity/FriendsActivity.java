/*
 * Shows the user's social lists in three tabs picked by a radio group: friends (type 1), followed
 * members (type 2) and fans (type 3). Each tab has its own list, filled page by page by
 * GetFriendTask. The task asks the server for 50 entries starting at that list's current size and
 * appends the reply, and the one shared adapter is pointed at whichever list the field type
 * selects. A long press on the friends or followed tab opens a popup whose delete item runs
 * DelFriendTask, and a tap on a friend opens the chat screen. While the page is resumed, a
 * broadcast receiver redraws or extends the list, and unread badges come from counts kept in
 * shared preferences.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.FriendAdapter;
import com.dravitix.player.model.FriendModel;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.NetStateUtils;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.ActionItem;
import com.dravitix.player.widget.QuickAction;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表页
 */
public class FriendsActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		OnCheckedChangeListener
{
	private PullToRefreshListView friendListView;
	/**
	 * One list per tab, each null until its first load. GetFriendTask creates them off the main
	 * thread; afterwards they only grow by appended pages, lose deleted entries or are cleared.
	 */
	private List<FriendModel> myFriends, myAttentions, myFens;
	private FriendAdapter friendAdapter;
	private QuickAction action;
	/**
	 * Entry picked by the last long press; both the delete request and the removal after a
	 * successful reply act on this object.
	 */
	private FriendModel delFriend;
	private RadioGroup group;
	private final int DEL = 1;
	private final int CHAT = 2;
	/**
	 * Tab on show: 1 friends, 2 followed, 3 fans. Clicks, deletes, fetches and the empty-state
	 * view all branch on it.
	 */
	private int type = 1;
	private RadioButton friendRadio, guanZhuRadio, fenRadio;
	/**
	 * Only the DEL item is added to the popup in initData, so in practice this handler sends the
	 * delete request for delFriend.
	 */
	QuickAction.OnActionItemClickListener actionItemListener = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId)
		{
			switch (actionId)
			{
				case DEL:
					new DelFriendTask(getContext()).execute(delFriend.getMemberid());
					break;
				case CHAT:
					startToChat(delFriend);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * On the fans tab (type 3) nothing is picked and no popup opens, so fans cannot be deleted
	 * from here.
	 */
	OnItemLongClickListener delListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (type == 1)
			{
				// The list reports row positions one ahead of the data list, so position - 1 is
				// the index into the tab's list; the same shift is used in onItemClick.
				delFriend = myFriends.get(position - 1);
				action.show(view);
			}
			if (type == 2)
			{
				delFriend = myAttentions.get(position - 1);
				action.show(view);
			}
			// The long press is consumed, so no item click follows the popup.
			return true;
		}
	};

	private LinearLayout layoutIndex, noDataLayout;
	private TextView tv_show;
	private ImageView noDataImage;
	private TextView noDataTv;
	/**
	 * normalBitmap backs the friends empty state; bitmap, the default avatar with rounded corners,
	 * backs the fans and followed empty states.
	 */
	private Bitmap normalBitmap;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		initViewEvent();
	}

	@Override
	protected void initView()
	{
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		friendListView = (PullToRefreshListView) findViewById(R.id.friend_listview);
		// Only a pull at the bottom of the list triggers a refresh, and a refresh loads the next
		// page rather than reloading.
		friendListView.setMode(Mode.PULL_FROM_END);

		layoutIndex = (LinearLayout) findViewById(R.id.layout);
		tv_show = (TextView) findViewById(R.id.tv);
		group = (RadioGroup) findViewById(R.id.radio_group);
		friendRadio = (RadioButton) findViewById(R.id.friend_left);
		fenRadio = (RadioButton) findViewById(R.id.friend_right);
		guanZhuRadio = (RadioButton) findViewById(R.id.friend_center);
		noDataLayout = (LinearLayout) findViewById(R.id.friend_need_add);
		noDataImage = (ImageView) findViewById(R.id.no_data_image);
		noDataTv = (TextView) findViewById(R.id.no_data_tv);

		right.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.search));

		tv_show.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		tv_show.setVisibility(View.GONE);
		layoutIndex.setVisibility(View.GONE);
	}

	@Override
	protected void initData()
	{
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultplayer);
		bitmap = BitMapUtils.getRoundCornerImage(bitmap);
		normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.need_add);
		// setEvent attaches a listener to this popup, so initData has to run before setEvent or
		// action is still null there.
		action = new QuickAction(getContext());
		action.addActionItem(new ActionItem(DEL, "删除"));
		title.setText(R.string.friend_list_title);
		friendAdapter = new FriendAdapter(getContext());
		friendAdapter.setType(type);
		friendListView.setAdapter(friendAdapter);
		// The friends tab is marked as the start state to match type = 1.
		friendRadio.setChecked(true);
		// The type is sent as a parameter, but the task takes the field type when it is made and
		// ignores params.
		new GetFriendTask(getContext()).execute(type + "");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Badges are redrawn each time the page comes back to the front, before the receiver
		// starts listening.
		showNewMsg();
		chageReceiver = new DataBaseChageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.OFFLINEMSG);
		intentFilter.addAction(Constants.FRIENDMSG);
		// Registered here and unregistered in onPause, so broadcasts only reach the page while it
		// is in the foreground.
		registerReceiver(chageReceiver, intentFilter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(chageReceiver);
	}

	/**
	 * Puts a badge at the end of the friends and fans buttons when their stored counts grew.
	 * Checking a count also marks it as seen, so each increase shows the badge once; clicking the
	 * tab then clears it.
	 */
	private void showNewMsg()
	{
		if (friendState())
		{
			friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eiz, 0);
		}
		else
		{
			friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (fenState())
		{
			fenRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eiz, 0);
		}
		else
		{
			fenRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Needs action, which initData creates, so it must be called after initData.
	 */
	@Override
	protected void setEvent()
	{
		friendListView.setOnItemClickListener(this);
		friendListView.setOnRefreshListener(listener);
		friendListView.getRefreshableView().setOnItemLongClickListener(delListener);
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		group.setOnCheckedChangeListener(this);
		action.setOnActionItemClickListener(actionItemListener);
	}

	private OnRefreshListener<ListView> listener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Fetches the next page for the current tab: the start offset is that list's size, so
			// rows already shown are kept.
			new GetFriendTask(getContext()).execute(type + "");
		}
	};

	@Override
	protected Context getContext()
	{
		return this;
	}

	@Override
	protected Activity getActivity()
	{
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows on every tab lead here, but startToChat only opens a chat for type 1 and shows a
		// toast for the other tabs.
		if (type == 1)
		{
			startToChat(myFriends.get(position - 1));
		}
		if (type == 2)
		{
			startToChat(myAttentions.get(position - 1));
		}
		if (type == 3)
		{
			startToChat(myFens.get(position - 1));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.main_serarc_button:
				Intent intent = new Intent();
				intent.setClass(getContext(), FriendSearchActivity.class);
				// The search page gets the current tab so it can search that relation.
				intent.putExtra("type", type);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
				break;
			case R.id.main_serarc_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void showFensNoData()
	{
		if (myFens == null || myFens.size() == 0)
		{
			noDataTv.setText("您现在还没有粉丝");
			noDataImage.setImageBitmap(bitmap);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataLayout.setVisibility(View.GONE);
		}
	}

	private void showNarmal()
	{
		if (myAttentions == null || myAttentions.size() == 0)
		{
			noDataTv.setText("您现在还没有添加关注");
			noDataImage.setImageBitmap(bitmap);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The three show helpers pick the empty-state text and image for their tab. Each shows the
	 * hint when the list is null or empty and hides it otherwise.
	 */
	private void showFriend()
	{
		if (myFriends == null || myFriends.size() == 0)
		{
			noDataTv.setText(R.string.need_2_add);
			noDataImage.setImageBitmap(normalBitmap);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataLayout.setVisibility(View.GONE);
		}
	}

	// 获取好友信息任务
	class GetFriendTask extends AsyncLoader<String, Object, List<FriendModel>>
	{
		// The tab this page is for, taken on the main thread when the task is made.
		private int tab = type;

		public GetFriendTask(Context context)
		{
			super(context);
		}

		@Override
		protected List<FriendModel> doInBackground(String... params)
		{
			// Stays null when networkInfo is false; onPostExecute then shows the no-data toast.
			List<FriendModel> list = null;
			if (networkInfo)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "friendlists");
				int tempCount = 0;
				// The task's own tab is read here, so a tab change while the request is in
				// flight does not move the page to the newly selected tab's list.
				if (tab == 1)
				{
					if (myFriends == null)
					{
						myFriends = new ArrayList<FriendModel>();
					}
					// Paging offset example: with 50 friends already held, start is "50" and the
					// server returns entries 50 to 99.
					tempCount = myFriends.size();
				}
				if (tab == 2)
				{
					if (myAttentions == null)
					{
						myAttentions = new ArrayList<FriendModel>();
					}
					tempCount = myAttentions.size();
				}
				if (tab == 3)
				{
					if (myFens == null)
					{
						myFens = new ArrayList<FriendModel>();
					}
					tempCount = myFens.size();
				}

				map.put("start", "" + tempCount);
				map.put("limit", "50");
				map.put("type", "" + tab);
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				// Plain GET to the home endpoint; the module, controller and action keys pick the
				// friend list call.
				String result = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
				list = jsonParse.getFriendList(result);

			}
			return list;
		}

		@Override
		protected void onPostExecute(List<FriendModel> result)
		{
			super.onPostExecute(result);
			friendListView.onRefreshComplete();
			// A page for a tab the user has left since joins that tab's list, off screen.
			if (tab != type)
			{
				if (result != null)
				{
					(tab == 1 ? myFriends : tab == 2 ? myAttentions : myFens).addAll(result);
				}
				return;
			}
			// A null or empty page appends nothing and only shows a toast, so the rows already
			// shown stay.
			if (result != null && result.size() > 0)
			{
				if (type == 1)
				{
					myFriends.addAll(result);
					friendAdapter.setValue(myFriends);
				}
				if (type == 2)
				{
					myAttentions.addAll(result);
					friendAdapter.setValue(myAttentions);
				}
				if (type == 3)
				{
					myFens.addAll(result);
					friendAdapter.setValue(myFens);
				}
				friendAdapter.notifyDataSetChanged();
			}
			else
			{
				CommontUtils.showToast(getContext(), R.string.no_data);
			}

			// The empty-state view is checked after every load, so it also hides once a first page
			// arrives.
			if (type == 1)
			{
				showFriend();
			}
			if (type == 2)
			{
				showNarmal();
			}
			if (type == 3)
			{
				showFensNoData();
			}

		}

	}

	// 删除好友任务
	class DelFriendTask extends AsyncLoader<String, Object, ResultInfo>
	{

		public DelFriendTask(Context context)
		{
			super(context, R.string.update_message);
		}

		@Override
		protected ResultInfo doInBackground(String... params)
		{
			ResultInfo info = null;
			if (networkInfo)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "member");
				map.put("c", "api");
				map.put("a", "friend_delete");
				// type is read when the task runs, not when the popup opened, so the server is
				// told which relation to drop for the tab shown at that moment.
				map.put("type", type + "");
				map.put("fid", params[0]);
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
				String result = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
				info = jsonParse.getResult(result);
			}
			return info;
		}

		@Override
		protected void onPostExecute(ResultInfo result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				CommontUtils.showToast(getContext(), result.getMsg());
				// The server's message is shown for any reply. Only code 200 removes the entry
				// locally, via List.remove(Object), which drops the first element equal to
				// delFriend.
				if (result.getCode() == 200)
				{
					if (type == 1)
					{
						myFriends.remove(delFriend);
					}
					if (type == 2)
					{
						myAttentions.remove(delFriend);
					}
					friendAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				CommontUtils.showToast(getContext(), R.string.no_data);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Each branch clears that button's badge, switches type, points the adapter at that tab's
		// list (even if it is still null) and sets the empty state.
		if (checkedId == friendRadio.getId())
		{
			friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			type = 1;
			friendAdapter.setType(type);
			friendAdapter.setValue(myFriends);
			friendAdapter.notifyDataSetChanged();
			if ((myFriends == null || myFriends.size() == 0))
			{
				noDataLayout.setVisibility(View.VISIBLE);
				noDataTv.setText(R.string.need_2_add);
				noDataImage.setImageBitmap(normalBitmap);
			}
			else
			{
				noDataLayout.setVisibility(View.GONE);
			}
			// A tab is only fetched while it has no rows, so going back to a loaded tab keeps its
			// pages and costs no request.
			if (myFriends == null || myFriends.size() == 0)
			{
				new GetFriendTask(getContext()).execute(type + "");
			}

		}
		if (checkedId == guanZhuRadio.getId())
		{
			guanZhuRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			type = 2;
			friendAdapter.setType(type);
			friendAdapter.setValue(myAttentions);
			friendAdapter.notifyDataSetChanged();
			if (myAttentions == null || myAttentions.size() == 0)
			{
				noDataLayout.setVisibility(View.VISIBLE);
				noDataTv.setText(R.string.need_2_add);
				noDataImage.setImageBitmap(normalBitmap);
			}
			else
			{
				noDataLayout.setVisibility(View.GONE);
			}
			if (myAttentions == null || myAttentions.size() == 0)
			{
				new GetFriendTask(getContext()).execute(type + "");
			}
		}
		if (checkedId == fenRadio.getId())
		{
			fenRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			type = 3;
			friendAdapter.setType(type);
			friendAdapter.setValue(myFens);
			friendAdapter.notifyDataSetChanged();
			if (myFens == null || myFens.size() == 0)
			{
				noDataLayout.setVisibility(View.VISIBLE);
				noDataTv.setText("还没有关注的粉丝");
				noDataImage.setImageBitmap(bitmap);
			}
			else
			{
				noDataLayout.setVisibility(View.GONE);
			}
			if (myFens == null || myFens.size() == 0)
			{
				new GetFriendTask(getContext()).execute(type + "");
			}
		}
	}

	/**
	 * The request code 11110 is matched in onActivityResult to redraw the list after the chat
	 * closes.
	 */
	private void startToChat(FriendModel model)
	{
		if (type == 1)
		{
			Intent intent = new Intent();
			intent.setClass(getContext(), FriendChatActivity.class);
			intent.putExtra("model", model);
			intent.putExtra("friendType", type);
			intent.putExtra("userId", model.getMemberid());
			startActivityForResult(intent, 11110);
		}
		else
		{
			CommontUtils.showToast(getContext(), "成为好友才能聊天！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK reply with network up resets every tab and reloads the friends tab from
		// scratch.
		if (NetStateUtils.checkNetwork())
		{
			if (resultCode == RESULT_OK)
			{
				friendRadio.setChecked(true);
				if (myFriends != null)
				{
					myFriends.clear();
				}
				if (myAttentions != null)
				{
					myAttentions.clear();
				}
				if (myFens != null)
				{
					myFens.clear();
				}
				type = 1;
				// No parameter is needed because the task reads the type field. The lists were
				// just cleared, so it asks from start 0.
				new GetFriendTask(getContext()).execute();
			}
		}
		if (requestCode == 11110)
		{
			// On return from a chat the friends rows are redrawn only if that tab is still
			// selected.
			if (friendRadio.isChecked())
			{
				friendAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void finish()
	{

		super.finish();
	}

	/**
	 * 判断是否有未读消息
	 */
	private boolean fenState()
	{
		// Same scheme in both state checks. Example: frist_fens 2 and fensi 4 return true and
		// store 4, so the next call returns false until fensi grows again.
		boolean state = false;
		SharedPreferences preferences = getSharedPreferences(Constants.NUMBER, MODE_PRIVATE);
		int frist = preferences.getInt("frist_fens", 0);
		int second = preferences.getInt("fensi", 0);
		if (second > frist)
		{
			state = true;
			preferences.edit().putInt("frist_fens", second).commit();
		}
		return state;
	}

	private boolean friendState()
	{
		boolean state = false;
		SharedPreferences preferences = getSharedPreferences(Constants.NUMBER, MODE_PRIVATE);
		int frist = preferences.getInt("frist_friend", 0);
		int second = preferences.getInt("friend", 0);
		if (second > frist)
		{
			state = true;
			preferences.edit().putInt("frist_friend", second).commit();
		}
		return state;
	}

	/**
	 * Made anew in each onResume, so the object unregistered in onPause is the one that was
	 * registered.
	 */
	private DataBaseChageReceiver chageReceiver;

	class DataBaseChageReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Offline messages only redraw the rows; the adapter reads the newest message data
			// itself.
			if (intent.getAction().equals(Constants.OFFLINEMSG))
			{

				// 离线消息带过来的最新消息
				friendAdapter.notifyDataSetChanged();// 通知listview刷新数据
			}
			if (intent.getAction().equals(Constants.FRIENDMSG))
			{

				// A friend message redraws the badges, then loads the next page for the current
				// tab at offset list size, so new entries are appended rather than the list being
				// rebuilt.
				showNewMsg();
				// 好友消息，刷新当前列表数据
				new GetFriendTask(getContext()).execute(type + "");

			}

		}

	};

}
