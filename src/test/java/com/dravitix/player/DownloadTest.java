package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.dravitix.player.activity.DownListActivity;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.activity.VerticalMainActivity;
import com.dravitix.player.activity.WorkChooseActivity;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.model.DownModel;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.service.BaleUpdateService;
import com.dravitix.player.service.OfflineService;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileReaderUtils;
import com.dravitix.player.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ApiServer;

/** Offline downloads from the film screen, the downloads screen, and the config fetch. */
public class DownloadTest extends AppTestSupport {
	/**
	 * Relative to the working directory the tests run in. The downloaded copies are checked
	 * against these files by length.
	 */
	private static final File FILES = new File("stubs/server/data/files");

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A film screen (film 1001: episodes 1 and 3 are mp4 files, episode 2 a playlist), once its episodes show. */
	private static MovieDetailActivity film(String id) throws Exception {
		final MovieDetailActivity film = start(MovieDetailActivity.class, new Intent().putExtra("moiveid", id));
		// The grid is null until the film's details arrive, and it is filled later. Three cells
		// means all of film 1001's episodes are laid out.
		runUntil(() -> ((GridView) film.findViewById(R.id.grid)) != null
				&& ((GridView) film.findViewById(R.id.grid)).getChildCount() == 3);
		return film;
	}

	/** Chooses an episode (from 0) and taps the download button. */
	private static void download(MovieDetailActivity film, int episode) {
		GridView grid = (GridView) film.findViewById(R.id.grid);
		// Position and id are both the 0-based episode index.
		grid.performItemClick(grid.getChildAt(episode), episode, episode);
		film.findViewById(R.id.deteail_down).performClick();
		// Runs what the taps posted, such as the toast the tests read next.
		ShadowLooper.idleMainLooper();
	}

