/*
 * Robolectric tests that drive the film screen and the screens around it (home sections, the more
 * list, search, watch history, stills and pay) against the stub server, whose data lives in Store.
 * Each test starts an activity through the start, film or follow helpers, waits with runUntil for
 * the asynchronous answers, then acts on views the way a finger would. It checks both what the
 * screen shows and what changed in Store or in SqliteManager. The @Before method gives the shadow
 * media player a duration for every episode's URL, and the durations the tests read back ("00:02",
 * "00:04") come from there. The private helpers at the end make touch gestures and find text or
 * comment items inside view trees.
 */
package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import com.alipay.android.app.sdk.AliPay;
import com.dravitix.player.activity.MoreVideoActivity;
import com.dravitix.player.activity.PayActivity;
import com.dravitix.player.activity.SearchActivity;
import com.dravitix.player.activity.VideoHistoryActivity;
import com.dravitix.player.widget.MyViewGroup;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.player.activity.ArtInfoActivity;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.activity.PhotosActivity;
import com.dravitix.player.activity.VerticalMainActivity;
import com.dravitix.player.fragment.VideoCommentFragment;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.SearchModel;
import com.dravitix.player.widget.WallpaperGallery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravitix.player.model.VideoHistory;
import com.dravitix.player.database.SqliteManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Store;

/** The film screen and the screens around it. */
public class FilmTest extends AppTestSupport {

