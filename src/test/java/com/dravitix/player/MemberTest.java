/*
 * Covers the member side of the app under Robolectric against the server's Store: sign-in through
 * the qq and sina buttons and through the web login page, the web pages opened from the menu,
 * settings and splash ad, the profile's head image and voice signature, the account editor, the
 * credits tabs, the settings switches with update check and cache clean, and the recommended apps
 * list. Many tests sign in with loginAs, act on a screen, then compare the member
 * FileUtils.getUserInfo has saved with the member's row in Store. Screens started for a result are
 * run by hand with answer or receiveResult, which hand each answer back to its caller. Some tests
 * take over the AsyncTask executor or read private fields to order replies or watch playback.
 */
package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.activity.AppActivity;
import com.dravitix.player.activity.CreditsActivity;
import com.dravitix.player.activity.HelpActivity;
import com.dravitix.player.activity.NewLoginActivity;
import com.dravitix.player.activity.SettingActivity;
import com.dravitix.player.activity.SignEditActivity;
import com.dravitix.player.activity.UserAccountActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.activity.VerticalMainActivity;
import com.dravitix.player.activity.WelcomeActivity;
import com.dravitix.player.activity.WorkChooseActivity;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.FileUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kankan.wheel.widget.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/** Sign-in, the web pages, the member's profile and account, credits, settings and apps. */
public class MemberTest extends AppTestSupport {

	/** The home screen as the splash starts it, kept to be paused and resumed; its appinit has answered. */
	private ActivityController<VerticalMainActivity> home() throws Exception {
		// setup takes the activity through create, start and resume; the non-empty help URL is
		// what the menu's web rows depend on, so it is awaited before any test uses the menu.
		ActivityController<VerticalMainActivity> home = Robolectric.buildActivity(VerticalMainActivity.class,
				new Intent()).setup();
		runUntil(() -> FileUtils.getHelpUrl().length() > 0);
		return home;
	}

	private static ListView menu(Activity home) {
		return (ListView) home.findViewById(R.id.menu_list);
	}

	private static void clickRow(ListView list, int row) {
		// The child view, its position and its id are all the row index, which holds while the
		// list shows from its first row, so child index and position agree.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static String lastUrl(HelpActivity help) {
		return shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
	}

	/** This install's account on a platform, as the sign-in stand-in keeps it. */
	private static void platformAccount(String platform, String uid) {
		// commit writes at once, so the account is in place before the sign-in button reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).edit()
				.putString(platform, uid).commit();
	}

	@Test
	public void qqSignInFromMenuSavesMemberAndShowsItInHeader() throws Exception {
		ActivityController<VerticalMainActivity> home = home();
		// With nobody signed in, row 0 of the menu opens the sign-in screen.
		clickRow(menu(home.get()), 0);
		final NewLoginActivity login = follow(home.get(), NewLoginActivity.class);
		platformAccount("qq", "qq-seed-10003");
		login.findViewById(R.id.login_qq).performClick();
		runUntil(() -> login.isFinishing());
		assertEquals("10003", FileUtils.getUserInfo().getMemberid());
		UserActivity user = follow(login, UserActivity.class);
		assertEquals("周晓晴", ((TextView) user.findViewById(R.id.user_nick)).getText().toString());
		// Pausing and resuming lets the home screen read the newly saved member; main_new_back
		// opens the side menu, whose header then starts with the member's nick.
		home.pause().resume();
		home.get().findViewById(R.id.main_new_back).performClick();
		settle(300);
		String header = visibleText(menu(home.get()));
		assertTrue(header, header.startsWith("周晓晴\n"));
	}

	@Test
	public void sinaSignInOfANewAccountMakesTheMemberAndReturnsToAnOfflineCaller() throws Exception {
		// A caller marked "offline" gets RESULT_OK back and no other screen is started after
		// sign-in.
		final NewLoginActivity login = start(NewLoginActivity.class, new Intent().putExtra("from", "offline"));
		login.findViewById(R.id.login_weibo).performClick();
		runUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		UserInfo saved = FileUtils.getUserInfo();
		JSONObject member = Store.find("members", "memberid", saved.getMemberid());
		// A sina account the Store has no member for makes a new member, whose weibo id starts
		// "sina-" and whose nick is "微博用户" followed by its member id.
		assertTrue(member.getString("weibo_userid").startsWith("sina-"));
		assertEquals("微博用户" + saved.getMemberid(), saved.getNick());
	}