	/** Android creates a started service that is not running yet; here the test does, from the intent the app sent. */
	private static <T extends android.app.Service> ServiceController<T> createStarted(Class<T> cls) {
		Intent intent;
		// Each call takes intents off the queue. Intents for other services are dropped, so a
		// later call cannot find them.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				// Flags 0 and start id 1. The service is created only here, not by the start the
				// app asked for.
				return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** The offline service's next 5-second poll. */
	private static void poll() {
		// Moves the main looper's clock 5 s on and runs every task due by then.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	private static List<DownModel> rows(int type) {
		// Only the logged-in member's rows, so a login must come first. In these tests list 0
		// holds finished downloads and list 1 those waiting, running, paused or failed.
		return SqliteManager.getSqliteManager().getDownList(type, FileUtils.getUserInfo().getMemberid());
	}

	private static List<String> actions() {
		List<String> actions = new ArrayList<String>();
		// Every broadcast since the test began, in order, repeats kept.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void filmScreenDownloadsMp4AndPlaylistIntoOfflineFolder() throws Exception {
		loginAs("10001");
		MovieDetailActivity film = film("1001");
		download(film, 0);
		assertEquals("已加入离线下载", ShadowToast.getTextOfLatestToast());
		createStarted(OfflineService.class);
		poll();
		// The file is fetched off the main thread, so the test polls the database until the row
		// lands.
		runUntil(() -> rows(0).size() == 1);
		DownModel mp4 = rows(0).get(0);
		assertEquals("远山的回声第1集", mp4.getTitle());
		// An mp4 gets a folder named after its file: ep_1001_1/ep_1001_1.mp4.
		assertEquals(FileUtils.getOfflinePath() + "ep_1001_1/ep_1001_1.mp4", mp4.getLoaclPath());
		assertEquals(new File(FILES, "ep_1.mp4").length(), new File(mp4.getLoaclPath()).length());
		assertTrue(actions().contains(Constants.OFFLINELOADING));
		assertTrue(actions().contains(Constants.OFFLINEFINISH));

		// the same episode again is only told to be in the list
		download(film, 0);
		assertEquals("已在离线下载列表中", ShadowToast.getTextOfLatestToast());

		// a playlist: fetched first, then its segments one by one (streamed, no length), each line rewritten to the local file
		download(film, 1);
		// The first poll only fetches the playlist and sets the waiting row's local path. The
		// second poll fetches the segments and moves the row to the finished list.
		poll();
		runUntil(() -> rows(1).size() == 1 && rows(1).get(0).getLoaclPath() != null);
		poll();
		runUntil(() -> rows(0).size() == 2);
		DownModel m3u8 = rows(0).get(1);
		File playlist = new File(m3u8.getLoaclPath());
		// A playlist's folder is named after the episode title, not after a file.
		assertEquals(FileUtils.getOfflinePath() + "远山的回声第2集/a.m3u8", playlist.getPath());
		List<String> segments = new ArrayList<String>();
		// Lines without "#" are segment entries. After the download they name local files.
		for (String line : FileReaderUtils.getM3U8Path(playlist.getPath())) {
			if (!line.startsWith("#")) {
				segments.add(line);
			}
		}
		assertEquals(2, segments.size());
		assertEquals(new File(FILES, "ep_2_0.ts").length(), new File(segments.get(0)).length());
		assertEquals(new File(FILES, "ep_2_1.ts").length(), new File(segments.get(1)).length());
		assertEquals(playlist.getParent(), new File(segments.get(1)).getParent());

		// episode 3 has a file of its own, so it is a download of its own
		download(film, 2);
		assertEquals("已加入离线下载", ShadowToast.getTextOfLatestToast());
		// The waiting row is episode 3 (index 2 plus one), not a duplicate of episode 2.
		assertEquals(3, rows(1).get(0).getNumber());
	}

	@Test
	public void unpaidPayingFilmIsNotDownloaded() throws Exception {
		loginAs("10001");
		final MovieDetailActivity film = start(MovieDetailActivity.class, new Intent().putExtra("moiveid", "1007"));
		runUntil(() -> film.findViewById(R.id.grid) != null && ((GridView) film.findViewById(R.id.grid)).getChildCount() == 1);
		download(film, 0);
		assertTrue(film.findViewById(R.id.movie_need_pay).isShown());
		assertTrue(rows(1).isEmpty());
	}

	/** My profile's offline row opens the downloads screen. */
	private static DownListActivity downloads(UserInfo me) throws Exception {
		UserActivity user = start(UserActivity.class, new Intent().putExtra("user", me));
		user.findViewById(R.id.user_offline_layout).performClick();
		return follow(user, DownListActivity.class);
	}

	private static String text(android.app.Activity activity) {
		return visibleText(activity.getWindow().getDecorView());
	}

	/** What the first cell of a tab's grid shows over its cover (percent, 等待, 暂停), "" if none. */
	private static String state(GridView grid) {
		if (grid.getAdapter().getCount() == 0) {
			return "";
		}
		// A fresh cell from the adapter reflects its current rows even before the grid lays out
		// again.
		View cell = grid.getAdapter().getView(0, null, grid);
		return cell.findViewById(R.id.state_layout).getVisibility() == View.VISIBLE
				? ((TextView) cell.findViewById(R.id.state_textview)).getText().toString() : "";
	}

	@Test
	public void downloadsScreenShowsProgressPausesResumesAndPlaysOffline() throws Exception {
		// With the shadow's 4096-byte blocks, 2097152 blocks is 8192 MB in all and 1048576 free
		// blocks is 4096 MB. These are the bar's max and progress below.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 1048576, 1048576);
		UserInfo me = loginAs("10001");
		// Only the playlist episode is queued. The service gets no poll before the downloads
		// screen opens.
		download(film("1001"), 1);
		createStarted(OfflineService.class);
		DownListActivity downs = downloads(me);
		String shown = text(downs);
		assertTrue(shown, shown.contains("没有已下载的影片") && shown.contains("存储卡：共"));
		assertFalse(shown, shown.contains("立即登录"));
		android.widget.ProgressBar bar = (android.widget.ProgressBar) downs.findViewById(R.id.storage_bar);
		assertEquals(8192, bar.getMax());
		assertEquals(4096, bar.getProgress());

		downs.findViewById(R.id.radio_right).performClick();
		GridView waiting = (GridView) downs.findViewById(R.id.undown_listview);
		ShadowLooper.idleMainLooper();
		assertTrue(text(downs).contains("远山的回声第2集") && text(downs).contains("\n00:04\n"));
		// A queued row that has not started yet shows 1%.
		assertEquals("1%", state(waiting));

		// a tap pauses: the service's polls leave it alone
		waiting.performItemClick(waiting.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("暂停", state(waiting));
		// Two polls and a settle give the service every chance to resume a paused row. It must
		// stay paused and nothing may finish.
		poll();
		poll();
		settle(300);
		assertEquals(DownModel.DOWNPAUSE, rows(1).get(0).getType());
		assertTrue(rows(0).isEmpty());

		// another tap resumes; each segment shows in the cell as it comes, then the episode moves to the finished tab
		waiting.performItemClick(waiting.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("等待", state(waiting));
		poll();
		runUntil(() -> !android.text.TextUtils.isEmpty(rows(1).get(0).getLoaclPath()));
		poll();
		List<String> seen = new ArrayList<String>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Wall-clock limit, since the segments come in on background threads.
		long end = System.currentTimeMillis() + 15000;
		// Tasks run one at a time so the cell can be read between progress updates. Idling the
		// whole looper would skip straight to the end. The short sleep lets background threads
		// post.
		while (rows(0).isEmpty() || !main.isIdle()) {
			assertTrue("download did not finish", System.currentTimeMillis() < end);
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
				String now = state(waiting);
				if (!seen.contains(now)) {
					seen.add(now);
				}
			}
		}
		// Thirds of the work: 1/3 shows 33% and 2/3 shows 67%.
		assertTrue(seen.toString(), seen.contains("33%") && seen.contains("67%"));
		assertTrue(text(downs).contains("没有正在下载的影片"));
		downs.findViewById(R.id.radio_left).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(text(downs).contains("远山的回声第2集"));

		// a finished episode plays from its local playlist, the server gone
		ApiServer.stop();
		DownModel done = rows(0).get(0);
		// The player only knows sources registered here. 4000 ms makes the length read 00:04.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(done.getLoaclPath()),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
		GridView finished = (GridView) downs.findViewById(R.id.down_listview);
		finished.performItemClick(finished.getChildAt(0), 0, 0);
		final MovieDetailActivity film = follow(downs, MovieDetailActivity.class);
		runUntil(() -> "00:04".equals(((TextView) film.findViewById(R.id.detail_totle)).getText().toString()));
		assertTrue(text(film).contains("远山的回声"));
	}

	/** A finger holds a grid cell (above a retry button in its middle) past the long-press time and lets go. */
	private static void longPress(GridView grid, int position) {
		View cell = grid.getChildAt(position);
		float x = cell.getLeft() + cell.getWidth() / 2f;
		// A quarter of the way down the cell stays clear of the retry button.
		float y = cell.getTop() + cell.getHeight() / 4f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// 200 ms past the long-press timeout, so the long press fires before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		// The same down time makes this ACTION_UP end the gesture begun above.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void downloadsScreenDeletesOneAndWholeTab() throws Exception {
		UserInfo me = loginAs("10001");
		MovieDetailActivity film = film("1001");
		download(film, 0);
		ServiceController<OfflineService> service = createStarted(OfflineService.class);
		poll();
		runUntil(() -> rows(0).size() == 1);
		download(film, 1);
		poll();
		runUntil(() -> !android.text.TextUtils.isEmpty(rows(1).get(0).getLoaclPath()));
		poll();
		runUntil(() -> rows(0).size() == 2);
		// The folders are taken before any delete, while the rows still name them.
		final File mp4Folder = new File(rows(0).get(0).getLoaclPath()).getParentFile();
		final File m3u8Folder = new File(rows(0).get(1).getLoaclPath()).getParentFile();
		// with the service stopped (the app left), another film's episode waits
		service.destroy();
		download(film("1002"), 0);

		// a long press marks one finished episode; confirmed, its row and its folder go, and nothing else opens
		final DownListActivity downs = downloads(me);
		GridView finished = (GridView) downs.findViewById(R.id.down_listview);
		longPress(finished, 0);
		assertTrue(text(downs).contains("删除"));
		confirm();
		// Deleting is not done on the tap itself, so the test waits for both the folder and the
		// toast.
		runUntil(() -> !mp4Folder.exists() && "删除完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(m3u8Folder.exists());
		assertEquals(1, rows(0).size());
		// The long press must not also count as a tap that opens the film.
		assertEquals(null, shadowOf(downs).getNextStartedActivity());
		assertFalse(text(downs).contains("远山的回声第1集"));
		assertTrue(text(downs).contains("远山的回声第2集"));

		// the title bar's delete button empties the shown tab
		downs.findViewById(R.id.radio_right).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(text(downs).contains("城南旧梦第1集"));
		// The title bar button with this id deletes the whole shown tab.
		downs.findViewById(R.id.main_serarc_button).performClick();
		ShadowLooper.idleMainLooper();
		confirm();
		assertTrue(rows(1).isEmpty());
		assertTrue(text(downs).contains("没有正在下载的影片"));
		// Only the shown tab is emptied; the finished tab keeps its row.
		assertEquals(1, rows(0).size());
	}

	@Test
	public void failedRowMarkedForDeletionOffersNoRetry() throws Exception {
		loginAs("10001");
		download(film("1001"), 0);
		createStarted(OfflineService.class);
		// the server gone, the download fails and its cell offers a retry
		ApiServer.stop();
		poll();
		runUntil(() -> rows(1).get(0).getType() == DownModel.DOWNFAILURE);
		DownListActivity downs = start(DownListActivity.class, new Intent());
		downs.findViewById(R.id.radio_right).performClick();
		ShadowLooper.idleMainLooper();
		GridView waiting = (GridView) downs.findViewById(R.id.undown_listview);
		assertEquals(View.VISIBLE, waiting.getChildAt(0).findViewById(R.id.down_restart).getVisibility());
		// the same cell, marked by a long press, shows the delete and no retry
		longPress(waiting, 0);
		assertEquals(View.GONE, waiting.getChildAt(0).findViewById(R.id.down_restart).getVisibility());
	}

	@Test
	public void homeScreenFetchesConfigOnceAndPickersReadIt() throws Exception {
		start(VerticalMainActivity.class, new Intent());
		final File config = new File(FileUtils.getHomePath() + FileUtils.CONFIG);
		// A fresh install has no saved config.
		assertFalse(config.exists());
		// a fetch that fails, the server gone, is tried again
		ApiServer.stop();
		// The server is already down when the service starts, so its first fetch fails.
		createStarted(BaleUpdateService.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		settle(300);
		assertFalse(config.exists());
		ApiServer.start();
		// After the server is back, the retry comes within 5 s.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		runUntil(() -> config.length() > 0);
		long saved = config.lastModified();
		// Ten more seconds leave the file untouched: once saved, it is not fetched again.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		settle(300);
		assertEquals(saved, config.lastModified());

		// the pickers read the saved config, no server needed
		ApiServer.stop();
		final WorkChooseActivity stars = start(WorkChooseActivity.class,
				new Intent().putExtra("index", 0).putExtra("type", 18));
		runUntil(() -> text(stars).contains("白羊座"));
		assertTrue(text(stars).contains("星座"));
		final WorkChooseActivity works = start(WorkChooseActivity.class,
				new Intent().putExtra("index", 0).putExtra("type", 13));
		runUntil(() -> text(works).contains("学生"));
		assertTrue(text(works).contains("职业"));
	}
}
