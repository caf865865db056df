package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.activity.ArtInfoActivity;
import com.dravitix.player.activity.ArtlistActivity;
import com.dravitix.player.activity.CommentListActivity;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.activity.NewUserDetailActivity;
import com.dravitix.player.activity.PhotosActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.activity.VerticalMainActivity;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.widget.IndexableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/** The artist list, an artist's page with its fan comments, and the member's own comments. */
public class ArtistTest extends AppTestSupport {

	/**
	 * Idling first lets the list lay out after any earlier change, so its children match the
	 * adapter.
	 */
	private static void tapRow(ListView list, int position) {
		ShadowLooper.idleMainLooper();
		// performItemClick wants the row's child view, and children are counted from the first
		// visible position: position 11 with first visible 9 is child 2.
		int child = position - list.getFirstVisiblePosition();
		list.performItemClick(list.getChildAt(child), position, list.getItemIdAtPosition(position));
	}

	/** The A-Z list from the home screen, synced and kept; the index jumps, the search filters, a tap opens. */
	@Test
	public void artistListSyncsIndexesFiltersAndOpens() throws Exception {
		// Four copies of artist 2001 are added under new names; with the six artists the list
		// otherwise syncs, the list below holds 10 rows, and the copy for "An Qi" is the first
		// line shown.
		for (String name : new String[] { "An Qi", "Bai Lu", "Cao Yu", "Du Fei" }) {
			JSONObject artist = new JSONObject(Store.find("artists", "id", "2001").toString());
			artist.remove("id");
			Store.add("artists", "id", artist.put("truename", "新人" + name.charAt(0)).put("english_truename", name));
		}
		// The home screen is started with a bare intent; follow then checks that tapping fame_show
		// started ArtlistActivity and starts it from that intent.
		VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		home.findViewById(R.id.fame_show).performClick();
		ArtlistActivity page = follow(home, ArtlistActivity.class);
		final IndexableListView list = (IndexableListView) page.findViewById(R.id.artlist_list);
		runUntil(() -> list.getCount() == 10);
		String text = visibleText(list);
		assertTrue(text, text.startsWith("新人A\n"));

		// a finger on the index's "F" jumps to 方明川 (Fang)
		float density = page.getResources().getDisplayMetrics().density;
		// The index bar is taken as the list's height less 10 dp, split into 26 letter cells; F is
		// the sixth letter, so 5 dp plus 5.5 cells is the middle of F's cell. With an 800 px list
		// at density 1 a cell is 30.38 px and the touch lands at y 172.1, 15 px in from the right
		// edge.
		float cell = (list.getHeight() - 10 * density) / 26;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, list.getWidth() - 15 * density,
				5 * density + cell * 5.5f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, list.getWidth() - 15 * density,
				5 * density + cell * 5.5f, 0));
		ShadowLooper.idleMainLooper();
		// Positions 0 to 3 hold the four A-D copies, so the first F artist is at 4.
		assertEquals(4, list.getFirstVisiblePosition());

		// kept in the database: the next opening shows it at once; the sync then brings only what changed
		Store.touch(Store.find("artists", "id", "2006").put("truename", "唐若溪(歌手)"));
		// Type 0 is the artist list; filmListSyncs uses type 1 and the works page opened below is
		// type 2.
		final ArtlistActivity again = start(ArtlistActivity.class, new Intent().putExtra("type", 0));
		final IndexableListView kept = (IndexableListView) again.findViewById(R.id.artlist_list);
		// Checked right after start with no looper idling, so these 10 rows can only come from
		// what the first opening kept.
		assertEquals(10, kept.getCount());
		// Row 8 holds artist 2006 in this order; the wait ends only when the sync has replaced its
		// kept name.
		runUntil(() -> "唐若溪(歌手)".equals(((ActorInfo) kept.getItemAtPosition(8)).getTruename()));

		((EditText) again.findViewById(R.id.main_search_text)).setText("唐");
		// The search filter is applied on the main looper, so it is idled before the list is read.
		ShadowLooper.idleMainLooper();
		// The new name is seven characters, and with its newline the first eight characters are
		// the row's first line alone.
		assertEquals("唐若溪(歌手)\n", visibleText(kept).substring(0, 8));
		assertEquals(1, kept.getCount());
		tapRow(kept, 0);
		final ArtInfoActivity artist = follow(again, ArtInfoActivity.class);
		// The tapped row passes the artist's id as the "actorId" extra, the same key openArtist
		// uses.
		assertEquals("2006", artist.getIntent().getStringExtra("actorId"));

		// type 2: the artist's works, from the page's "代表作"; a tap opens the film
		runUntil(() -> ((TextView) artist.findViewById(R.id.actor_name)).getText().length() > 0);
		artist.findViewById(R.id.daibiao).performClick();
		ArtlistActivity works = follow(artist, ArtlistActivity.class);
		ListView films = (ListView) works.findViewById(R.id.movie_list);
		ShadowLooper.idleMainLooper();
		String shown = visibleText(works.getWindow().getDecorView());
		// The window's text must start with the page heading and the first work, and hold the
		// other two works each as a full line.
		assertTrue(shown, shown.startsWith("代表作\n雨季来临\n") && shown.contains("\n我的邻居是大厨\n")
				&& shown.contains("\n假期大作战\n"));
		// Row 1 is the second work; the film page gets its id under the extra key "moiveid",
		// spelled as the app reads it.
		tapRow(films, 1);
		Intent film = shadowOf(works).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), film.getComponent().getClassName());
		assertEquals("1006", film.getStringExtra("moiveid"));
	}

	@Test
	public void artistTakenOffTheServerLeavesTheKeptList() throws Exception {
		// This first opening syncs the six seeded artists, so they are kept before the server
		// changes.
		ArtlistActivity page = start(ArtlistActivity.class, new Intent().putExtra("type", 0));
		final IndexableListView list = (IndexableListView) page.findViewById(R.id.artlist_list);
		runUntil(() -> list.getCount() == 6);
		// Artist 2006 is both removed from the server's artist list and recorded in "deleted" with
		// its kind and id; the next opening must drop it from the kept list, leaving 5.
		Store.list("artists").remove(Store.find("artists", "id", "2006"));
		Store.add("deleted", null, new JSONObject().put("kind", "artists").put("id", "2006"));
		ArtlistActivity again = start(ArtlistActivity.class, new Intent().putExtra("type", 0));
		final IndexableListView kept = (IndexableListView) again.findViewById(R.id.artlist_list);
		runUntil(() -> kept.getCount() == 5);
		assertFalse(visibleText(kept).contains("唐若溪"));
	}

	/** The server gone (the network up): the list and the page show what was kept, each task run at once on the caller's thread. */
	@Test
	public void artistListAndPageWithTheServerDownShowWhatIsKept() throws Exception {
		// Opening artist 2001 once first keeps its page, so the offline page below has something
		// to show.
		openArtist("2001");
		final IndexableListView synced = (IndexableListView) start(ArtlistActivity.class,
				new Intent().putExtra("type", 0)).findViewById(R.id.artlist_list);
		runUntil(() -> synced.getCount() == 6);
		stopServer();
		// Each AsyncTask's background work now runs at once on the calling thread, so the failed
		// network calls happen inside start and the idle that follows; reset in finally gives
		// later tests the usual executor back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			ArtlistActivity list = start(ArtlistActivity.class, new Intent().putExtra("type", 0));
			ShadowLooper.idleMainLooper();
			// Six rows with the server stopped shows the list is read from what the earlier sync
			// kept.
			assertEquals(6, ((IndexableListView) list.findViewById(R.id.artlist_list)).getCount());
			ArtInfoActivity page = start(ArtInfoActivity.class, new Intent().putExtra("actorId", "2001"));
			ShadowLooper.idleMainLooper();
			// The name still appears, so the page falls back to the details kept by the first
			// opening.
			assertEquals("林远舟", text(page, R.id.actor_name));
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}

	/** The film list (type 1): the sync with the server fills it. */
	@Test
	public void filmListSyncs() throws Exception {
		ArtlistActivity page = start(ArtlistActivity.class, new Intent().putExtra("type", 1));
		final ListView films = (ListView) page.findViewById(R.id.movie_list);
		runUntil(() -> films.getCount() > 0);
		// The film list must end with one row for each film the server holds.
		assertEquals(Store.list("films").size(), films.getCount());
	}

	/**
	 * Starts an artist page and returns only once the name view has text, the sign that the page's
	 * load has finished.
	 */
	private static ArtInfoActivity openArtist(String id) throws Exception {
		final ArtInfoActivity page = start(ArtInfoActivity.class, new Intent().putExtra("actorId", id));
		runUntil(() -> text(page, R.id.actor_name).length() > 0);
		return page;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The artist page; the album opens PhotosActivity and what was done there updates the counts. */
	@Test
	public void artistPageShowsArtistAlbumFilmsTagsAndCounts() throws Exception {
		final ArtInfoActivity page = openArtist("2001");
		assertEquals("林远舟", text(page, R.id.search_text));
		// The views count the page loaded is also what the database now holds for 2001, so the
		// detail was saved as well as shown.
		assertEquals(Store.find("artists", "id", "2001").optString("views"),
				SqliteManager.getSqliteManager().getActorDetail("2001").getViews());
		assertTrue(text(page, R.id.actor_description).startsWith("林远舟，演员"));
		final ImageView head = (ImageView) page.findViewById(R.id.chat_head);
		// Waits until the head ImageView holds a bitmap 64 px wide before the counts are read.
		runUntil(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);
		// Likes, comment count and share count are joined with spaces into one string so a single
		// assertion shows all three.
		assertEquals("20 2 0", text(page, R.id.actor_favour) + " " + text(page, R.id.actor_message) + " "
				+ text(page, R.id.actor_share));
		assertEquals("查看全部\n2", text(page, R.id.video_juzhao));
		assertEquals("文艺\n实力派\n", visibleText(page.findViewById(R.id.his_layout)));
		assertEquals("远山的回声", text(page, R.id.daibiao_tv_1));

		// The second work's row, id spelled diaobiao_layout_2 in the layout, opens film 1003.
		page.findViewById(R.id.diaobiao_layout_2).performClick();
		Intent film = shadowOf(page).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), film.getComponent().getClassName());
		assertEquals("1003", film.getStringExtra("moiveid"));

		// The second thumbnail opens PhotosActivity with the whole album of two pictures and index
		// 1, the tapped picture.
		page.findViewById(R.id.grllery_2).performClick();
		Intent photos = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotosActivity.class.getName(), photos.getComponent().getClassName());
		ArrayList<PictureInfo> album = photos.getParcelableArrayListExtra("image");
		assertEquals(2, album.size());
		assertEquals(1, photos.getIntExtra("index", -1));
		assertEquals("chat 2001 林远舟", photos.getStringExtra("from") + " " + photos.getStringExtra("memberid") + " "
				+ photos.getStringExtra("shareContent"));

		// PhotosActivity shared (the server counted it) and returns "share"; a fan commented meanwhile
		JSONObject artist = Store.find("artists", "id", "2001").put("share_number", 1);
		Store.add("comments", "id", new JSONObject().put("userid", "10003").put("contentid", "2001").put("type", "3")
				.put("content", "好看").put("createtime", Store.stamp()).put("status", "1"));
		// receiveResult delivers the result to the page as if PhotosActivity had finished with it.
		shadowOf(page).receiveResult(photos, Activity.RESULT_OK, new Intent().putExtra("type", "share").putExtra("num", "1"));
		// The share count comes from the result's "num" and is shown at once, while the comment
		// count of 3 (2 before plus the new one) needs a refetch and is waited for.
		assertEquals("1", text(page, R.id.actor_share));
		runUntil(() -> text(page, R.id.actor_message).equals("3"));
		// then a like there: it returns "likes" with the new count
		artist.put("likes", 21);
		shadowOf(page).receiveResult(photos, Activity.RESULT_OK, new Intent().putExtra("type", "likes").putExtra("num", "21"));
		assertEquals("21", text(page, R.id.actor_favour));
		// Gives the page time to keep the new counts before the network is taken away.
		settle(500);

		// the realtime counts were kept: offline the page shows them
		ConnectivityManager net = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the page must show the counts it kept: 21 likes from the result,
		// 3 comments from the refetch and 1 share.
		shadowOf(net).setActiveNetworkInfo(null);
		ArtInfoActivity offline = openArtist("2001");
		assertEquals("21 3 1", text(offline, R.id.actor_favour) + " " + text(offline, R.id.actor_message) + " "
				+ text(offline, R.id.actor_share));
	}

	/** A finger, on pull-to-refresh content scrolled to its end, pulls it up and lets go. */
	private static void pullUp(View pull) {
		// Idling first lets the view lay out, so getHeight is its real height.
		ShadowLooper.idleMainLooper();
		long time = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom and moves up 30 px every 30 ms, 40 moves or
		// 1200 px in all, then lifts at 1300 ms.
		int bottom = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, bottom, 0));
		for (int y = 30; y <= 1200; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 50, bottom - y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 1300, MotionEvent.ACTION_UP, 50, bottom - 1200, 0));
	}

	/** The newest comment on artist 2001 of the given member and type on the server. */
	private static JSONObject posted(String userid, String type) {
		JSONObject found = null;
		// Keeps the last match in the order Store.all returns them; null when the member has no
		// comment of that type on 2001.
		for (JSONObject c : Store.all("comments", "contentid", "2001")) {
			if (c.optString("userid").equals(userid) && c.optString("type").equals(type)) {
				found = c;
			}
		}
		return found;
	}

	/** Fan comments page on pull; text and held-to-record voice comments are posted; clips play; heads open pages. */
	@Test
	public void fanCommentsPagePostPlayAndOpenCommenters() throws Exception {
		// Signing in makes the posts below carry member 10001.
		loginAs("10001");
		// Ten old text comments are added; the page shows ten rows first and a pull-up brings two
		// more, 12, with the oldest of these, the one with the smallest createtime, last.
		for (int i = 0; i < 10; i++) {
			Store.add("comments", "id", new JSONObject().put("userid", "10002").put("contentid", "2001").put("type", "3")
					.put("content", "老留言" + i).put("createtime", 1730000000 + i).put("status", "1"));
		}
		final ArtInfoActivity page = openArtist("2001");
		final LinearLayout rows = (LinearLayout) page.findViewById(R.id.actor_listview);
		final PullToRefreshScrollView pull = (PullToRefreshScrollView) page.findViewById(R.id.pulltorefreshscrollview);
		assertEquals(10, rows.getChildCount());
		ShadowLooper.idleMainLooper();
		// Scrolled to the bottom, so the pull-up below counts as pulling at the end.
		pull.getRefreshableView().scrollTo(0, rows.getBottom());
		pullUp(pull);
		runUntil(() -> rows.getChildCount() == 12);
		assertTrue(visibleText(rows.getChildAt(11)).startsWith("老留言0\n"));

		// the newest is 苏青's voice clip: a tap fetches and plays it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_2.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		final View clip = rows.getChildAt(0);
		assertEquals("5\"\n", visibleText(clip));
		clip.findViewById(R.id.audio_layout).performClick();
		// While playing, tv_iv is shown and tv_def hidden; the reverse means idle.
		assertTrue(clip.findViewById(R.id.tv_iv).isShown() && !clip.findViewById(R.id.tv_def).isShown());
		// mMediaPlayer is a private field of the page, read by reflection to see whether it plays.
		final MediaPlayer player = ReflectionHelpers.getField(page, "mMediaPlayer");
		runUntil(() -> player.isPlaying());
		// Six simulated seconds pass the 5 s clip's end, so completion must bring tv_def back.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertTrue(clip.findViewById(R.id.tv_def).isShown());

		// a text comment
		((EditText) page.findViewById(R.id.et_sendmessage)).setText("期待新作");
		page.findViewById(R.id.btn_send).performClick();
		// The new comment appears as row 0 before the server answers: four characters plus a
		// newline is the row's first line.
		assertEquals("期待新作\n", visibleText(rows.getChildAt(0)).substring(0, 5));
		runUntil(() -> posted("10001", "3").optString("content").equals("期待新作"));
		// The input is only expected to clear after the post has reached the server.
		runUntil(() -> text(page, R.id.et_sendmessage).isEmpty());

		// a voice comment: switch to voice, hold the button for over a second, let go
		page.findViewById(R.id.ivPopUp).performClick();
		ShadowLooper.idleMainLooper();
		View button = page.findViewById(R.id.btn_rcd);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		long time = SystemClock.uptimeMillis();
		// The press goes to the activity at 20 px inside the button's window position, and settle
		// holds it for 1200 ms of wall time, over a second.
		page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
		settle(1200);
		// the stand-in recorder writes nothing: the clip is put where SoundMeter records
		Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mSensor"), "mRecorder");
		String path = shadowOf((MediaRecorder) recorder).getOutputPath();
		Files.copy(new File("stubs/server/data/files/voice_1.amr").toPath(), new File(path).toPath());
		page.dispatchTouchEvent(MotionEvent.obtain(time, time + 1200, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
		// The new voice row shows 1 second, and the server must receive voicetime "1".
		assertEquals("1\"\n", visibleText(rows.getChildAt(0)));
		runUntil(() -> posted("10001", "4") != null);
		assertEquals("1", posted("10001", "4").optString("voicetime"));

		// at the top, pulled down, the list comes again from the server with both new comments first
		pull.getRefreshableView().scrollTo(0, 0);
		pullDown(pull);
		// The reload is back to one page of ten, with the voice comment at row 0 and the text
		// comment at row 1.
		runUntil(() -> rows.getChildCount() == 10 && visibleText(rows.getChildAt(1)).startsWith("期待新作\n"));
		assertEquals("1\"\n", visibleText(rows.getChildAt(0)));

		// one's own head opens one's own page, another's head their page
		rows.getChildAt(1).findViewById(R.id.iv_userhead).performClick();
		Intent own = shadowOf(page).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), own.getComponent().getClassName());
		assertEquals("10001", own.getStringExtra("userId"));
		assertEquals("林小雨", ((UserInfo) own.getSerializableExtra("user")).getNick());
		// Row 2 belongs to another member, 10005, whose head opens NewUserDetailActivity instead.
		rows.getChildAt(2).findViewById(R.id.iv_userhead).performClick();
		Intent other = shadowOf(page).getNextStartedActivity();
		assertEquals(NewUserDetailActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("10005", other.getStringExtra("userId"));
	}

	/** A voice row far down plays; pulled down, the list is one page again; another voice row then plays. */
	@Test
	public void voiceRowPlaysAfterTheListReloadsShorter() throws Exception {
		// Ten text comments plus a voice comment whose createtime is lower than all of them, so
		// after paging it is the last of 13 rows, at index 12.
		for (int i = 0; i < 10; i++) {
			Store.add("comments", "id", new JSONObject().put("userid", "10002").put("contentid", "2001").put("type", "3")
					.put("content", "老留言" + i).put("createtime", 1730000000 + i).put("status", "1"));
		}
		Store.add("comments", "id", new JSONObject().put("userid", "10002").put("contentid", "2001").put("type", "4")
				.put("voiceurl", "voice_1.amr").put("voicetime", "3").put("createtime", 1729999999).put("status", "1"));
		// Both clips are registered at 3000 ms so either voice row can play.
		for (String clip : new String[] { "voice_1.amr", "voice_2.amr" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + clip),
					new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
		ArtInfoActivity page = openArtist("2001");
		final LinearLayout rows = (LinearLayout) page.findViewById(R.id.actor_listview);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) page.findViewById(R.id.pulltorefreshscrollview);
		ShadowLooper.idleMainLooper();
		pull.getRefreshableView().scrollTo(0, rows.getBottom());
		pullUp(pull);
		runUntil(() -> rows.getChildCount() == 13);
		// The far voice row starts playing; the pull-down then cuts the list to ten rows, below
		// that row's index.
		rows.getChildAt(12).findViewById(R.id.audio_layout).performClick();
		pull.getRefreshableView().scrollTo(0, 0);
		pullDown(pull);
		runUntil(() -> rows.getChildCount() == 10);
		final View clip = rows.getChildAt(0);
		clip.findViewById(R.id.audio_layout).performClick();
		// The test passes once row 0's clip shows tv_iv after that reload.
		runUntil(() -> clip.findViewById(R.id.tv_iv).isShown());
	}

	/** A clip still to be fetched is tapped and the page left; the fetch then fails. */
	@Test
	public void voiceFetchFailingAfterThePageIsLeft() throws Exception {
		// The voice comment names "gone.amr", so its fetch fails, as the test's own comment says.
		Store.add("comments", "id", new JSONObject().put("userid", "10002").put("contentid", "2001").put("type", "4")
				.put("voiceurl", "gone.amr").put("voicetime", "3").put("createtime", Store.stamp()).put("status", "1"));
		ArtInfoActivity page = openArtist("2001");
		final View clip = ((LinearLayout) page.findViewById(R.id.actor_listview)).getChildAt(0);
		clip.findViewById(R.id.audio_layout).performClick();
		// tv_iv is visible at once on the tap, before the fetch has answered.
		assertEquals(View.VISIBLE, clip.findViewById(R.id.tv_iv).getVisibility());
		page.finish();
		// The row's own visibility flag is checked, which does not depend on the finishing page
		// still being shown.
		runUntil(() -> clip.findViewById(R.id.tv_def).getVisibility() == View.VISIBLE);
	}

	/** My comments, from the member's page: paged, a clip plays, a long press deletes one; the count goes back. */
	@Test
	public void myCommentsPagePlayDeleteAndReturnTheCount() throws Exception {
		// Nine text comments on film 1002 and one newer voice comment on 1003 are added for member
		// 10001.
		UserInfo me = loginAs("10001");
		for (int i = 0; i < 9; i++) {
			Store.add("comments", "id", new JSONObject().put("userid", "10001").put("contentid", "1002").put("type", "1")
					.put("content", "旧评论" + i).put("createtime", 1730000000 + i).put("status", "1"));
		}
		Store.add("comments", "id", new JSONObject().put("userid", "10001").put("contentid", "1003")
				.put("type", "2").put("voiceurl", "voice_1.amr").put("voicetime", "3").put("createtime", Store.stamp())
				.put("status", "1"));
		UserActivity user = start(UserActivity.class, new Intent().putExtra("user", me).putExtra("userId", "10001"));
		user.findViewById(R.id.user_pinglun_layout).performClick();
		// The started intent is peeked and kept here because follow takes it off the queue, and
		// receiveResult needs it to deliver the result later.
		final Intent opened = shadowOf(user).peekNextStartedActivityForResult().intent;
		final CommentListActivity page = follow(user, CommentListActivity.class);
		final PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.choose_work);
		final ListView list = pull.getRefreshableView();
		// The first page holds 12 rows; the pull-up at the end brings it to 14.
		runUntil(() -> list.getCount() == 12);
		assertEquals("我的评论", text(page, R.id.search_text));

		// pulled up at the end: the next page
		list.setSelection(11);
		pullUp(pull);
		runUntil(() -> list.getCount() == 14);

		// the voice clip (newest, first row) plays
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// The voice comment, the newest, is at list position 1; its 3000 ms clip is registered
		// before the tap that fetches it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_1.amr"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		tapRow(list, 1);
		final MediaPlayer player = ReflectionHelpers.getField(page, "mMediaPlayer");
		runUntil(() -> player.isPlaying() && list.getChildAt(1).findViewById(R.id.tv_iv).isShown());
		// Four simulated seconds pass the 3 s clip's end, so tv_def must be back.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(list.getChildAt(1).findViewById(R.id.tv_def).isShown());

		// a long press on the second comment, "删除": it leaves the server and the list
		View row = list.getChildAt(2);
		assertTrue(visibleText(row).contains("结尾哭了。"));
		long time = SystemClock.uptimeMillis();
		// Holding the finger for one simulated second before lifting counts as a long press, which
		// opens the dialog.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, row.getTop() + 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 50, row.getTop() + 10, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the dialog is "删除"; the row must then leave both the list, 14 to 13, and the
		// server, where comment 3003 is gone.
		shadowOf(dialog).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		runUntil(() -> list.getCount() == 13);
		assertNull(Store.find("comments", "id", "3003"));
		assertFalse(visibleText(list).contains("结尾哭了。"));

		// back: UserActivity shows the count it gets
		page.findViewById(R.id.main_serarc_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The back button must set RESULT_OK; that result is handed to UserActivity with the
		// intent kept earlier, and it shows the new count of 11.
		shadowOf(user).receiveResult(opened, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertEquals("11", text(user, R.id.pinglun_number));
	}

	@Test
	public void myVoiceCommentShowsItsMinutesAndSeconds() throws Exception {
		loginAs("10001");
		Store.add("comments", "id", new JSONObject().put("userid", "10001").put("contentid", "1003").put("type", "2")
				.put("voiceurl", "voice_1.amr").put("voicetime", "145").put("createtime", Store.stamp()).put("status", "1"));
		final ListView list = myList(start(CommentListActivity.class, new Intent()));
		runUntil(() -> list.getCount() > 2);
		assertTrue(visibleText(list.getChildAt(1)).contains("2'25''"));
	}

	/** Member 10003's own comments, shown: a new voice clip (voice_2) first, the older one (voice_1) last. */
	private static CommentListActivity myVoiceComments() throws Exception {
		// Member 10003 gets a new 5-second voice clip on film 1002, shown first, with an older
		// voice_1 clip last among the 4 rows waited for.
		loginAs("10003");
		Store.add("comments", "id", new JSONObject().put("userid", "10003").put("contentid", "1002").put("type", "2")
				.put("voiceurl", "voice_2.amr").put("voicetime", "5").put("createtime", Store.stamp()).put("status", "1"));
		CommentListActivity page = start(CommentListActivity.class, new Intent());
		runUntil(() -> myList(page).getCount() == 4);
		return page;
	}

	private static ListView myList(CommentListActivity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.choose_work)).getRefreshableView();
	}

	/**
	 * Registers a clip's length and events under the path the comment list plays from.
	 */
	private static void clip(String name, ShadowMediaPlayer.MediaInfo info) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + name), info);
	}

	@Test
	public void myClipThatFailsWhilePlayingGoesBackToIdle() throws Exception {
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 0);
		// The clip fails 1000 ms into its 5000 ms; two simulated seconds pass that point, so the
		// row must be back at tv_def.
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		clip("voice_2.amr", failing);
		CommentListActivity page = myVoiceComments();
		final ListView list = myList(page);
		tapRow(list, 1);
		final MediaPlayer player = ReflectionHelpers.getField(page, "mMediaPlayer");
		runUntil(() -> player.isPlaying() && list.getChildAt(1).findViewById(R.id.tv_iv).isShown());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(list.getChildAt(1).findViewById(R.id.tv_def).isShown());
	}

	@Test
	public void handNearTheEarpieceBeforeAnyClipKeepsMyComments() throws Exception {
		// The proximity sensor, range 5, is added before the page starts so it can be listened
		// for; the event's 0 is within range, a hand near the earpiece.
		Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(near).setMaximumRange(5);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(near);
		final ListView list = myList(myVoiceComments());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(near, new float[] {0}).build());
		ShadowLooper.idleMainLooper();
		// With no clip played yet, row 1 still shows its 5-second length after the event.
		assertEquals("5''\n", visibleText(list.getChildAt(1).findViewById(R.id.audio_layout)));
	}

	@Test
	public void afterDeletingThePlayedLastCommentAnotherClipPlays() throws Exception {
		clip("voice_1.amr", new ShadowMediaPlayer.MediaInfo(3000, 0));
		clip("voice_2.amr", new ShadowMediaPlayer.MediaInfo(5000, 0));
		final ListView list = myList(myVoiceComments());
		// Row 2, the older clip, plays and is then deleted; tapping row 1 must still start the
		// other clip.
		tapRow(list, 2);
		runUntil(() -> list.getChildAt(2).findViewById(R.id.tv_iv).isShown());
		deleteRow(list, 2);
		tapRow(list, 1);
		runUntil(() -> list.getChildAt(1).findViewById(R.id.tv_iv).isShown());
	}

	@Test
	public void deletingACommentWhileAClipPlaysKeepsTheOtherInItsPlace() throws Exception {
		clip("voice_1.amr", new ShadowMediaPlayer.MediaInfo(3000, 0));
		clip("voice_2.amr", new ShadowMediaPlayer.MediaInfo(5000, 0));
		final ListView list = myList(myVoiceComments());
		tapRow(list, 2);
		runUntil(() -> list.getChildAt(2).findViewById(R.id.tv_iv).isShown());
		// Row 1 is deleted while row 2 plays, so the playing comment moves up to row 1; six
		// seconds pass both clips, and that row shows its 3 seconds.
		deleteRow(list, 1);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals("3''\n", visibleText(list.getChildAt(1).findViewById(R.id.audio_layout)));
	}

	/** A long press on the row, then "删除" in the dialog; waits until the row has left the list. */
	private static void deleteRow(final ListView list, int position) throws Exception {
		// The count before the press is kept, so the wait ends once exactly one row has gone.
		final int count = list.getCount();
		View row = list.getChildAt(position);
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, row.getTop() + 10, 0));
		// One simulated second between down and up makes a long press, which opens the dialog
		// whose item 0 deletes.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 50, row.getTop() + 10, 0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		runUntil(() -> list.getCount() == count - 1);
	}
}