	@Test
	public void webLoginReturnsTheMemberAndShowsItInHeader() throws Exception {
		ActivityController<VerticalMainActivity> home = home();
		clickRow(menu(home.get()), 0);
		// The home screen started sign-in for a result, so the test starts that screen from the
		// same intent in order to hand the result back later.
		IntentForResult toLogin = shadowOf(home.get()).getNextStartedActivityForResult();
		NewLoginActivity login = start(NewLoginActivity.class, toLogin.intent);
		login.findViewById(R.id.login_bale).performClick();
		Intent page = shadowOf(login).getNextStartedActivityForResult().intent;
		HelpActivity help = start(HelpActivity.class, page);
		assertEquals("http://localhost:18480/applogin.html", lastUrl(help));
		// the page's form posts the account; its script hands the reply to the screen
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", "xiaoyu");
		form.put("password", "123456");
		// The test posts the form itself and pulls the script's argument out of the reply.
		String html = HttpClients.request2String(lastUrl(help), form, null, "post", false);
		// 18 is the length of "window.bale.login(", so the substring is exactly the argument text;
		// wrapping it in brackets makes it a JSON array whose element 0 is the string help.login
		// takes.
		String call = html.substring(html.indexOf("window.bale.login(") + 18, html.indexOf(");</script>"));
		help.login(new JSONArray("[" + call + "]").getString(0));
		assertTrue(help.isFinishing());
		assertEquals("10001", FileUtils.getUserInfo().getMemberid());
		// Results go back down the chain by hand: the web screen's answer to sign-in, then
		// sign-in's answer to the home screen.
		shadowOf(login).receiveResult(page, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
		assertTrue(login.isFinishing());
		UserActivity user = follow(login, UserActivity.class);
		assertEquals("林小雨", text(user, R.id.user_nick));
		shadowOf(home.get()).receiveResult(toLogin.intent, shadowOf(login).getResultCode(),
				shadowOf(login).getResultIntent());
		home.pause().resume();
		home.get().findViewById(R.id.main_new_back).performClick();
		settle(300);
		String header = visibleText(menu(home.get()));
		assertTrue(header, header.startsWith("林小雨\n"));
	}

	@Test
	public void helpActivityAndAdPagesOpenInTheWebScreen() throws Exception {
		ActivityController<VerticalMainActivity> home = home();
		// Row 4 opens the activities page with its title; row 5 opens settings, whose help row
		// opens the help page.
		clickRow(menu(home.get()), 4);
		HelpActivity activityPage = follow(home.get(), HelpActivity.class);
		assertEquals(Store.BASE + "huodong.html", lastUrl(activityPage));
		assertEquals("芭乐活动", ((TextView) activityPage.findViewById(R.id.search_text)).getText().toString());

		clickRow(menu(home.get()), 5);
		SettingActivity setting = follow(home.get(), SettingActivity.class);
		setting.findViewById(R.id.tv_help_callback).performClick();
		HelpActivity helpPage = follow(setting, HelpActivity.class);
		assertEquals(Store.BASE + "help.html", lastUrl(helpPage));
		assertEquals("帮助", ((TextView) helpPage.findViewById(R.id.search_text)).getText().toString());

		// the splash shows the stored ad; a tap opens its link
		FileUtils.saveFristState(CommontUtils.getVersionName(RuntimeEnvironment.getApplication()));
		start(WelcomeActivity.class, new Intent());
		runUntil(() -> new File(RuntimeEnvironment.getApplication().getSharedPreferences("login", 0)
				.getString("imagelocal", "/none")).length() > 0);
		WelcomeActivity splash = start(WelcomeActivity.class, new Intent());
		splash.findViewById(R.id.welcome_ad).performClick();
		HelpActivity adPage = follow(splash, HelpActivity.class);
		assertEquals(Store.BASE + "huodong.html", lastUrl(adPage));
		// Backing out of a page opened from the splash goes on to the home screen.
		adPage.findViewById(R.id.main_serarc_back).performClick();
		follow(adPage, VerticalMainActivity.class);
	}

	/** The screen the given one started for a result: started, worked by a person, closed, its answer handed back. */
	private static <T extends Activity> T answer(Activity from, Class<T> cls, Consumer<T> person) {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// The started screen must be the expected class before it is run.
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		T screen = start(cls, next.intent);
		person.accept(screen);
		// main_serarc_back is the back button each of these screens closes with, setting its
		// result before finishing.
		screen.findViewById(R.id.main_serarc_back).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** The rows a pull-to-refresh list holds, without its header and footer. */
	private static int rows(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// The wrapped ListView's adapter counts its header and footer views too, so with one of
		// each a count of 12 gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String started(Activity from) {
		// The short class name is relative to the package, as in ".activity.HelpActivity".
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A finger pushes the list up from its bottom edge and lets go, to load the next page. */
	private static void pullUp(View view) {
		long time = android.os.SystemClock.uptimeMillis();
		// The finger lands 10 px above the bottom at x 50 and moves up in 40 steps of 30 px, each
		// step's time in ms equal to its distance, then lifts 1200 px up at 1300 ms.
		int bottom = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, bottom, 0));
		for (int y = 30; y <= 1200; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 50, bottom - y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1300, MotionEvent.ACTION_UP, 50, bottom - 1200, 0));
	}

