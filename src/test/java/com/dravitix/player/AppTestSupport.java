package com.dravitix.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.parse.JsonParse;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

/**
 * Test helper: the server stand-in runs on this machine for each test, activities are started by intent as Android
 * starts them, and the main looper is run until the app's background work has answered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {

	/** Each test is a fresh start of the app: its database singleton opens this test's files, not an earlier test's. */
	@Before
	public void startServer() {
		// SqliteManager keeps its instance in the static field "manager". Each test gets new app
		// files, so the field is cleared and the next getSqliteManager opens this test's database.
		// The name is looked up by reflection, so a rename of the field breaks this line.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.dravitix.player.database.SqliteManager.class, "manager", null);
		ApiServer.start();
	}

	@After
	public void stopServer() {
		ApiServer.stop();
	}

	/** Runs the main looper, its clock going on with the wall clock, until the condition holds, for 30 s at most. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Each turn idles 20 ms of looper time, then sleeps 20 ms. Background threads get wall
			// time to answer while posted work and timers keep pace.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Runs what was posted at the moment the condition turned true. An exception thrown by the
		// condition ends the wait at once.
		ShadowLooper.idleMainLooper();
	}

	/** Lets the app's background tasks and the main looper run for the given wall time. */
	public static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the given one started, started the way Android would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		// The intent is taken off the queue, so a second follow on the same activity finds none.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
		}
		return start(expected, next);
	}

	/** Signs in as a seeded member the way the app keeps a signed-in member: get_memberinfo, read and saved by the app's classes. */
	public static UserInfo loginAs(String memberid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "member");
		map.put("c", "api");
		map.put("a", "get_memberinfo");
		map.put("memberid", memberid);
		// Uses the app's own request, parser and saving, so the stored member matches one the app
		// signed in.
		map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
		UserInfo user = JsonParse.getInstance().getUserInfo(
				HttpClients.request2String(Constants.HOMEURL, map, null, "get", false));
		FileUtils.saveUserInfo(user);
		return user;
	}

	/** A finger pulls the pull-to-refresh view down from its top and lets go. */
	public static void pullDown(View view) {
		long time = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Forty moves of 30 px, each 30 ms later, from y 10 down to 1200, then the release at 1300
		// ms.
		for (int y = 30; y <= 1200; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1300, MotionEvent.ACTION_UP, 50, 1200, 0));
	}

	/** The text a person sees on the screen, one line per shown TextView. */
	public static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole. EditText is a TextView, so typed text is included.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, as on a window not yet laid out, so each
		// side is at least 1 px.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
