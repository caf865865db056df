package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.activity.FriendChatActivity;
import com.dravitix.player.activity.FriendPhotoActivity;
import com.dravitix.player.activity.FriendSearchActivity;
import com.dravitix.player.activity.FriendsActivity;
import com.dravitix.player.activity.NewLoginActivity;
import com.dravitix.player.activity.NewUserDetailActivity;
import com.dravitix.player.activity.PhotoBrowserActivity;
import com.dravitix.player.activity.TogethorMovieActivity;
import com.dravitix.player.activity.UserDetailActivity;
import com.dravitix.player.activity.UserDynamicActivity;
import com.dravitix.player.activity.VerticalMainActivity;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.model.FriendModel;
import com.dravitix.player.service.LocationService;
import com.dravitix.player.socket.SocketClient;
import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.widget.slidview.DiscoverView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ChatServer;
import stubs.server.Store;

/** Member pages, friends, friend search, chat, heartbeat, meet and friend photos. */
public class SocialTest extends AppTestSupport {

	@Before
	public void startChat() {
		// Each test gets a fresh chat server, so registrations and kept messages never carry over
		// from one test to the next.
		ChatServer.start();
	}

	@After
	public void stopChat() {
		ChatServer.stop();
	}

	/** The type of from's like of to on the server: "1" like, "2" dislike, null none. */
	private static String like(String from, String to) {
		// Returns the type of the first matching like that from has given to.
		for (JSONObject like : Store.all("likes", "fromid", from)) {
			if (like.optString("toid").equals(to)) {
				return like.optString("type");
			}
		}
		return null;
	}

	/** The next screen the activity started, checked for its class. */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue. Two calls never see the same
		// start, and a call with nothing started fails with a null intent.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A socket text as the app's ChatModel writes it. */
	private static String text(int msgtype, String fid, String toid, String body, long time) {
		ChatModel chat = new ChatModel();
		chat.setMsgtype(msgtype);
		chat.setFid(fid);
		chat.setToid(toid);
		chat.setBody(body);
		chat.setCreateTime(time);
		// The socket carries Base64 of the ChatModel's text, and the listener in device decodes it
		// the same way.
		return Base64.encode(chat.toString().getBytes());
	}

	/** Another member's device: a SocketClient registered with the chat stand-in by a heartbeat. */
	private static SocketClient device(String memberid, final List<ChatModel> received) throws Exception {
		SocketClient client = new SocketClient();
		client.setRespListener(txt -> received.add(new ChatModel(new String(Base64.decode(txt)))));
		// Message type 1 with an empty receiver and body is the heartbeat. Waiting until the
		// server lists the member online keeps later sends from reaching an unregistered device.
		client.sendMsg(text(1, memberid, "", "", 0));
		runUntil(() -> ChatServer.online(memberid));
		return client;
	}

	private static int unread(String memberid) {
		return SqliteManager.getSqliteManager().getUnChatNumber(memberid);
	}