	private static UserActivity profile(String memberid) throws Exception {
		// The member loginAs returns goes to the profile as "user"; the comment count gaining text
		// marks the profile's reply as shown.
		final UserActivity user = start(UserActivity.class, new Intent().putExtra("user", loginAs(memberid)));
		runUntil(() -> text(user, R.id.pinglun_number).length() > 0);
		return user;
	}

	@Test
	public void profileShowsMemberAndHeadImageIsPickedCroppedAndUploaded() throws Exception {
		UserActivity user = profile("10002");
		assertEquals("陈默", text(user, R.id.user_nick));
		assertEquals("27", text(user, R.id.user_sex));
		// The head icon opens a popup whose "from phone" row asks for a picture with
		// ACTION_GET_CONTENT and a 200 px crop width.
		user.findViewById(R.id.user_heart_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.take_from_phone).performClick();
		IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(200, pick.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// This answer carries the cropped Bitmap under "data"; after the upload the saved headface
		// is the Store's .jpg path, and a fresh loginAs returns it too.
		shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		final JSONObject member = Store.find("members", "memberid", "10002");
		runUntil(() -> FileUtils.getUserInfo().getHeadface().endsWith(".jpg"));
		assertEquals(member.getString("headface"), FileUtils.getUserInfo().getHeadface());
		assertTrue(loginAs("10002").getHeadface().endsWith(".jpg"));
	}

	@Test
	public void headImagePickedAsAnAddressIsCroppedThenUploaded() throws Exception {
		UserActivity user = profile("10002");
		user.findViewById(R.id.user_heart_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.take_from_phone).performClick();
		IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// This answer carries only an address, so the screen starts a crop on that address before
		// uploading.
		shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// the crop writes the picture where it is asked to
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
		stream.close();
		shadowOf(user).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		runUntil(() -> FileUtils.getUserInfo().getHeadface().endsWith(".jpg"));
		assertEquals(Store.find("members", "memberid", "10002").getString("headface"), FileUtils.getUserInfo().getHeadface());
	}

	@Test
	public void voiceSignatureIsRecordedUploadedAndPlayed() throws Exception {
		final UserActivity user = profile("10001");
		View record = user.findViewById(R.id.user_lu);
		// The long press starts recording; the 1.2 s real wait makes the recording last longer
		// than the instant release the too-short tests use.
		record.performLongClick();
		Thread.sleep(1200);
		// the microphone fills the recorder's file
		Field path = UserActivity.class.getDeclaredField("audioPath");
		path.setAccessible(true);
		String clip = (String) path.get(user);
		Files.copy(new File("stubs/server/data/files/voice_1.amr").toPath(), new File(clip).toPath());
		long time = android.os.SystemClock.uptimeMillis();
		// Lifting the finger ends the recording and uploads the clip; its length is stored as "1"
		// in sign_voice_time.
		record.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
		final JSONObject member = Store.find("members", "memberid", "10001");
		runUntil(() -> member.optString("sign_voice").length() > 0);
		assertEquals("1", member.getString("sign_voice_time"));
		runUntil(() -> FileUtils.getUserInfo().getSignVoice().startsWith("http"));
		assertEquals(FileUtils.getUserInfo().getSignVoice(), loginAs("10001").getSignVoice());

		// The media player needs the clip's duration registered under its path; playing it sets
		// the progress bar's maximum to that duration, 1200 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1200, 0));
		record.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1200, ((ProgressBar) user.findViewById(R.id.user_progress)).getMax());
	}

