package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ApiServer;

/** Issue 8: offline downloads from the film screen, the downloads screen, and the config fetch. */
public class DownloadTest extends AppTestSupport {
	private static final File FILES = new File("stubs/server/data/files");

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The film screen of film 1001 (episode 1 is ep_1.mp4, episode 2 is ep_2.m3u8), once its episodes show. */
	private static MovieDetailActivity film(Intent intent) throws Exception {
		final MovieDetailActivity film = start(MovieDetailActivity.class, intent.putExtra("moiveid", "1001"));
		runUntil(() -> ((GridView) film.findViewById(R.id.grid)) != null
				&& ((GridView) film.findViewById(R.id.grid)).getChildCount() == 3);
		return film;
	}

	/** Chooses an episode (from 0) and taps the download button. */
	private static void download(MovieDetailActivity film, int episode) {
		GridView grid = (GridView) film.findViewById(R.id.grid);
		grid.performItemClick(grid.getChildAt(episode), episode, episode);
		film.findViewById(R.id.deteail_down).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Android creates a started service that is not running yet; here the test does, from the intent the app sent. */
	private static <T extends android.app.Service> T createStarted(Class<T> cls) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** The offline service's next 5-second poll. */
	private static void poll() {
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	private static List<DownModel> rows(int type) {
		return SqliteManager.getSqliteManager().getDownList(type, FileUtils.getUserInfo().getMemberid());
	}

	private static List<String> actions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void filmScreenDownloadsMp4AndPlaylistIntoOfflineFolder() throws Exception {
		loginAs("10001");
		MovieDetailActivity film = film(new Intent());
		download(film, 0);
		assertEquals("已加入离线下载", ShadowToast.getTextOfLatestToast());
		createStarted(OfflineService.class);
		poll();
		runUntil(() -> rows(0).size() == 1);
		DownModel mp4 = rows(0).get(0);
		assertEquals("远山的回声第1集", mp4.getTitle());
		assertEquals(FileUtils.getOfflinePath() + "ep_1/ep_1.mp4", mp4.getLoaclPath());
		assertEquals(new File(FILES, "ep_1.mp4").length(), new File(mp4.getLoaclPath()).length());
		assertTrue(actions().contains(Constants.OFFLINELOADING));
		assertTrue(actions().contains(Constants.OFFLINEFINISH));

		// the same episode again is only told to be in the list
		download(film, 0);
		assertEquals("已在离线下载列表中", ShadowToast.getTextOfLatestToast());

		// a playlist: fetched first, then its segments one by one, each line rewritten to the local file
		download(film, 1);
		poll();
		runUntil(() -> rows(1).size() == 1 && rows(1).get(0).getLoaclPath() != null);
		poll();
		runUntil(() -> rows(0).size() == 2);
		DownModel m3u8 = rows(0).get(1);
		File playlist = new File(m3u8.getLoaclPath());
		assertEquals(FileUtils.getOfflinePath() + "远山的回声第2集/a.m3u8", playlist.getPath());
		List<String> segments = new ArrayList<String>();
		for (String line : FileReaderUtils.getM3U8Path(playlist.getPath())) {
			if (!line.startsWith("#")) {
				segments.add(line);
			}
		}
		assertEquals(2, segments.size());
		assertEquals(new File(FILES, "ep_2_0.ts").length(), new File(segments.get(0)).length());
		assertEquals(new File(FILES, "ep_2_1.ts").length(), new File(segments.get(1)).length());
		assertEquals(playlist.getParent(), new File(segments.get(1)).getParent());
	}
}