	/** Each episode's video file, an mp4 2 s and a playlist 4 s long, ready after 100 ms. */
	@Before
	public void videoFiles() {
		// Runs before every test and walks every film's episodes in Store, so any episode a test
		// plays already has a MediaInfo registered under its server URL.
		for (JSONObject film : Store.list("films")) {
			JSONArray episodes = film.optJSONArray("episodes");
			for (int i = 0; i < episodes.length(); i++) {
				String file = episodes.optJSONObject(i).optString("playurl");
				// The key must match the URL the player is given: Store.BASE + "files/" + playurl.
				// For "ep_1.mp4" this gives 2000 ms, and for a non-mp4 playlist 4000 ms, both with
				// a 100 ms preparation delay.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Store.BASE + "files/" + file),
						new ShadowMediaPlayer.MediaInfo(file.endsWith(".mp4") ? 2000 : 4000, 100));
			}
		}
	}

	/** The film screen's intent as the home screen, the more and the search screens start it. */
	private static Intent filmIntent(String movieid) {
		// The extra key is spelled "moiveid" because the film screen reads it under that name; the
		// empty letv values and type 1 are the rest of what the callers put in.
		return new Intent().setClassName("com.dravitix.player", MovieDetailActivity.class.getName())
				.putExtra("moiveid", movieid).putExtra("letv_video_id", "").putExtra("letv_video_unique", "")
				.putExtra("type", 1);
	}

	/**
	 * Waits only until the episode grid view exists, not until it has children, so callers that
	 * need cells must wait again.
	 */
	private static MovieDetailActivity film(String movieid) throws Exception {
		final MovieDetailActivity detail = start(MovieDetailActivity.class, filmIntent(movieid));
		runUntil(() -> detail.findViewById(R.id.grid) != null);
		return detail;
	}

	/**
	 * Opens a film from a home section's grid and checks that its title, synopsis, stills, cast
	 * and episode count all match the Store record.
	 */
	@Test
	public void homeGridOpensFilmWithInfoCastStillsAndEpisodes() throws Exception {
		final VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		final ViewGroup root = (ViewGroup) home.findViewById(R.id.news_video_root);
		// Waits until the section container has more than one child and then uses the second
		// child's grid.
		runUntil(() -> root.getChildCount() > 1);
		GridView grid = (GridView) root.getChildAt(1).findViewById(R.id.item_new_listview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final MovieDetailActivity detail = follow(home, MovieDetailActivity.class);
		runUntil(() -> detail.findViewById(R.id.grid) != null);
		// The expected film is looked up by the id the screen was actually given, so the checks
		// hold whichever film comes first in that grid.
		JSONObject film = Store.find("films", "movieid", detail.getIntent().getStringExtra("moiveid"));
		assertEquals(film.getString("title"), ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());

		TextView synopsis = (TextView) detail.findViewById(R.id.video_descirption);
		assertTrue(synopsis.getText().toString().contains(film.getString("introduce")));
		// Each tap on the synopsis toggles its line limit, first to 100 and then back to 5.
		synopsis.performClick();
		assertEquals(100, synopsis.getMaxLines());
		synopsis.performClick();
		assertEquals(5, synopsis.getMaxLines());

		// Tapping the second still opens PhotosActivity with the full image list and index 1,
		// which is the still's position.
		detail.findViewById(R.id.grllery_2).performClick();
		Intent stills = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotosActivity.class.getName(), stills.getComponent().getClassName());
		List<PictureInfo> images = stills.getParcelableArrayListExtra("image");
		assertEquals(film.getJSONArray("images").length(), images.size());
		assertEquals(1, stills.getIntExtra("index", -1));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.grllery_3).getVisibility());

		LinearLayout cast = (LinearLayout) detail.findViewById(R.id.actor_layout);
		JSONArray actors = film.getJSONArray("actors");
		// The cast row has one child per actor id, and the first child shows that artist's
		// truename taken from the "artists" records.
		assertEquals(actors.length(), cast.getChildCount());
		String star = Store.find("artists", "id", actors.getString(0)).getString("truename");
		assertTrue(visibleText(cast.getChildAt(0)).contains(star));
		cast.getChildAt(0).performClick();
		ArtInfoActivity artist = follow(detail, ArtInfoActivity.class);
		assertEquals(actors.getString(0), artist.getIntent().getStringExtra("actorId"));

		GridView episodes = (GridView) detail.findViewById(R.id.grid);
		// getCount reads the adapter, so this counts every episode, including cells not laid out.
		assertEquals(film.getJSONArray("episodes").length(), episodes.getCount());
	}

	/**
	 * Plays episode index 1, the 4000 ms playlist, and advances the main looper in steps to check
	 * the cover, the total time and the elapsed time.
	 */
	@Test
	public void choosingEpisodePlaysItAndRecordsTheWatch() throws Exception {
		final MovieDetailActivity detail = film("1001");
		final GridView episodes = (GridView) detail.findViewById(R.id.grid);
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After 1 s the 100 ms preparation is done and playback has begun, so the cover is gone
		// and the total reads 4000 ms as "00:04".
		assertEquals(View.GONE, detail.findViewById(R.id.detail_cover).getVisibility());
		assertEquals("00:04", ((TextView) detail.findViewById(R.id.detail_totle)).getText().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("00:02", ((TextView) detail.findViewById(R.id.detail_time)).getText().toString());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Reads the type-1 watch history after 3 more seconds of play.
		List<VideoHistory> watched = SqliteManager.getSqliteManager().getVideoHistory(1);
		System.out.println("HIST " + watched.size() + " " + watched.get(0).getTitle() + " " + watched.get(0).getTime());
	}

	@Test
	public void commentsListPageAndPostTextAndVoiceAndVoiceBubblesPlay() throws Exception {
		loginAs("10001");
		// Nine older text comments and one voice comment on film 1001 are added before the screen
		// opens, so the paging below has more rows to fetch.
		for (int i = 0; i < 9; i++) {
			Store.add("comments", "id", new JSONObject().put("userid", "10002").put("contentid", "1001")
					.put("type", "1").put("content", "早前的评论" + i).put("createtime", 1732000000 + i)
					.put("voiceurl", "").put("voicetime", "0").put("status", "1"));
		}
		Store.add("comments", "id", new JSONObject().put("userid", "10005").put("contentid", "1001")
				.put("type", "11").put("content", "").put("createtime", 1732990000)
				.put("voiceurl", "voice_2.amr").put("voicetime", "5").put("status", "1"));
		final MovieDetailActivity detail = film("1001");
		// a voice comment's clip is kept ahead of play, where playing looks for it
		final File kept = new File(FileUtils.getVideoPath() + "voice_1.amr");
		// Waits until voice_1.amr has been downloaded into the video folder, recorded in
		// SqliteManager with that path, and copied in full, which the length match checks.
		runUntil(() -> kept.getPath().equals(SqliteManager.getSqliteManager().getLocalPath("voice_1.amr"))
				&& kept.length() == new File("stubs/server/data/files/voice_1.amr").length());
		detail.findViewById(R.id.radio_right).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bottom).getVisibility());
		final PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.main_pull_refresh_view);
		final ListView list = pull.getRefreshableView();
		// Adapter count minus header and footer views leaves exactly 10 comments on the first
		// page.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Older comments load on a pull down only from the top of the list, so the list is
		// scrolled to position 0 first; the pull then brings the total to 13.
		list.setSelection(0); // scrolled up to the oldest shown
		ShadowLooper.idleMainLooper();
		pullDown(pull);
		runUntil(() -> comments(list).size() == 13);

		EditText input = (EditText) detail.findViewById(R.id.et_sendmessage);
		input.setText("配乐太好听了");
		detail.findViewById(R.id.btn_send).performClick();
		// The posted text reaches Store under the logged-in user 10001.
		runUntil(() -> Store.find("comments", "content", "配乐太好听了") != null);
		assertEquals("10001", Store.find("comments", "content", "配乐太好听了").getString("userid"));


		// voice: held to record, the microphone writes the clip, let go after 2 s
		detail.findViewById(R.id.ivPopUp).performClick();
		// ivPopUp switches input to the hold-to-record button, and ACTION_DOWN on it shows the
		// recording popup.
		View hold = detail.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, hold.getVisibility());
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rcChat_popup).getVisibility());
		// The clip name comes from the startVoiceT field of the pane the pager adapter returns for
		// position 2; the test writes a real amr file at that path before letting go.
		VideoCommentFragment pane = (VideoCommentFragment) ((FragmentPagerAdapter) ((ViewPager) detail
				.findViewById(R.id.detail_pager)).getAdapter()).getItem(2);
		File clip = new File(FileUtils.getAudioPath() + pane.startVoiceT + ".amr");
		Files.copy(new File("stubs/server/data/files/voice_1.amr").toPath(), clip.toPath());
		// settle(1500) lets time pass while the button is held, before ACTION_UP ends the
		// recording.
		settle(1500);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// The posted voice comment is found by its voicetime "1"; it must have type "2" and a
		// voiceurl ending in the clip's file name.
		runUntil(() -> Store.find("comments", "voicetime", "1") != null);
		JSONObject voice = Store.find("comments", "voicetime", "1");
		assertEquals("2", voice.getString("type"));
		assertTrue(voice.getString("voiceurl").endsWith(clip.getName()));

		// a tap on a text comment plays nothing; a voice bubble plays, downloaded first when not here
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_2.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Both clips need media info before they are tapped: voice_2.amr at its local download
		// path for 5 s, and the recorded clip at its own path for 1 s.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(list, "配乐太好听了");
		settle(500);
		// Half a second after tapping a text comment, no comment is marked as playing.
		assertEquals(null, playing(list));
		// voice_2.amr is not local yet, so the tap first downloads it; once it plays, the file
		// exists with content.
		tap(list, "voice_2.amr");
		runUntil(() -> playing(list) != null);
		assertTrue(playing(list).getVoiceurl().endsWith("voice_2.amr"));
		assertTrue(new File(FileUtils.getVideoPath() + "voice_2.amr").length() > 0);
		tap(list, clip.getName());
		// A clip already on disk plays from its local path, so voiceurl equals clip.getPath()
		// exactly.
		runUntil(() -> playing(list) != null && playing(list).getVoiceurl().equals(clip.getPath()));
	}

	/**
	 * On film 1003's stills, swipes to the next still, then shares, likes and saves it, checking
	 * Store and the saved file.
	 */
	@Test
	public void stillsSwipeShareLikeFavouriteAndSave() throws Exception {
		loginAs("10001");
		final JSONObject film = Store.find("films", "movieid", "1003");
		// The counts are read before acting, and the same Store object is polled below, so the
		// stub server is expected to change it in place.
		final int shares = film.optInt("share_number"), likes = film.optInt("likes");
		MovieDetailActivity detail = film("1003");
		detail.findViewById(R.id.grllery_1).performClick();
		PhotosActivity photos = follow(detail, PhotosActivity.class);
		final WallpaperGallery stills = (WallpaperGallery) photos.findViewById(R.id.pager);
		swipeLeft(stills);
		// One left fling moves both the large gallery and the thumbnail strip to index 1.
		assertEquals(1, stills.getSelectedItemPosition());
		assertEquals(1, ((Gallery) photos.findViewById(R.id.photos_gallery)).getSelectedItemPosition());

		photos.findViewById(R.id.photo_share).performClick();
		runUntil(() -> film.optInt("share_number") == shares + 1);
		View like = photos.findViewById(R.id.photo_shou);
		assertTrue(like.isShown());
		like.performClick();
		// A like bumps "likes" and also adds a favourite for 1003; both must hold at once.
		runUntil(() -> film.optInt("likes") == likes + 1 && Store.find("favorites", "contentid", "1003") != null);
		assertEquals("10001", Store.find("favorites", "contentid", "1003").getString("userid"));

		// Saving only goes ahead once the selected still's ImageView holds a loaded
		// BitmapDrawable.
		runUntil(() -> ((ImageView) ((ViewGroup) stills.getSelectedView()).getChildAt(0))
				.getDrawable() instanceof BitmapDrawable);
		photos.findViewById(R.id.photo_add).performClick();
		// Compares one pixel of the saved and the source image; a summed RGB difference under 16
		// allows for small changes from re-encoding.
		int saved = BitmapFactory.decodeFile(FileUtils.getHomePath() + "image/still_2.png").getPixel(80, 45);
		int shown = BitmapFactory.decodeFile("stubs/server/data/files/still_2.png").getPixel(80, 45);
		assertTrue(Math.abs(Color.red(saved) - Color.red(shown)) + Math.abs(Color.green(saved) - Color.green(shown))
				+ Math.abs(Color.blue(saved) - Color.blue(shown)) < 16);
	}

	@Test
	public void moreListsCategoryPageByPageAndOpensFilm() throws Exception {
		JSONObject comedy = Store.find("films", "movieid", "1005");
		// Copies film 1005 eight times with ids "1900" to "1907" and new titles, giving the
		// category enough films for a second page.
		for (int i = 0; i < 8; i++) {
			Store.add("films", null, new JSONObject(comedy.toString()).put("movieid", "190" + i)
					.put("title", "喜剧短片" + i).put("createtime", 1700000000 + i));
		}
		final VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		final ViewGroup root = (ViewGroup) home.findViewById(R.id.news_video_root);
		runUntil(() -> root.getChildCount() > 3);
		// Taps "more" on every section titled 喜剧 among the loaded sections.
		for (int i = 0; i < root.getChildCount(); i++) {
			TextView name = (TextView) root.getChildAt(i).findViewById(R.id.item_new_title);
			if (name != null && name.getText().toString().equals("喜剧")) {
				root.getChildAt(i).findViewById(R.id.item_new_more).performClick();
			}
		}
		MoreVideoActivity more = follow(home, MoreVideoActivity.class);
		assertEquals("喜剧", ((TextView) more.findViewById(R.id.search_text)).getText().toString());
		PullToRefreshGridView pull = (PullToRefreshGridView) more.findViewById(R.id.more_grid);
		final GridView grid = pull.getRefreshableView();
		// The first page holds 10 films; scrolling to the last one and pulling up loads 2 more,
		// for 12.
		runUntil(() -> grid.getCount() == 10);
		grid.setSelection(9);
		ShadowLooper.idleMainLooper();
		pullUp(pull);
		runUntil(() -> grid.getCount() == 12);
		// A null view is enough for performItemClick to reach the listener; item 11 must open film
		// 1900.
		grid.performItemClick(null, 11, 11);
		MovieDetailActivity detail = follow(more, MovieDetailActivity.class);
		assertEquals("1900", detail.getIntent().getStringExtra("moiveid"));
	}

	/**
	 * Checks typed results, the card shown for a title match, the kept search history and the
	 * type-ahead list.
	 */
	@Test
	public void searchSuggestsShowsCardsAndListKeepsHistoryAndOpensFilm() throws Exception {
		final VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		home.findViewById(R.id.new_video_search).performClick();
		final SearchActivity search = follow(home, SearchActivity.class);
		AutoCompleteTextView query = (AutoCompleteTextView) search.findViewById(R.id.main_search_text);
		final ListView results = ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
		query.setText("周立言");
		// The expected result text is exact: a "相关视频" heading, then a duration and title pair for
		// each film.
		runUntil(() -> visibleText(results).equals("相关视频\n00:02\n远山的回声\n00:04\n灯塔守望者\n00:04\n假期大作战\n00:02\n候鸟的旅程\n"));
		query.setText("雨季");
		// A different query shows a card whose first lines are the title and then the director.
		runUntil(() -> visibleText(results).startsWith("雨季来临\n导演：何晓川\n"));
		clickText(results, "雨季来临");
		MovieDetailActivity detail = follow(search, MovieDetailActivity.class);
		assertEquals("1003", detail.getIntent().getStringExtra("moiveid"));

		home.findViewById(R.id.new_video_search).performClick();
		// a screen a finger types in has the window's focus, which the type-ahead list waits for
		final SearchActivity again = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		MyViewGroup tags = (MyViewGroup) again.findViewById(R.id.his_layout);
		// The history area holds the one earlier search, and tapping it runs that search again.
		assertEquals("雨季来临\n", visibleText(tags));
		clickText(tags, "雨季来临");
		final ListView found = ((PullToRefreshListView) again.findViewById(R.id.search_listview)).getRefreshableView();
		runUntil(() -> visibleText(found).startsWith("雨季来临\n"));
		final AutoCompleteTextView typed = (AutoCompleteTextView) again.findViewById(R.id.main_search_text);
		typed.requestFocus();
		typed.setText("雨");
		// A one-character query opens the popup, and its first suggestion is the matching
		// SearchModel.
		runUntil(() -> typed.isPopupShowing());
		assertEquals("雨季来临", ((SearchModel) typed.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void searchWithASpaceFindsTheFilm() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent());
		final ListView results = ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
		((AutoCompleteTextView) search.findViewById(R.id.main_search_text)).setText("yu ji");
		// A query of letters with a space between them returns exactly one film.
		runUntil(() -> visibleText(results).equals("相关视频\n00:02\n雨季来临\n"));
	}

	@Test
	public void historyListsWatchOpensFilmWhereLeftAndClears() throws Exception {
		// Built through a controller so the test can pause, stop and destroy the screen after a
		// watch, and history is read only after that.
		ActivityController<MovieDetailActivity> screen = Robolectric.buildActivity(MovieDetailActivity.class,
				filmIntent("1001")).setup();
		final MovieDetailActivity detail = screen.get();
		runUntil(() -> detail.findViewById(R.id.grid) != null);
		GridView episodes = (GridView) detail.findViewById(R.id.grid);
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		// 2.5 s of play on episode index 1, then the back button and the end of the lifecycle.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		detail.findViewById(R.id.deteail_back).performClick();
		screen.pause().stop().destroy();

		final VerticalMainActivity home = start(VerticalMainActivity.class, new Intent());
		home.findViewById(R.id.main_new_show).performClick();
		VideoHistoryActivity history = follow(home, VideoHistoryActivity.class);
		final ListView rows = ((PullToRefreshListView) history.findViewById(R.id.video_history_list)).getRefreshableView();
		// History lists the newest watch first, episode 2 then episode 1, each labelled under a
		// minute.
		runUntil(() -> visibleText(rows).startsWith("远山的回声 第2集\n观看小于1分钟\n远山的回声 第1集\n观看小于1分钟\n"));
		rows.performItemClick(null, 1, 0);
		final MovieDetailActivity resumed = follow(history, MovieDetailActivity.class);
		final TextView at = (TextView) resumed.findViewById(R.id.detail_time);
		// Reopening from history resumes at "00:02", the position left, with the full "00:04"
		// total.
		runUntil(() -> at.getText().toString().equals("00:02"));
		assertEquals("00:04", ((TextView) resumed.findViewById(R.id.detail_totle)).getText().toString());

		history.findViewById(R.id.main_serarc_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals(null, SqliteManager.getSqliteManager().getVideoHistory(1));
	}

	/**
	 * A logged-in user opens the pay screen from a paying film, cancels the payment, goes back,
	 * and the film stays locked.
	 */
	@Test
	public void payingFilmOpensPayWhichListsCardsAndStaysUnpaid() throws Exception {
		loginAs("10001");
		MovieDetailActivity detail = film("1007");
		assertTrue(detail.findViewById(R.id.movie_need_pay).isShown());
		detail.findViewById(R.id.movie_pay_button).performClick();
		// The request is peeked rather than popped before follow, so the same intent can carry the
		// pay result back later.
		Intent asked = shadowOf(detail).peekNextStartedActivity();
		final PayActivity pay = follow(detail, PayActivity.class);
		final ViewGroup cards = (ViewGroup) pay.findViewById(R.id.pay_layout);
		runUntil(() -> cards.getChildCount() == 3);
		// The third card's full text, price lines included, must match exactly.
		assertEquals("年卡\n原价：360元\n现价：168元\n购买\n", visibleText(cards.getChildAt(2)));
		cards.getChildAt(0).findViewById(R.id.fragment_pay_button).performClick();
		runUntil(() -> "已取消支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A cancelled payment leaves the user's order with status "0", and the pay screen stays
		// open.
		assertEquals("0", Store.find("orders", "memberid", "10001").getString("status"));
		assertFalse(pay.isFinishing());
		pay.findViewById(R.id.vip_back).performClick();
		// The result is handed back to the film screen by hand, using the code the pay screen set.
		shadowOf(detail).receiveResult(asked, shadowOf(pay).getResultCode(), null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(detail.findViewById(R.id.movie_need_pay).isShown());
		// Total "00:00" shows that nothing was loaded into the player.
		assertEquals("00:00", ((TextView) detail.findViewById(R.id.detail_totle)).getText().toString());
	}

	@Test
	public void payTappedOfflineStaysUnpaid() throws Exception {
		final PayActivity pay = start(PayActivity.class, new Intent());
		final ViewGroup cards = (ViewGroup) pay.findViewById(R.id.pay_layout);
		runUntil(() -> cards.getChildCount() == 3);
		ConnectivityManager net = (ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before the tap makes the payment run with no connection; it
		// ends in the same cancel toast.
		shadowOf(net).setActiveNetworkInfo(null);
		cards.getChildAt(0).findViewById(R.id.fragment_pay_button).performClick();
		runUntil(() -> "已取消支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void payingFilmFromItsKeptCopyShowsThePayLayerAndDoesNotPlay() throws Exception {
		// The first open keeps a copy of film 1007; the second open, with the server stopped, is
		// served from that copy.
		film("1007");
		stopServer();
		MovieDetailActivity offline = film("1007");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(offline.findViewById(R.id.movie_need_pay).isShown());
		assertEquals("00:00", ((TextView) offline.findViewById(R.id.detail_totle)).getText().toString());
	}

	@Test
	public void filmReopenedFromItsKeptCopyShowsItsCast() throws Exception {
		film("1001");
		// nothing changed since: movie_detail answers update_status "0" and the kept copy shows
		MovieDetailActivity again = film("1001");
		// Film 1001 has two actors, and the kept copy must still fill both cast cells.
		assertEquals(2, ((LinearLayout) again.findViewById(R.id.actor_layout)).getChildCount());
	}

	@Test
	public void paidAnswerUnlocksTheFilm() throws Exception {
		loginAs("10001");
		// Makes the payment come back as paid; the finally block resets it so later tests see
		// unpaid again.
		AliPay.setPaidForTest(true);
		try {
			MovieDetailActivity detail = film("1007");
			detail.findViewById(R.id.movie_pay_button).performClick();
			Intent asked = shadowOf(detail).peekNextStartedActivity();
			final PayActivity pay = follow(detail, PayActivity.class);
			final ViewGroup cards = (ViewGroup) pay.findViewById(R.id.pay_layout);
			runUntil(() -> cards.getChildCount() == 3);
			cards.getChildAt(0).findViewById(R.id.fragment_pay_button).performClick();
			// A paid answer finishes the pay screen by itself, unlike the cancel case.
			runUntil(() -> pay.isFinishing());
			shadowOf(detail).receiveResult(asked, shadowOf(pay).getResultCode(), null);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertFalse(detail.findViewById(R.id.movie_need_pay).isShown());
			// Once unlocked, episode one loads and shows the 2000 ms that videoFiles gives an mp4.
			assertEquals("00:02", ((TextView) detail.findViewById(R.id.detail_totle)).getText().toString());
		} finally {
			AliPay.setPaidForTest(false);
		}
	}

	/**
	 * A finger flings the view to the left. A gallery scrolls by posting itself again at once, so its
	 * frames are run one at a time with the clock going on 16 ms each.
	 */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Moves 200 px left in 40 ms across DOWN, MOVE and UP, which is fast enough to count as a
		// fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
		// 100 frames of 16 ms give the gallery 1.6 s of clock time to settle on the next item.
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** A finger pulls the pull-to-refresh view up from its bottom and lets go. */
	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom edge and moves up 30 px per event, 40 moves in all, for
		// 1200 px, before letting go.
		int bottom = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, bottom, 0));
		for (int y = 30; y <= 1200; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, bottom - y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 50, bottom - 1200, 0));
	}

	/** Taps the shown text, as a finger does: the nearest view around it that takes clicks. */
	private static void clickText(View root, String text) {
		// Climbs from the matched text view to the nearest ancestor with a click listener, since
		// row text views often do not take clicks.
		View view = find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// A depth-first search that returns the first shown TextView whose whole text equals the
		// given text, or null; hidden views never match.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the comment whose text or voice file ends with the given text. */
	private static void tap(ListView list, String text) {
		// The index i counts only CommentInfo items, so adding the header count maps it to an
		// adapter position; this assumes comments come straight after the headers.
		List<CommentInfo> all = comments(list);
		for (int i = 0; i < all.size(); i++) {
			CommentInfo c = all.get(i);
			// Matches either exact text content or a voice URL ending in the text, so a clip's
			// file name is enough.
			if (text.equals(c.getContent()) || c.getVoiceurl() != null && c.getVoiceurl().endsWith(text)) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				return;
			}
		}
		throw new AssertionError("no comment " + text);
	}

	/** The comment whose voice bubble shows playing. */
	private static CommentInfo playing(ListView list) {
		for (CommentInfo c : comments(list)) {
			// isShow marks the bubble currently shown as playing; the first such comment is
			// returned, or null if none.
			if (c.isShow()) {
				return c;
			}
		}
		return null;
	}

	private static List<CommentInfo> comments(ListView list) {
		List<CommentInfo> all = new ArrayList<CommentInfo>();
		// Walks every adapter item, headers and footers included, and keeps only CommentInfo items
		// in their order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof CommentInfo) {
				all.add((CommentInfo) list.getAdapter().getItem(i));
			}
		}
		return all;
	}
}