	/** The finger that pressed the view lifts. */
	private static void lift(View view) {
		long time = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void voiceSignatureReleasedTooSoonEndsTheRecording() throws Exception {
		UserActivity user = profile("10001");
		View record = user.findViewById(R.id.user_lu);
		// a tap first shows how to record
		record.performClick();
		// A long press released at once is refused with the too_short toast.
		record.performLongClick();
		lift(record);
		assertEquals(user.getString(R.string.too_short), ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100);
		// a later tap keeps no clip
		lift(record);
		assertTrue(TextUtils.isEmpty(FileUtils.getUserInfo().getSignVoice()));
	}

	@Test
	public void accountVoiceReleasedTooSoonEndsTheRecording() throws Exception {
		loginAs("10001");
		UserAccountActivity account = start(UserAccountActivity.class, new Intent());
		View refresh = account.findViewById(R.id.sign_voice_refresh);
		// The account screen's refresh button records the same way as the profile's, with the same
		// too-short handling.
		refresh.performClick();
		refresh.performLongClick();
		lift(refresh);
		assertEquals(account.getString(R.string.too_short), ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100);
		lift(refresh);
		assertTrue(TextUtils.isEmpty(FileUtils.getUserInfo().getSignVoice()));
	}

	/** The screen's once-a-second progress update is still queued. */
	private static boolean progressQueued(Activity screen) {
		// mHandler and updateTimeTask are private; hasCallbacks is true while the per-second
		// update is still posted.
		Handler handler = ReflectionHelpers.getField(screen, "mHandler");
		return handler.hasCallbacks(ReflectionHelpers.getField(screen, "updateTimeTask"));
	}

	@Test
	public void accountVoicePlayingStopsWithTheScreen() throws Exception {
		loginAs("10002");
		// The clip's 5 s duration is registered at its local path before playback so the player
		// can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_2.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		UserAccountActivity account = start(UserAccountActivity.class, new Intent());
		account.findViewById(R.id.sign_voice_start).performClick();
		final MediaPlayer player = ReflectionHelpers.getField(account, "mAudioPlayer");
		runUntil(() -> player.isPlaying());
		// Leaving the screen while the clip plays must leave no progress update posted.
		account.findViewById(R.id.main_serarc_back).performClick();
		assertFalse(progressQueued(account));
	}

	@Test
	public void voiceSignatureWithoutALocalCopyIsDownloadedThenPlayed() throws Exception {
		final UserActivity user = profile("10002");
		// Member 10002 has no clip here yet, so the tap first downloads it to this path, byte for
		// byte the same length as the served file, then plays it with a 5000 ms maximum.
		File local = new File(FileUtils.getVideoPath() + "voice_2.amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		user.findViewById(R.id.user_lu).performClick();
		runUntil(() -> ((ProgressBar) user.findViewById(R.id.user_progress)).getMax() == 5000);
		assertEquals(new File("stubs/server/data/files/voice_2.amr").length(), local.length());
		// a tap stops it, and its progress with it
		user.findViewById(R.id.user_lu).performClick();
		assertFalse(progressQueued(user));
	}

	@Test
	public void bindsQqAndSinaAndRowsOpenTheMembersScreens() throws Exception {
		UserActivity user = profile("10001");
		// Only the sina account is set beforehand, so weibo_userid must be "sina-10001", while the
		// qq id saved for this member starts "qq-".
		platformAccount("sina", "sina-10001");
		user.findViewById(R.id.user_qq).performClick();
		user.findViewById(R.id.user_weibo).performClick();
		final JSONObject member = Store.find("members", "memberid", "10001");
		runUntil(() -> member.optString("qq_userid").startsWith("qq-") && member.optString("weibo_userid").length() > 0);
		assertEquals("sina-10001", member.getString("weibo_userid"));
		runUntil(() -> FileUtils.getUserInfo().getQqId().length() > 0 && FileUtils.getUserInfo().getWeiboId().length() > 0);

		// Each view is clicked in turn and the screen it started is recorded, so the expected
		// string lists the screens in the same order.
		int[] rows = { R.id.user_favorite_layout, R.id.user_pinglun_layout, R.id.user_foot_layout,
				R.id.user_friend_layout, R.id.user_offline_layout, R.id.user_event_layout, R.id.user_arrow,
				R.id.user_date, R.id.main_serarc_button };
		StringBuilder opened = new StringBuilder();
		for (int row : rows) {
			user.findViewById(row).performClick();
			opened.append(started(user)).append(' ');
		}
		assertEquals(".activity.MyFavoriteActivity .activity.CommentListActivity .activity.UserDynamicActivity "
				+ ".activity.FriendsActivity .activity.DownListActivity .activity.HelpActivity "
				+ ".activity.UserAccountActivity .activity.CreditsActivity .activity.SendDynamicActivity ",
				opened.toString());
	}

	@Test
	public void accountEditsAreSavedWithEditInfoOnLeaving() throws Exception {
		UserActivity user = profile("10001");
		user.findViewById(R.id.user_arrow).performClick();
		final UserAccountActivity account = follow(user, UserAccountActivity.class);
		// The account screen shows the member id as its own number.
		assertEquals("10001", text(account, R.id.bale_number));

		account.findViewById(R.id.my_name_layout).performClick();
		answer(account, SignEditActivity.class, edit -> ((EditText) edit.findViewById(R.id.sing_edit)).setText("小雨点"));
		account.findViewById(R.id.my_sign_layout).performClick();
		answer(account, SignEditActivity.class, edit -> ((EditText) edit.findViewById(R.id.sing_edit)).setText("周末看片"));

		account.findViewById(R.id.my_sex_layout).performClick();
		// Sex item 0 shows "男" and saves gender "1"; year item 31 shows and saves "31".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		account.findViewById(R.id.my_year_layout).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(31);

		account.findViewById(R.id.my_district_layout).performClick();
		AlertDialog district = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) district.findViewById(R.id.country)).setCurrentItem(3);
		((WheelView) district.findViewById(R.id.city)).setCurrentItem(1);
		district.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		account.findViewById(R.id.my_zhiye_layout).performClick();
		// The job keyed 10 shows "记者" and the sign keyed 8 shows "天蝎座"; the keys, not the words,
		// are what is saved.
		answer(account, WorkChooseActivity.class, choose -> tapRow(choose, 10));
		account.findViewById(R.id.my_xingzuo_layout).performClick();
		answer(account, WorkChooseActivity.class, choose -> tapRow(choose, 8));
		String shown = visibleText(account.getWindow().getDecorView());
		assertTrue(shown, shown.contains("小雨点") && shown.contains("周末看片") && shown.contains("男")
				&& shown.contains("31") && shown.contains("浙江 宁波") && shown.contains("记者") && shown.contains("天蝎座"));

		// looking at the signs and going back keeps the chosen one
		account.findViewById(R.id.my_xingzuo_layout).performClick();
		answer(account, WorkChooseActivity.class, choose -> {});
		assertEquals("天蝎座", text(account, R.id.my_constellation));

		// Leaving the account screen saves every edit at once; the Store's nick changing marks the
		// save as done.
		account.findViewById(R.id.main_serarc_back).performClick();
		final JSONObject member = Store.find("members", "memberid", "10001");
		runUntil(() -> member.optString("nick").equals("小雨点"));
		UserInfo saved = loginAs("10001");
		assertEquals("周末看片|1|31|浙江 宁波|10|8", saved.getSign() + "|" + saved.getGender() + "|" + saved.getYear()
				+ "|" + saved.getLocation() + "|" + saved.getWork() + "|" + saved.getXingZuo());
	}

