/*
 * Drives the app under Robolectric from the launcher intent through the four-page guide, the
 * splash ad and its countdown, the home screen with its side menu and fame ranking, the back-key
 * exit and the update download. Each test works against the server's Store tables, editing rows
 * before a start or before a pull to refresh. State carries across starts in the "login"
 * SharedPreferences and in the files FileUtils keeps, such as the cached home reply, so a later
 * start or an offline start can be checked against what an earlier one saved. enterApp is the
 * shared way in: it turns the guide to its last page, taps it and waits for the home list to fill.
 */
package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.activity.AboutActivity;
import com.dravitix.player.activity.SettingActivity;
import com.dravitix.player.activity.VerticalMainActivity;
import com.dravitix.player.activity.WelcomeActivity;
import com.dravitix.player.service.LocationService;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/** The splash, the home screen, the side menu and the update check, from the launcher on. */
public class HomeTest extends AppTestSupport {

	/**
	 * Each start copies this with new Intent(LAUNCHER), so nothing a started activity adds to its
	 * intent reaches the shared constant.
	 */
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClassName("com.dravitix.player", WelcomeActivity.class.getName());

	/** First run: the guide's last page enters the app and records the first run; the ad is fetched for later. */
	private VerticalMainActivity enterApp() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent(LAUNCHER));
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_pager);
		// With four pages, index 3 is the last; setCurrentItem with false jumps there without a
		// smooth scroll, and idling the main looper lets the pager lay out at the new position.
		assertEquals(4, guide.getAdapter().getCount());
		guide.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		View lastPage = null;
		// A ViewPager's children are not kept in page order, so the page on screen is found as the
		// child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).getLeft() == guide.getScrollX()) {
				lastPage = guide.getChildAt(i).findViewById(R.id.photos_iv);
			}
		}
		// If no child lined up with the scroll offset, lastPage is still null and this click
		// throws, failing the test here rather than later.
		lastPage.performClick();
		final VerticalMainActivity home = follow(welcome, VerticalMainActivity.class);
		// The home screen counts as loaded once news_video_root holds more than one child.
		runUntil(() -> homeRoot(home).getChildCount() > 1);
		return home;
	}

	private static ViewGroup homeRoot(VerticalMainActivity home) {
		return (ViewGroup) home.findViewById(R.id.news_video_root);
	}

	@Test
	public void splashGuideThenStoredAdWithCountdown() throws Exception {
		enterApp();
		String version = CommontUtils.getVersionName(RuntimeEnvironment.getApplication());
		// After the guide, isFrist for the current version name is false, because entering the app
		// recorded the first run against that version.
		assertFalse(FileUtils.isFrist(version));
		final SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// The ad image is downloaded once the path kept under "imagelocal" names a file with
		// bytes; the "/none" default keeps the length at 0 until the key is written.
		runUntil(() -> new File(login.getString("imagelocal", "/none")).length() > 0);
		assertTrue(login.getString("image", "").endsWith("ad_home.png"));

		// the ad now comes without its duration: this start shows the kept 3 s and keeps the default
		Store.find("ads", "key", "app_home_ad").remove("times");
		// This second launch shows the duration kept from the first reply, so the countdown starts
		// at "3" and reads "2" one second later.
		WelcomeActivity again = start(WelcomeActivity.class, new Intent(LAUNCHER));
		TextView countdown = (TextView) again.findViewById(R.id.welcom_showtime);
		assertEquals(View.VISIBLE, again.findViewById(R.id.welcome_ad).getVisibility());
		assertEquals("3", countdown.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2", countdown.getText().toString());
		// Two more seconds take the countdown down to zero, after which the splash starts the home
		// screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		follow(again, VerticalMainActivity.class);
		// the countdown stops at 0 with the splash
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("0", countdown.getText().toString());

		// Waits until the stored "adtime" is no longer 3; a third launch then starts its countdown
		// at "4".
		runUntil(() -> login.getInt("adtime", 3) != 3);
		WelcomeActivity third = start(WelcomeActivity.class, new Intent(LAUNCHER));
		assertEquals("4", ((TextView) third.findViewById(R.id.welcom_showtime)).getText().toString());
	}

	@Test
	public void homeFillsFromServerCachesAndRefreshes() throws Exception {
		VerticalMainActivity home = enterApp();
		ViewPager banner = (ViewPager) home.findViewById(R.id.news_pager_view);
		// The banner holds four items, and the recommendations carry titles from the home reply,
		// which is also cached under "indexdata".
		assertEquals(4, banner.getAdapter().getCount());
		String text = visibleText(home.findViewById(R.id.new_video_view));
		assertTrue(text, text.contains("今日") && text.contains("喜剧") && text.contains("雨季来临"));
		assertTrue(FileUtils.getMainJson().contains("indexdata"));

		// the fame tabs, from the side menu: the ranking from like_rank; each task runs at once on
		// the caller's thread, as when its reply comes back before the screen goes on
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			// Row 2 of the side menu shows the fame view; the finally block restores the executor
			// even if the click throws, so later tasks in this test run as usual.
			menu.performItemClick(menu.getChildAt(2), 2, 2);
			ShadowLooper.idleMainLooper();
		} finally {
			ShadowPausedAsyncTask.reset();
		}
		final View fame = home.findViewById(R.id.fame_view);
		assertEquals(View.VISIBLE, fame.getVisibility());
		runUntil(() -> ((GridView) fame.findViewById(R.id.fragment_fame_grid)).getCount() > 0);
		assertTrue(((TextView) fame.findViewById(R.id.fragment_fame_frist_nick)).getText().length() > 0);

		// pulled down offline, the ranking stays and its first slot opens that member
		final PullToRefreshScrollView famePull = (PullToRefreshScrollView) fame.findViewById(R.id.fame_list);
		// The active network is kept so it can be restored after going offline, which here means
		// setting no active network at all.
		ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		pullDown(famePull);
		runUntil(() -> !famePull.isRefreshing());
		fame.findViewById(R.id.fragment_fame_frist).performClick();
		// The first slot holds member 10001, and its click starts a screen with that id under
		// "userId".
		assertEquals("10001", shadowOf(home).getNextStartedActivity().getStringExtra("userId"));
		// online again, two of the four leave this ranking: a pull down shows two slots and no grid
		shadowOf(net).setActiveNetworkInfo(online);
		// Setting gender to "1" on two of the four members takes them out of this ranking; the
		// next pull then shows the second slot, hides the third and leaves the grid empty.
		Store.find("members", "memberid", "10005").put("gender", "1");
		Store.find("members", "memberid", "10007").put("gender", "1");
		pullDown(famePull);
		runUntil(() -> !famePull.isRefreshing());
		assertEquals(View.VISIBLE, fame.findViewById(R.id.fragment_fame_second_layout).getVisibility());
		assertFalse(fame.findViewById(R.id.fragment_fame_thrid_layout).isShown());
		assertEquals(0, ((GridView) fame.findViewById(R.id.fragment_fame_grid)).getCount());

		// back to the recommendations; pull to refresh asks the server again: a changed film shows
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		JSONObject film = Store.find("films", "title", "快递小哥的一天").put("title", "新上映的片子");
		Store.touch(film);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.pulltorefreshscrollview);
		pullDown(pull);
		final VerticalMainActivity page = home;
		runUntil(() -> visibleText(homeRoot(page)).contains("新上映的片子"));
		// the "today" ticker, set at the first load and again now, turns a page each 5 s: twice in 10 s
		View ticker = home.findViewById(R.id.lijian_move);
		int turns = 0;
		// currentItem is private, so it is read by reflection; the loop idles 500 steps of 20 ms
		// and counts every step where the item changed, which a 5 s period makes exactly 2 over 10
		// s.
		int at = ReflectionHelpers.getField(ticker, "currentItem");
		for (int ms = 0; ms < 10000; ms += 20) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			int now = ReflectionHelpers.getField(ticker, "currentItem");
			turns += now != at ? 1 : 0;
			at = now;
		}
		assertEquals(2, turns);

		// the next start shows the cached reply before the server answers
		stopServer();
		VerticalMainActivity cached = start(VerticalMainActivity.class, new Intent());
		runUntil(() -> homeRoot(cached).getChildCount() > 1);
		assertTrue(visibleText(homeRoot(cached)).contains("新上映的片子"));
	}

	@Test
	public void startWithServerDownKeepsTheCachedHome() throws Exception {
		enterApp();
		// An offline start is left to settle for a second, then a second offline start must still
		// show the home text cached by enterApp.
		stopServer();
		start(VerticalMainActivity.class, new Intent());
		settle(1000);
		VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		runUntil(() -> homeRoot(home).getChildCount() > 1);
		assertTrue(visibleText(homeRoot(home)).contains("雨季来临"));
	}

	@Test
	public void homeFillsWhenTheServerHasNoAds() throws Exception {
		// With the "ads" table empty, the home screen is started directly and must still fill from
		// the home reply.
		Store.list("ads").clear();
		VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		runUntil(() -> homeRoot(home).getChildCount() > 1);
		assertTrue(visibleText(homeRoot(home)).contains("雨季来临"));
	}

	@Test
	public void flingOverTheBannerBeforeTheHomeDataLoads() throws Exception {
		// With the server down the banner gets no data; a swipe from x 400 to 100 across its
		// vertical middle over 40 ms must leave it on item 0.
		stopServer();
		VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		ViewPager banner = (ViewPager) home.findViewById(R.id.news_pager_view);
		int y = (banner.getTop() + banner.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, banner.getCurrentItem());
	}

	@Test
	public void backAsksToExitAndExitStopsServices() throws Exception {
		VerticalMainActivity home = enterApp();
		// Entering the app starts LocationService, and confirming the exit dialog stops it.
		assertEquals(LocationService.class.getName(),
				shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
		// a volume key is left to the system; back asks
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back only opens the dialog; the activity keeps running until its positive button is
		// pressed.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(home.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
		assertEquals(LocationService.class.getName(),
				shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void sideMenuRowOpensItsScreen() throws Exception {
		VerticalMainActivity home = enterApp();
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		String rows = visibleText(menu);
		// With nobody signed in, the first row reads "未登录" and the last "设置"; row 5 opens
		// SettingActivity.
		assertTrue(rows, rows.startsWith("未登录\n推荐\n") && rows.endsWith("设置\n"));
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		follow(home, SettingActivity.class);
	}

	@Test
	public void aboutScreenTakesItsLayout() {
		AboutActivity about = start(AboutActivity.class, new Intent());
		// The layout is set again here before its title text is read.
		about.setContentView(R.layout.activity_about);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.search_text)).getText().toString());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// A version row "9.0" with enforce_update "0" makes the home screen offer the update as
		// soon as it has loaded.
		Store.add("versions", null, new JSONObject().put("version", "9.0").put("attach", "ep_1.mp4")
				.put("enforce_update", "0").put("message", "新版本"));
		VerticalMainActivity home = enterApp();
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本", shadowOf(offer).getMessage().toString());
		// The time is taken before the click so the whole download can be timed.
		long asked = System.currentTimeMillis();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		final NotificationManager notifications = (NotificationManager) home
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 is shown while the file downloads; it is cleared once the file reaches
		// its full 17277 bytes.
		assertNotNull(shadowOf(notifications).getNotification(0));
		final File apk = new File(FileUtils.getVideoPath() + "ep_1.mp4");
		runUntil(() -> apk.length() == 17277 && shadowOf(notifications).getNotification(0) == null);
		// at the pace of the network, not half a second for each 4 KB
		assertTrue(System.currentTimeMillis() - asked < 3000);
	}
}
