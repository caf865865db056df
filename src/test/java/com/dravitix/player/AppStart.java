package com.dravitix.player;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravitix.player.activity.VerticalMainActivity;
import com.dravitix.player.activity.WelcomeActivity;

import org.junit.Test;

import stubs.server.ChatServer;

/**
 * The start (not a test; run with `mvn test -Pstart`): the launcher intent to WelcomeActivity with the server
 * stand-ins on this machine, through the first-run guide to the home screen. Each screen's visible text is
 * printed and its screenshot saved under target/screens/.
 */
public class AppStart extends AppTestSupport {

	@Test
	public void start() throws Exception {
		ChatServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dravitix.player", WelcomeActivity.class.getName());
		WelcomeActivity welcome = start(WelcomeActivity.class, launcher);
		settle(1000);
		show(welcome, "1-welcome");
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_pager);
		// Index 3 is taken as the last guide page; without smooth scrolling the scroll offset is
		// final at once.
		guide.setCurrentItem(3, false);
		settle(300);
		show(welcome, "2-guide-last-page");
		// ViewPager children are not kept in page order; the child whose left edge equals the
		// pager's scroll offset is the page on screen, and the first child is used if none
		// matches.
		View page = guide.getChildAt(0).findViewById(R.id.photos_iv);
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).getLeft() == guide.getScrollX()) {
				page = guide.getChildAt(i).findViewById(R.id.photos_iv);
			}
		}
		page.performClick();
		final VerticalMainActivity home = follow(welcome, VerticalMainActivity.class);
		runUntil(() -> ((android.view.ViewGroup) home.findViewById(R.id.news_video_root)).getChildCount() > 0);
		settle(3000);
		show(home, "3-home-menu");
		// The home screen opens with the sliding menu out; this closes it.
		home.getSlidingMenu().showContent();
		settle(500);
		show(home, "4-home");
		android.widget.ListView menu = (android.widget.ListView) home.findViewById(R.id.menu_list);
		// Child 2 is position 2 only while the menu list starts at position 0.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		settle(3000);
		show(home, "5-fame");
		ChatServer.stop();
	}

	private static void show(android.app.Activity activity, String name) throws Exception {
		System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(visibleText(activity.getWindow().getDecorView()));
		System.out.println("-- screenshot " + screenshot(activity, name));
	}
}