	@Test
	public void noJobChosenIsShownAndKeptOnTheNextLook() throws Exception {
		loginAs("10001");
		UserAccountActivity account = start(UserAccountActivity.class, new Intent());
		account.findViewById(R.id.my_zhiye_layout).performClick();
		// Key 13 shows "无" and is kept as "13" when the list is then opened and left with nothing
		// chosen.
		answer(account, WorkChooseActivity.class, choose -> tapRow(choose, 13));
		assertEquals("无", text(account, R.id.my_profession));
		account.findViewById(R.id.my_zhiye_layout).performClick();
		answer(account, WorkChooseActivity.class, choose -> {});
		assertEquals("13", FileUtils.getUserInfo().getWork());
	}

	private static void tapRow(WorkChooseActivity choose, int key) {
		final PullToRefreshListView list = (PullToRefreshListView) choose.findViewById(R.id.choose_work);
		// runUntil throws a checked exception, which a Consumer lambda cannot pass on, so it is
		// wrapped in an AssertionError.
		try {
			runUntil(() -> rows(list) > 11);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// sorted by key, after the list's header row
		list.getRefreshableView().performItemClick(null, key, key);
	}

	@Test
	public void logoutClearsTheMember() throws Exception {
		// Signing in before the home screen starts makes menu row 0 open the profile, started for
		// a result, rather than sign-in.
		loginAs("10003");
		ActivityController<VerticalMainActivity> home = home();
		clickRow(menu(home.get()), 0);
		IntentForResult toUser = shadowOf(home.get()).getNextStartedActivityForResult();
		UserActivity user = start(UserActivity.class, toUser.intent);
		user.findViewById(R.id.user_arrow).performClick();
		answer(user, UserAccountActivity.class, account -> account.findViewById(R.id.loginout).performClick());
		assertTrue(user.isFinishing());
		// After logout the saved member id is "0", and once the profile's result reaches home the
		// menu header reads "未登录" again.
		assertEquals("0", FileUtils.getUserInfo().getMemberid());
		shadowOf(home.get()).receiveResult(toUser.intent, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
		home.get().findViewById(R.id.main_new_back).performClick();
		runUntil(() -> visibleText(menu(home.get())).startsWith("未登录\n"));
	}

	@Test
	public void creditsLogInThreeTabsPaged() throws Exception {
		loginAs("10001");
		// Eight sign-ins with createtime falling by one second each, so "签到0" is newest and "签到7"
		// oldest.
		for (int i = 0; i < 8; i++) {
			Store.add("credits", "logid", new JSONObject().put("memberid", "10001").put("type", "0")
					.put("integral", "+1").put("bak", "签到" + i).put("createtime", 1732600000 - i));
		}
		UserAccountActivity account = start(UserAccountActivity.class, new Intent());
		account.findViewById(R.id.my_credits).performClick();
		final CreditsActivity credits = follow(account, CreditsActivity.class);
		final PullToRefreshListView all = (PullToRefreshListView) credits.findViewById(R.id.credits_left);
		// The first page holds 10 rows; selecting past its end brings the bottom into view for the
		// pull up, which loads the next page.
		runUntil(() -> rows(all) == 10);
		all.getRefreshableView().setSelection(11);
		settle(200);
		pullUp(all);
		// The 5 credits the member already has plus the 8 added make 13, so the second page holds
		// 3 and ends with the oldest, "签到7".
		runUntil(() -> rows(all) == 13);
		all.getRefreshableView().setSelection(13);
		settle(200);
		assertTrue(visibleText(all).contains("+1\n签到7"));

		credits.findViewById(R.id.radio_right).performClick();
		final PullToRefreshListView spent = (PullToRefreshListView) credits.findViewById(R.id.credits_right);
		// The spent tab holds one row and the earned tab a first page of 10 starting from the
		// newest sign-in, "签到0".
		runUntil(() -> visibleText(spent).contains("兑换会员体验"));
		assertEquals(1, rows(spent));
		credits.findViewById(R.id.radio_center).performClick();
		final PullToRefreshListView earned = (PullToRefreshListView) credits.findViewById(R.id.credits_center);
		runUntil(() -> rows(earned) == 10);
		assertTrue(visibleText(earned).contains("签到0"));
	}

	@Test
	public void creditPagesGoToTheTabThatAskedForThem() throws Exception {
		loginAs("10001");
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks are collected instead of run, so the test decides when each reply comes back.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		CreditsActivity credits = start(CreditsActivity.class, new Intent());
		// the first page of all credits comes back only after the spent tab has been checked
		held.remove(0).run();
		credits.findViewById(R.id.radio_right).performClick();
		// The second held task is the spent tab's request.
		held.remove(0).run();
		final PullToRefreshListView spent = (PullToRefreshListView) credits.findViewById(R.id.credits_right);
		runUntil(() -> visibleText(spent).contains("兑换会员体验"));
		assertEquals(1, rows(spent));
		credits.findViewById(R.id.radio_left).performClick();
		// Although the all-credits reply came back while the spent tab was checked, its 5 rows
		// land in the left list.
		assertEquals(5, rows((PullToRefreshListView) credits.findViewById(R.id.credits_left)));
	}

	private static int color(Activity screen, int id) {
		// The switches show a bitmap whose colour tells on from off, so pixel (1,1) is compared
		// with the off grey.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void settingsSwitchesPersistUpdateCheckAndCacheClear() throws Exception {
		SettingActivity setting = start(SettingActivity.class, new Intent());
		// Each switch is clicked once and the screen closed; a new settings screen must show push
		// and 3G off and "alert once" chosen.
		setting.findViewById(R.id.push_tpggle).performClick();
		setting.findViewById(R.id.use_3g).performClick();
		setting.findViewById(R.id.layout_alert_once).performClick();
		setting.finish();
		final SettingActivity again = start(SettingActivity.class, new Intent());
		int off = Color.parseColor("#bdbdbd");
		assertEquals(off, color(again, R.id.push_tpggle));
		assertEquals(off, color(again, R.id.use_3g));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_alert_once).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_alert_every).getVisibility());