	@Test
	public void memberPageVoiceLikeChatAlbumAndTimeline() throws Exception {
		// The voice clip is set before the page opens, so the page loads it with the member.
		Store.find("members", "memberid", "10003").put("sign_voice", "voice_2.amr");
		// as the fame ranking, a comment head or a friend row opens it: "userId"
		final NewUserDetailActivity page = start(NewUserDetailActivity.class, new Intent().putExtra("userId", "10003"));
		final View root = page.getWindow().getDecorView();
		runUntil(() -> visibleText(root).contains("芭乐号:10003"));
		assertTrue(visibleText(root).contains("周晓晴\n22\n") && visibleText(root).contains("喜欢纪录片"));
		assertTrue(visibleText(root).contains("杭州 西湖区"));
		page.findViewById(R.id.user_detail_like).performClick();
		// No one is signed in yet, so a like sends the visitor to login instead.
		next(page, NewLoginActivity.class);

		// The clip is registered with the shadow player, 5000 ms long with no preparation delay,
		// so that the page's player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_2.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		page.findViewById(R.id.user_detail_star).performClick();
		final MediaPlayer player = ReflectionHelpers.getField(page, "mAudioPlayer");
		runUntil(() -> player.isPlaying());

		loginAs("10001");
		page.findViewById(R.id.user_detail_sendmsg).performClick();
		assertEquals("成为好友才能聊天！", ShadowToast.getTextOfLatestToast());
		// 周晓晴 likes 10001: a like back makes them friends, and the chat opens
		page.findViewById(R.id.user_detail_like).performClick();
		// The wait needs both the toast and the dismissed dialog before the server's likes are
		// read.
		runUntil(() -> "喜欢成功".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", like("10001", "10003"));
		page.findViewById(R.id.user_detail_sendmsg).performClick();
		FriendModel friend = (FriendModel) next(page, FriendChatActivity.class).getSerializableExtra("model");
		assertEquals("10003", friend.getMemberid());

		page.findViewById(R.id.user_detail_icon).performClick();
		assertEquals("10003", next(page, PhotoBrowserActivity.class).getStringExtra("userId"));
		page.findViewById(R.id.user_activity_layout).performClick();
		assertEquals("周晓晴", next(page, UserDynamicActivity.class).getStringExtra("nick"));
	}

	/** The page's player was let go and its once-a-second progress update is no longer queued. */
	private static void playerLetGo(Activity page) {
		MediaPlayer player = ReflectionHelpers.getField(page, "mAudioPlayer");
		// END is the state the shadow player reports once release() has been called.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		Handler handler = ReflectionHelpers.getField(page, "mHandler");
		// A progress update still queued would run against the released player after the page is
		// gone.
		assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(page, "updateTimeTask")));
	}

	@Test
	public void memberPageLeftGivesBackTheSpeakerAndClosedLetsThePlayerGo() throws Exception {
		Store.find("members", "memberid", "10003").put("sign_voice", "voice_2.amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_2.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// With a maximum range of 5, the reading of 0 sent below counts as near.
		shadowOf(proximity).setMaximumRange(5);
		shadowOf(sensors).addSensor(proximity);
		ActivityController<NewUserDetailActivity> controller = Robolectric.buildActivity(NewUserDetailActivity.class,
				new Intent().putExtra("userId", "10003")).setup();
		final NewUserDetailActivity page = controller.get();
		runUntil(() -> visibleText(page.getWindow().getDecorView()).contains("芭乐号:10003"));
		page.findViewById(R.id.user_detail_star).performClick();
		final MediaPlayer player = ReflectionHelpers.getField(page, "mAudioPlayer");
		runUntil(() -> player.isPlaying());
		// held to the ear, the clip goes to the earpiece
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// Pausing alone must restore normal audio mode, before stop or destroy run.
		controller.pause();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		controller.stop().destroy();
		playerLetGo(page);
	}

	@Test
	public void memberDetailClosedWhilePlayingLetsThePlayerGo() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_2.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<UserDetailActivity> controller = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent().putExtra("userId", "10002")).setup();
		final UserDetailActivity page = controller.get();
		runUntil(() -> page.findViewById(R.id.user_detail_lu).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.user_detail_lu).performClick();
		final MediaPlayer player = ReflectionHelpers.getField(page, "mAudioPlayer");
		runUntil(() -> player.isPlaying());
		page.findViewById(R.id.main_serarc_back).performClick();
		controller.pause().stop().destroy();
		playerLetGo(page);
	}

	/** A finger presses a row of the list past the long-press time and lets go. */
	private static void longPress(ListView list, int child) {
		View row = list.getChildAt(child);
		long time = SystemClock.uptimeMillis();
		int x = row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling 200 ms past the long-press timeout lets the long-press callback fire before the
		// finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		// The lift keeps the press's down time, so the list treats it as the same gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void friendsTabsTapChatsSearchOpensLongPressDeletes() throws Exception {
		loginAs("10001");
		// as UserActivity opens it
		FriendsActivity friends = start(FriendsActivity.class, new Intent().putExtra("userId", "10001"));
		final PullToRefreshListView pull = (PullToRefreshListView) friends.findViewById(R.id.friend_listview);
		runUntil(() -> visibleText(pull).contains("陈默"));
		friends.findViewById(R.id.friend_center).performClick();
		runUntil(() -> visibleText(pull).equals("陈默\n[离线]\n王大海\n[离线]\n"));
		friends.findViewById(R.id.friend_right).performClick();
		runUntil(() -> visibleText(pull).equals("陈默\n[离线]\n周晓晴\n[离线]\n许诺\n[离线]\n"));
		friends.findViewById(R.id.friend_left).performClick();
		runUntil(() -> visibleText(pull).equals("陈默\n[离线]\n"));

		ListView list = pull.getRefreshableView();
		// Child 0 is the list's refresh header, so the first friend row is at position 1.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("10002", ((FriendModel) next(friends, FriendChatActivity.class).getSerializableExtra("model"))
				.getMemberid());
		friends.findViewById(R.id.main_serarc_button).performClick();
		assertEquals(1, next(friends, FriendSearchActivity.class).getIntExtra("type", 0));

		longPress(list, 1);
		ViewGroup actions = (ViewGroup) shadowOf(friends.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		assertEquals("删除", ((TextView) actions.getChildAt(0)).getText().toString());
		actions.getChildAt(0).performClick();
		// The wait covers both the like being removed on the server and the row leaving the list.
		runUntil(() -> like("10001", "10002") == null && visibleText(pull).isEmpty());
		// the long press opened no chat under the actions
		assertNull(shadowOf(friends).getNextStartedActivity());
	}

	@Test
	public void friendsTabTappedWhileAnotherTabLoadsKeepsEachTabsRows() throws Exception {
		loginAs("10001");
		FriendsActivity friends;
		// the server answers nothing until the follows tab is tapped, the friends tab's first page loading
		synchronized (Store.class) {
			friends = start(FriendsActivity.class, new Intent().putExtra("userId", "10001"));
			friends.findViewById(R.id.friend_center).performClick();
		}
		final PullToRefreshListView pull = (PullToRefreshListView) friends.findViewById(R.id.friend_listview);
		runUntil(() -> visibleText(pull).equals("陈默\n[离线]\n王大海\n[离线]\n"));
		friends.findViewById(R.id.friend_left).performClick();
		// The check comes after a single idle, not a wait. The friends tab must show the rows its
		// own first page brought, even though they arrived while the follows tab was current.
		ShadowLooper.idleMainLooper();
		assertEquals("陈默\n[离线]\n", visibleText(pull));
	}

	@Test
	public void friendSearchListsEachKeywordsMatchesAndOpensChat() throws Exception {
		loginAs("10001");
		// A one-way like from 10004 to 10001 is added. The searches below still list only the
		// keyword's own match.
		Store.add("likes", "id", new JSONObject().put("fromid", "10004").put("toid", "10001").put("type", "1")
				.put("createtime", Store.stamp()));
		FriendsActivity friends = start(FriendsActivity.class, new Intent().putExtra("userId", "10001"));
		friends.findViewById(R.id.main_serarc_button).performClick();
		FriendSearchActivity search = follow(friends, FriendSearchActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.search_text);
		final PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.friend_search_listview);
		keyword.setText("王");
		// This is the keyboard's search key, which starts the search.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		runUntil(() -> visibleText(found).equals("王大海\n[离线]\n"));
		keyword.setText("陈");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		runUntil(() -> visibleText(found).equals("陈默\n[离线]\n"));
		ListView list = found.getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("10002", ((FriendModel) next(search, FriendChatActivity.class).getSerializableExtra("model"))
				.getMemberid());
	}

	@Test
	public void chatPagesHistorySendsReceivesAndKeepsWhatComesWhileClosed() throws Exception {
		loginAs("10001");
		// The service sends 10001's heartbeat, and the other device's messages need 10001
		// registered.
		Robolectric.setupService(LocationService.class);
		runUntil(() -> ChatServer.online("10001"));
		List<ChatModel> received = new CopyOnWriteArrayList<ChatModel>();
		SocketClient chenmo = device("10002", received);
		// 25 messages while no chat is open: kept and counted as unread
		for (int i = 1; i <= 25; i++) {
			// The timestamps are distinct and one second apart, so the kept order follows i.
			chenmo.sendMsg(text(0, "10002", "10001", "消息" + i, 1700000000000L + i * 1000));
		}
		runUntil(() -> unread("10002") == 25);
		final FriendsActivity friends = start(FriendsActivity.class, new Intent().putExtra("userId", "10001"));
		final PullToRefreshListView rows = (PullToRefreshListView) friends.findViewById(R.id.friend_listview);
		// The 25 before the name is the unread badge. The row shows online because 10002's device
		// has registered.
		runUntil(() -> visibleText(rows).equals("25\n陈默\n[在线]\n"));

		rows.getRefreshableView().performItemClick(rows.getRefreshableView().getChildAt(1), 1, 0);
		ActivityController<FriendChatActivity> controller = Robolectric.buildActivity(FriendChatActivity.class,
				next(friends, FriendChatActivity.class)).setup();
		final PullToRefreshListView chat = (PullToRefreshListView) controller.get().findViewById(R.id.friend_chat_list);
		// Two of the adapter's rows are not messages, so the first page shows 20 of the 25 kept.
		runUntil(() -> chat.getRefreshableView().getAdapter().getCount() == 20 + 2);
		// Opening the conversation clears its unread count.
		assertEquals(0, unread("10002"));
		// The list is scrolled to the top first, since only a pull from there loads the older
		// page.
		chat.getRefreshableView().setSelection(0);
		ShadowLooper.idleMainLooper();
		pullDown(chat);
		// The older page adds the 5 remaining messages: 25 + 2.
		runUntil(() -> chat.getRefreshableView().getAdapter().getCount() == 25 + 2);

		((EditText) controller.get().findViewById(R.id.et_sendmessage)).setText("晚上一起看电影");
		controller.get().findViewById(R.id.btn_send).performClick();
		runUntil(() -> !received.isEmpty());
		assertEquals("晚上一起看电影", received.get(0).getBody());
		assertEquals("10001", received.get(0).getFid());
		String key = SqliteManager.getSqliteManager().getChatKey("10002");
		// A list of one from offset 0 is the newest message of the conversation.
		assertEquals("晚上一起看电影", SqliteManager.getSqliteManager().getChatList(0, 1, key).get(0).getBody());

		chenmo.sendMsg(text(0, "10002", "10001", "好啊", System.currentTimeMillis()));
		runUntil(() -> visibleText(chat).contains("好啊"));
		// meanwhile another member's messages go to that member's own conversation, unread
		SocketClient zhou = device("10003", received);
		zhou.sendMsg(text(0, "10003", "10001", "在吗", System.currentTimeMillis()));
		zhou.sendMsg(text(0, "10003", "10001", "在吗？", System.currentTimeMillis() + 1000));
		runUntil(() -> unread("10003") == 2);
		String other = SqliteManager.getSqliteManager().getChatKey("10003");
		assertEquals(2, SqliteManager.getSqliteManager().getChatList(0, 20, other).size());
		// with no face of the open friend's (the row falls back to its sender's own)
		assertEquals("", SqliteManager.getSqliteManager().getChatList(0, 20, other).get(0).getImageUrl());
		// The open conversation's newest message is still 好啊, so 10003's messages did not land in
		// it.
		assertEquals("好啊", SqliteManager.getSqliteManager().getChatList(0, 1, key).get(0).getBody());

		controller.pause().stop().destroy();
		chenmo.sendMsg(text(0, "10002", "10001", "几点", System.currentTimeMillis()));
		// After the page closes, a new message is unread again and counts from zero: 1.
		runUntil(() -> visibleText(rows).equals("1\n陈默\n[在线]\n"));
	}

	@Test
	public void chatMessageFromAYearAgoShowsItsDate() throws Exception {
		loginAs("10001");
		Robolectric.setupService(LocationService.class);
		runUntil(() -> ChatServer.online("10001"));
		Calendar then = Calendar.getInstance();
		// A message a year old is never from today, so the row shows its month and day, not just
		// the time.
		then.add(Calendar.YEAR, -1);
		device("10002", new CopyOnWriteArrayList<ChatModel>())
				.sendMsg(text(0, "10002", "10001", "去年今天", then.getTimeInMillis()));
		runUntil(() -> unread("10002") == 1);
		final FriendsActivity friends = start(FriendsActivity.class, new Intent().putExtra("userId", "10001"));
		final ListView rows = ((PullToRefreshListView) friends.findViewById(R.id.friend_listview)).getRefreshableView();
		runUntil(() -> visibleText(rows).contains("陈默"));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		FriendChatActivity chat = start(FriendChatActivity.class, next(friends, FriendChatActivity.class));
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.friend_chat_list)).getRefreshableView();
		// One message plus the two non-message rows.
		runUntil(() -> list.getAdapter().getCount() == 1 + 2);
		assertTrue(visibleText(list).contains(new SimpleDateFormat("MM-dd HH:mm").format(then.getTime()) + "\n去年今天"));
	}

	@Test
	public void heartbeatRegistersTheMemberEveryFiveSecondsAndFetchesKeptMessages() throws Exception {
		loginAs("10001");
		SocketClient chenmo = device("10002", new CopyOnWriteArrayList<ChatModel>());
		chenmo.sendMsg(text(0, "10002", "10001", "在吗", System.currentTimeMillis()));
		// The message is kept on the server before 10001 has any heartbeat. The service's first
		// heartbeat must fetch it.
		settle(500);
		// as BaleApplication.startService starts it
		Robolectric.setupService(LocationService.class);
		runUntil(() -> ChatServer.online("10001") && unread("10002") == 1);
	}

	private static String topCard(DiscoverView stack) {
		// An empty stack reads as "".
		return stack.getChildCount() == 0 ? ""
				: ((TextView) stack.getCurrentView().findViewById(R.id.swipe_name)).getText().toString();
	}

	/** Half a second of screen frames, as a device draws them, so that scroll animations run. */
	private static void frames(View root) {
		// The bitmap needs the root laid out, since Bitmap.createBitmap rejects a zero width or
		// height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Thirty draws 20 ms apart advance the looper 600 ms in all.
		for (int i = 0; i < 30; i++) {
			root.draw(canvas);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** A finger drags the top card sideways by dx and lets go. */
	private static void swipe(DiscoverView stack, int dx) {
		View card = stack.getCurrentView();
		long time = SystemClock.uptimeMillis();
		int x = card.getWidth() / 2, y = card.getHeight() / 2;
		card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 50 ms apart, each a tenth further. dx * i is taken before dividing, so
			// with dx of 1000 the finger is at x + 100, x + 200, and so on. The lift comes at 600
			// ms with the full dx.
			card.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		card.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, x + dx, y, 0));
		frames(card.getRootView());
	}

	@Test
	public void meetStackLikesPassesAndLoadsMore() throws Exception {
		loginAs("10002");
		// as the side menu opens it
		TogethorMovieActivity meet = start(TogethorMovieActivity.class, new Intent());
		final DiscoverView stack = (DiscoverView) meet.findViewById(R.id.togethor_image);
		runUntil(() -> topCard(stack).startsWith("周晓晴"));
		// A full-width drag to the right likes the card, and one to the left gives dislike "2".
		swipe(stack, stack.getWidth());
		runUntil(() -> "1".equals(like("10002", "10003")) && topCard(stack).startsWith("苏青"));
		// The member is added after the stack has loaded, so reaching it proves that running out
		// of cards loads more from the server.
		Store.add("members", null, new JSONObject(Store.find("members", "memberid", "10007").toString())
				.put("memberid", "10009").put("nick", "新来的"));
		swipe(stack, -stack.getWidth());
		runUntil(() -> "2".equals(like("10002", "10005")) && topCard(stack).startsWith("许诺"));
		meet.findViewById(R.id.swipe_like).performClick();
		// The button's like animates the card away, so frames are drawn before the wait.
		frames(stack.getRootView());
		runUntil(() -> "1".equals(like("10002", "10007")) && topCard(stack).startsWith("新来的"));
	}

	@Test
	public void meetStackPostsEachCardSwipedWhileTheServerIsSlow() throws Exception {
		loginAs("10002");
		Store.add("members", null, new JSONObject(Store.find("members", "memberid", "10007").toString())
				.put("memberid", "10009").put("nick", "新来的"));
		TogethorMovieActivity meet = start(TogethorMovieActivity.class, new Intent());
		final DiscoverView stack = (DiscoverView) meet.findViewById(R.id.togethor_image);
		runUntil(() -> topCard(stack).startsWith("周晓晴"));
		// the server answers nothing until the third card is swiped
		synchronized (Store.class) {
			swipe(stack, stack.getWidth());
			swipe(stack, -stack.getWidth());
			swipe(stack, stack.getWidth());
		}
		runUntil(() -> "1".equals(like("10002", "10003")) && "2".equals(like("10002", "10005"))
				&& "1".equals(like("10002", "10007")));
		// every post has answered and each stack reload it started has closed its progress dialog
		runUntil(() -> ShadowToast.shownToastCount() == 3
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertTrue(topCard(stack).startsWith("新来的"));
	}

	@Test
	public void sideMenuMeetRowShowsEveryoneToSignedOutMember() throws Exception {
		VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		// The side menu's row 3 is the meet row.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		final DiscoverView stack = (DiscoverView) follow(home, TogethorMovieActivity.class).findViewById(R.id.togethor_image);
		runUntil(() -> topCard(stack).startsWith("林小雨"));
		assertTrue(visibleText(stack).contains("陈默"));
	}

	@Test
	public void headPhotoOpensFriendPhotosWhoseDislikeComesBackOk() throws Exception {
		loginAs("10004");
		final TogethorMovieActivity meet = start(TogethorMovieActivity.class, new Intent());
		final DiscoverView stack = (DiscoverView) meet.findViewById(R.id.togethor_image);
		runUntil(() -> topCard(stack).startsWith("林小雨"));
		stack.getCurrentView().findViewById(R.id.swipe_image).performClick();
		Intent open = next(meet, FriendPhotoActivity.class);
		final FriendPhotoActivity photos = start(FriendPhotoActivity.class, open);
		final ViewPager pages = (ViewPager) photos.findViewById(R.id.photo_view);
		runUntil(() -> pages.getAdapter().getCount() == 3);
		// Jumping without smooth scroll makes page 2 current at once.
		pages.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		assertTrue(visibleText(pages).contains("林小雨  24"));

		photos.findViewById(R.id.friend_photo_dislike).performClick();
		runUntil(() -> photos.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		assertEquals("2", like("10004", "10001"));
		// The photo page's OK result is handed to the meet page, as the system would. The meet
		// page then moves past the disliked card.
		shadowOf(meet).receiveResult(open, Activity.RESULT_OK, null);
		runUntil(() -> topCard(stack).startsWith("周晓晴"));
		// The like is read again after a settle. Handling the result must leave the dislike on the
		// server unchanged.
		settle(500);
		assertEquals("2", like("10004", "10001"));
	}
}