		again.findViewById(R.id.tv_update_check).performClick();
		// With no newer version in the Store, the check ends in the no_update toast.
		runUntil(() -> again.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
		// Version "1.1" with enforce_update "1" offers the update with its cancel button gone.
		Store.add("versions", null, new JSONObject().put("version", "1.1").put("attach", "ep_1.mp4")
				.put("enforce_update", "1").put("message", "修复了播放问题"));
		again.findViewById(R.id.tv_update_check).performClick();
		runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修复了播放问题", shadowOf(offer).getMessage().toString());
		assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		final File apk = new File(FileUtils.getVideoPath() + "ep_1.mp4");
		final byte[] served = Files.readAllBytes(new File("stubs/server/data/files/ep_1.mp4").toPath());
		// The download must match the served file byte for byte.
		runUntil(() -> apk.exists() && Arrays.equals(served, Files.readAllBytes(apk.toPath())));

		// The cache clean deletes both this image and the downloaded file, but keeps the home
		// directory itself.
		File cached = new File(FileUtils.getHomePath() + "image/cached.jpg");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		again.findViewById(R.id.tv_cache_clean).performClick();
		runUntil(() -> "清理完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists() || apk.exists());
		assertTrue(new File(FileUtils.getHomePath()).isDirectory());

		// the update again after the clean-up comes whole, not from where the first one ended
		again.findViewById(R.id.tv_update_check).performClick();
		// Waits for a new offer, not the first one and not the progress dialog shown during the
		// check.
		runUntil(() -> ShadowDialog.getLatestDialog() != offer && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runUntil(() -> apk.exists() && Arrays.equals(served, Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void recommendedAppsAreListedAndATapOpensTheApp() throws Exception {
		SettingActivity setting = start(SettingActivity.class, new Intent());
		setting.findViewById(R.id.tv_app).performClick();
		AppActivity apps = follow(setting, AppActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) apps.findViewById(R.id.movie_list);
		// The apps list holds three rows, listed with their names and descriptions.
		runUntil(() -> rows(list) == 3);
		assertTrue(visibleText(list).startsWith("番茄日历\n简洁的日程与提醒\n随手记账\n"));
		// A tap on position 2 opens the app's page with ACTION_VIEW at app.html?id=2.
		list.getRefreshableView().performItemClick(null, 2, 2);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Store.BASE + "app.html?id=2", open.getDataString());
	}
}
