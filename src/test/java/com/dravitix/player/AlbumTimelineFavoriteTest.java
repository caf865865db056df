/*
 * Drives the album, photo viewer, timeline, posting and favourites screens under Robolectric
 * against the Store that holds the server's data. Each test logs in, seeds or reads Store records,
 * and starts an activity with the extras its real caller passes. It then acts through clicks, long
 * presses or raw touch events and waits with runUntil for background loads. Assertions check both
 * what the views show and what changed in the Store. The helpers at the top unwrap the
 * pull-to-refresh containers and map adapter rows, which sit after a pull header, to child views.
 */
package com.dravitix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.activity.ArtInfoActivity;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.activity.MyFavoriteActivity;
import com.dravitix.player.activity.PhotoBlackActivity;
import com.dravitix.player.activity.PhotoBrowserActivity;
import com.dravitix.player.activity.SendDynamicActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.activity.UserDynamicActivity;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/** Albums, the photo viewer, timelines, posting a dynamic, favourites. */
public class AlbumTimelineFavoriteTest extends AppTestSupport {

	/**
	 * Fixture media, copied to wherever the camera or recorder should have written, and decoded by
	 * shows for colour checks.
	 */
	private static final File FILES = new File("stubs/server/data/files");

	/** The extras a member's page (NewUserDetailActivity) passes to the album and the timeline. */
	private static Intent member(String id, String nick) {
		// The tests pass a null nick for the member's own album.
		return new Intent().putExtra("userId", id).putExtra("nick", nick);
	}

	private static GridView grid(Activity album) {
		// The pull wrapper is not the GridView itself; the inner grid holds the adapter and the
		// item views.
		return ((PullToRefreshGridView) album.findViewById(R.id.user_photo_gridview)).getRefreshableView();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/** Rows of the list's own adapter (the pull views add a header and a footer). */
	private static int rows(ListView list) {
		// The wrapped count excludes the header and footer, so an empty list gives 0.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The view of row i (list position i + 1, after the pull header). */
	private static View row(ListView list, int i) {
		// getChildAt counts only attached children, so the first visible position is subtracted:
		// with position 0 first visible, row 1 is child 2. A row scrolled out of view gives null.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** Item i of the QuickAction shown last. */
	private static View action(int i) {
		// Menu entries sit in order under R.id.tracks; the tests use entry 0 to delete and entry 1
		// to comment.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return ((ViewGroup) menu.findViewById(R.id.tracks)).getChildAt(i);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ownAlbumPagesOpensViewerAndLongPressDeletes() throws Exception {
		// Eight more photos push the album past one page: the first load shows 10, and the pull
		// loads the rest, 11 in all.
		for (int i = 0; i < 8; i++) {
			Store.add("photos", "id", new JSONObject().put("memberid", "10001").put("url", "still_2.png").put("createtime", i));
		}
		loginAs("10001");
		PhotoBrowserActivity album = start(PhotoBrowserActivity.class, member("10001", null));
		final GridView grid = grid(album);
		runUntil(() -> grid.getAdapter().getCount() == 10);
		// The pull is dispatched to the wrapper, which owns the refresh gesture.
		pullDown(album.findViewById(R.id.user_photo_gridview));
		runUntil(() -> grid.getAdapter().getCount() == 11);

		// Item position 1 opens the viewer on the second of 11 photos, hence 2/11.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		PhotoBlackActivity viewer = follow(album, PhotoBlackActivity.class);
		assertEquals("2/11", text(viewer, R.id.black_page));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.use2headerface).getVisibility());

		// a finger held on the first photo: the delete dialog, and no viewer opened under it
		View first = grid.getChildAt(0);
		// A raw down with the looper idled for a second lets the long-press timeout fire; the
		// matching up must then not count as a tap.
		long time = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getTop() + 5, 0));
		ShadowLooper.idleMainLooper();
		// No started activity shows that the held finger did not also open the viewer.
		assertNull(shadowOf(album).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		runUntil(() -> grid.getAdapter().getCount() == 10);
		// The delete reaches the Store as well as the grid.
		assertNull(Store.find("photos", "id", "5003"));

		// someone else's album: the viewer has no head-face action, a long press deletes nothing
		PhotoBrowserActivity other = start(PhotoBrowserActivity.class, member("10002", "陈默"));
		final GridView otherGrid = grid(other);
		runUntil(() -> otherGrid.getChildCount() == 1);
		otherGrid.getChildAt(0).performLongClick();
		// Passes whether no dialog was ever made or the latest one is the earlier delete dialog,
		// already dismissed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		otherGrid.performItemClick(otherGrid.getChildAt(0), 0, 0);
		assertEquals(View.GONE, follow(other, PhotoBlackActivity.class).findViewById(R.id.use2headerface).getVisibility());
	}

	@Test
	public void viewerSetsPageShownAsHeadFaceAndProfileShowsIt() throws Exception {
		loginAs("10001");
		PhotoBrowserActivity album = start(PhotoBrowserActivity.class, member("10001", null));
		final GridView grid = grid(album);
		// Three photos of this member, with no seeding.
		runUntil(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PhotoBlackActivity viewer = follow(album, PhotoBlackActivity.class);
		((ViewPager) viewer.findViewById(R.id.photo_view)).setCurrentItem(2);
		// After paging to the last photo the label reads 3/3, and the head-face action uses that
		// photo.
		ShadowLooper.idleMainLooper();
		assertEquals("3/3", text(viewer, R.id.black_page));
		viewer.findViewById(R.id.use2headerface).performClick();
		final String photo = Store.find("photos", "id", "5001").getString("url");
		// The head face is stored as a URL ending in the photo's file name; both the cached user
		// info and the Store record must change.
		runUntil(() -> FileUtils.getUserInfo().getHeadface().endsWith("/" + photo));
		assertTrue(Store.find("members", "memberid", "10001").getString("headface").endsWith("/" + photo));

		// my profile, opened as the side menu opens it
		final UserActivity profile = start(UserActivity.class, new Intent().putExtra("user", FileUtils.getUserInfo()));
		runUntil(() -> shows((ImageView) profile.findViewById(R.id.user_heart), photo));
	}

	/** The image view shows the stand-in's picture (one solid colour) at its centre. */
	private static boolean shows(ImageView view, String file) {
		// False until a bitmap has been loaded, so runUntil keeps polling.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The centre pixel of the shown bitmap is compared with the file's first pixel; a summed
		// channel gap under 24 allows for decoding and scaling. For example, (200,10,10) against
		// (190,15,12) gives 10 + 5 + 2 = 17, a match.
		int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		int b = BitmapFactory.decodeFile(new File(FILES, file).getPath()).getPixel(0, 0);
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	@Test
	public void ownTimelineLongPressCommentsAndDeletes() throws Exception {
		loginAs("10001");
		// as my profile (UserActivity) opens it
		UserDynamicActivity timeline = start(UserDynamicActivity.class, member("10001", "林小雨"));
		final ListView list = list(timeline, R.id.user_dynamic_listview);
		runUntil(() -> rows(list) == 2);
		assertEquals("我的动态", text(timeline, R.id.search_text));

		// a comment on the photo, which 陈默 has commented already
		row(list, 1).performLongClick();
		// Entry 1 of the QuickAction opens the comment bar for that row's dynamic.
		action(1).performClick();
		assertTrue(timeline.findViewById(R.id.dynamic_bottom).isShown());
		// a tap on another entry while writing
		list.performItemClick(row(list, 0), 1, 0);
		((EditText) timeline.findViewById(R.id.et_sendmessage)).setText("谢谢");
		// The reply must still go to the entry picked from the menu, not to the one tapped while
		// typing.
		timeline.findViewById(R.id.btn_send).performClick();
		// The owner's reply to their own entry is shown with the owner on both sides, after the
		// earlier comment.
		runUntil(() -> visibleText(row(list, 1)).contains("陈默:拍得真好\n林小雨回复林小雨 谢谢"));
		// Two comment records now carry commentid 4001.
		assertEquals(2, Store.all("comments", "commentid", "4001").size());

		row(list, 0).performLongClick();
		// Entry 0 deletes the dynamic.
		action(0).performClick();
		runUntil(() -> rows(list) == 1);
		assertNull(Store.find("dynamics", "id", "4002"));
	}

	@Test
	public void membersTimelinePlaysVoiceItem() throws Exception {
		loginAs("10001");
		// ShadowMediaPlayer needs media info for a data source before the player can prepare it;
		// this gives the voice file a length of 3000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + "voice_1.amr"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		UserDynamicActivity timeline = start(UserDynamicActivity.class, member("10002", "陈默"));
		final ListView list = list(timeline, R.id.user_dynamic_listview);
		runUntil(() -> rows(list) == 1);
		assertEquals("陈默的动态", text(timeline, R.id.search_text));
		assertTrue(visibleText(row(list, 0)).contains("3\""));
		list.performItemClick(row(list, 0), 1, 0);
		// Playing shows foot_iv in place of foot_def.
		runUntil(() -> row(list, 0).findViewById(R.id.foot_iv).isShown());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.foot_def).getVisibility());
	}

	@Test
	public void ownTimelineVoiceItemsPlayAroundLongPressAndDelete() throws Exception {
		loginAs("10002");
		// A second voice dynamic, so the timeline holds two voice items.
		Store.add("dynamics", "id", new JSONObject().put("memberid", "10002").put("type", "2").put("content", "")
				.put("type_url", "voice_2.amr").put("type_url1", "").put("times", "2").put("createtime", 1732990000));
		for (String voice : new String[] { "voice_1.amr", "voice_2.amr" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVideoPath() + voice),
					new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
		UserDynamicActivity timeline = start(UserDynamicActivity.class, member("10002", "陈默"));
		final ListView list = list(timeline, R.id.user_dynamic_listview);
		runUntil(() -> rows(list) == 2);
		// a finger held on the first item opens its actions and plays nothing
		View first = row(list, 0);
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getTop() + 5, 0));
		// The player is read from the activity's field to check that the long press started
		// neither playback nor preparation.
		BaleMediaPlayer player = ReflectionHelpers.getField(timeline, "mMediaPlayer");
		assertTrue(!player.isPlaying() && !player.preparing);

		// the last item plays to its end while the first is long-pressed, then is deleted
		list.performItemClick(row(list, 1), 2, 0);
		// The click at item position 2 targeted row 1, as the pull header takes position 0.
		runUntil(() -> row(list, 1).findViewById(R.id.foot_iv).isShown());
		row(list, 0).performLongClick();
		runUntil(() -> !row(list, 1).findViewById(R.id.foot_iv).isShown());
		assertTrue(visibleText(row(list, 1)).contains("3\""));
		row(list, 1).performLongClick();
		action(0).performClick();
		runUntil(() -> rows(list) == 1);
		// The remaining item still plays after the delete.
		list.performItemClick(row(list, 0), 1, 0);
		runUntil(() -> row(list, 0).findViewById(R.id.foot_iv).isShown());
	}

	@Test
	public void timelineOpenedOfflineShowsNoData() throws Exception {
		loginAs("10001");
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(net).setActiveNetworkInfo(null);
		UserDynamicActivity timeline = start(UserDynamicActivity.class, member("10001", "林小雨"));
		runUntil(() -> timeline.findViewById(R.id.user_dynamic_no_data).isShown());
	}

	@Test
	public void postTextVoiceAndPhotoShowsOnEmptyTimeline() throws Exception {
		loginAs("10004");
		UserDynamicActivity timeline = start(UserDynamicActivity.class, member("10004", "王大海"));
		runUntil(() -> timeline.findViewById(R.id.user_dynamic_no_data).isShown());
		timeline.findViewById(R.id.main_serarc_button).performClick();
		// Peeked, not taken, so follow can still start it; the same intent delivers the result
		// later.
		Intent sendIntent = shadowOf(timeline).peekNextStartedActivity();
		SendDynamicActivity send = follow(timeline, SendDynamicActivity.class);
		((EditText) send.findViewById(R.id.send_edit)).setText("周末看电影");
		send.findViewById(R.id.send_change_picture).performClick();
		ShadowLooper.idleMainLooper();

		// a photo from the camera, which writes it where the app asked
		send.findViewById(R.id.send_add_picture).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.take_from_camera).performClick();
		Intent camera = shadowOf(send).getNextStartedActivity();
		// The capture target comes from EXTRA_OUTPUT; the fixture photo is copied there as a
		// camera would write it.
		final File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.copy(new File(FILES, "photo_2.png").toPath(), shot.toPath());
		// Only the result code is sent; the app reads the photo from its own output file.
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);

		// hold the record button for over a second
		record(send, 1100);

		send.findViewById(R.id.right_send_textview).performClick();
		// The app removes its camera file once the post has gone, which is the signal that sending
		// has ended.
		runUntil(() -> !shot.exists());
		JSONObject posted = Store.all("dynamics", "memberid", "10004").get(0);
		// Type codes asserted in this file: 1 for text only, 2 for voice, 3 for a photo, and 5 for
		// text with voice and photo.
		assertEquals("5", posted.getString("type"));
		assertEquals("周末看电影", posted.getString("content"));
		assertTrue(posted.getString("type_url").endsWith(".amr") && posted.getString("type_url1").endsWith(".jpg"));
		// A hold of 1100 ms must give a length of at least one second.
		assertTrue(posted.getInt("times") >= 1);

		// back on the timeline, which reloads
		shadowOf(timeline).receiveResult(sendIntent, Activity.RESULT_CANCELED, null);
		final ListView list = list(timeline, R.id.user_dynamic_listview);
		// Even a cancelled result makes the timeline reload and leave the no-data view.
		runUntil(() -> list.isShown() && rows(list) == 1);
		// A photo post shows foot_photo_image on its row.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.foot_photo_image).getVisibility());
		// The length shown is the stored times value followed by a second mark.
		assertTrue(visibleText(row(list, 0)).contains(posted.getString("times") + "\""));
	}

	/** Holds the record button for the given time; Robolectric's MediaRecorder writes no file, so a real clip is put in its place. */
	private static void record(SendDynamicActivity send, long ms) throws Exception {
		int[] at = new int[2];
		// Window coordinates are used, since the events go to the activity, not to the button.
		send.findViewById(R.id.send_btn_rcd).getLocationInWindow(at);
		send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		// The recorder is reached through the activity's sensor field; after the down it has an
		// output path, and the fixture clip is copied there.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(send, "mSensor"), "mRecorder");
		Files.copy(new File(FILES, "voice_1.amr").toPath(), new File(shadowOf(recorder).getOutputPath()).toPath());
		// settle advances time so the hold lasts ms before the up, whose event time is also ms.
		settle(ms);
		send.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
	}

	@Test
	public void postVoiceAfterPlayStopAndShortTapThenDeletedRecordingIsNotSent() throws Exception {
		loginAs("10004");
		final SendDynamicActivity send = start(SendDynamicActivity.class, new Intent());
		send.findViewById(R.id.send_change_picture).performClick();
		ShadowLooper.idleMainLooper();
		record(send, 1600);
		// The kept clip's path is registered so the player can prepare it.
		String clip = ReflectionHelpers.getField(send, "filePath");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));

		// play, and a second tap stops: the play icon is back
		ImageView play = (ImageView) send.findViewById(R.id.send_play);
		play.performClick();
		// The icon bitmap is compared by identity with the activity's own stop and play bitmaps.
		assertTrue(((BitmapDrawable) play.getDrawable()).getBitmap() == ReflectionHelpers.getField(send, "stopBit"));
		play.performClick();
		assertTrue(((BitmapDrawable) play.getDrawable()).getBitmap() == ReflectionHelpers.getField(send, "playBit"));

		// a tap too short to keep leaves the kept clip and its length
		record(send, 200);
		// The extra time lets the short recording's handling finish before sending.
		settle(600);
		send.findViewById(R.id.right_send_textview).performClick();
		runUntil(() -> Store.all("dynamics", "memberid", "10004").size() == 1);
		assertEquals("2", Store.all("dynamics", "memberid", "10004").get(0).getString("type"));
		assertTrue(Store.all("dynamics", "memberid", "10004").get(0).getInt("times") >= 1);

		// a new recording, deleted, then a text post goes without it
		record(send, 1100);
		// After the recording is deleted, a text-only post carries type 1 and an empty type_url.
		send.findViewById(R.id.send_del).performClick();
		send.findViewById(R.id.send_change_picture).performClick();
		((EditText) send.findViewById(R.id.send_edit)).setText("周末看电影");
		send.findViewById(R.id.right_send_textview).performClick();
		runUntil(() -> Store.all("dynamics", "memberid", "10004").size() == 2);
		JSONObject text = Store.all("dynamics", "memberid", "10004").get(1);
		assertEquals("1", text.getString("type"));
		assertEquals("", text.getString("type_url"));
	}

	@Test
	public void postGalleryPhotoKeepsTheOriginalAndCameraWritesElsewhere() throws Exception {
		loginAs("10004");
		SendDynamicActivity send = start(SendDynamicActivity.class, new Intent());
		File original = new File(Environment.getExternalStorageDirectory(), "DCIM/photo_2.png");
		original.getParentFile().mkdirs();
		// The gallery original, whose bytes are kept to check later that nothing overwrote it.
		Files.copy(new File(FILES, "photo_2.png").toPath(), original.toPath());
		byte[] bytes = Files.readAllBytes(original.toPath());
		// the gallery hands back the photo's content address, which the app looks up
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { original.getPath() } });
		// The resolver answers a query on the content URI with one row holding the file path in
		// the DATA column.
		shadowOf(send.getContentResolver()).setCursor(picked, cursor);
		send.findViewById(R.id.send_add_picture).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.take_from_phone).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		send.findViewById(R.id.right_send_textview).performClick();
		runUntil(() -> Store.all("dynamics", "memberid", "10004").size() == 1);
		assertEquals("3", Store.all("dynamics", "memberid", "10004").get(0).getString("type"));
		// Unlike a camera shot, the picked original is left on disk after sending.
		assertTrue(original.exists());

		// picked again, then a camera shot instead: the camera writes the app's own file
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		send.findViewById(R.id.send_add_picture).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.take_from_camera).performClick();
		Intent camera = shadowOf(send).getNextStartedActivity();
		// The camera output path must not be the gallery original: writing another photo there
		// with REPLACE_EXISTING leaves the original's bytes intact.
		Files.copy(new File(FILES, "photo_1.png").toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		assertTrue(Arrays.equals(bytes, Files.readAllBytes(original.toPath())));
	}

	@Test
	public void favouritesOpenAndDeleteMarkedOrClearTab() throws Exception {
		loginAs("10001");
		MyFavoriteActivity favs = start(MyFavoriteActivity.class, new Intent());
		final ListView films = list(favs, R.id.movie_list);
		runUntil(() -> rows(films) == 2 && visibleText(films).contains("长江之源"));
		films.performItemClick(row(films, 0), 1, 0);
		Intent open = shadowOf(favs).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1009", open.getStringExtra("moiveid"));

		favs.findViewById(R.id.radio_right).performClick();
		final ListView artists = list(favs, R.id.artlist_list);
		runUntil(() -> rows(artists) == 1 && visibleText(artists).contains("林远舟"));
		artists.performItemClick(row(artists, 0), 1, 0);
		open = shadowOf(favs).getNextStartedActivity();
		assertEquals(ArtInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2001", open.getStringExtra("actorId"));

		// delete mode on films: mark the first and delete it
		favs.findViewById(R.id.radio_left).performClick();
		// On this screen the title-bar button toggles delete mode, where an item click marks an
		// item instead of opening it.
		favs.findViewById(R.id.main_serarc_button).performClick();
		films.performItemClick(row(films, 0), 1, 0);
		// The delete label counts the marked items.
		assertEquals("删除(1)", text(favs, R.id.del_button));
		favs.findViewById(R.id.del_button).performClick();
		runUntil(() -> rows(films) == 1);

		// clear the artists tab
		favs.findViewById(R.id.radio_right).performClick();
		favs.findViewById(R.id.main_serarc_button).performClick();
		// Clear removes every favourite in the current tab, with no marking needed.
		favs.findViewById(R.id.clean_button).performClick();
		runUntil(() -> favs.findViewById(R.id.user_favour_no_data).isShown());

		// they stay gone
		MyFavoriteActivity again = start(MyFavoriteActivity.class, new Intent());
		// A fresh activity reloads from the Store, which shows the deletes were sent.
		final ListView left = list(again, R.id.movie_list);
		runUntil(() -> rows(left) == 1 && visibleText(left).contains("远山的回声"));
		again.findViewById(R.id.radio_right).performClick();
		runUntil(() -> again.findViewById(R.id.user_favour_no_data).isShown());
		assertNull(Store.find("favorites", "id", "6002"));
	}

	@Test
	public void favouritePagesAndDeletesKeepToTheTabThatAskedForThem() throws Exception {
		loginAs("10001");
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is held in a list instead of being run; remove(0).run() releases the
		// oldest task, so the test chooses when each load does its work.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The first held task, run below before the tab click, does its work at once, but
		// AsyncTask delivers results through the main looper, so that page lands after the click.
		MyFavoriteActivity favs = start(MyFavoriteActivity.class, new Intent());
		// the films page comes back only after the artists tab has been checked
		held.remove(0).run();
		favs.findViewById(R.id.radio_right).performClick();
		held.remove(0).run();
		final ListView artists = list(favs, R.id.artlist_list);
		runUntil(() -> rows(artists) > 0);
		assertEquals(1, rows(artists));
		favs.findViewById(R.id.radio_left).performClick();
		final ListView films = list(favs, R.id.movie_list);
		// The films list got its result even though it arrived while the artists tab was showing.
		assertEquals(2, rows(films));

		// a marked film's delete comes back only after the artists tab has been checked again
		favs.findViewById(R.id.main_serarc_button).performClick();
		films.performItemClick(row(films, 0), 1, 0);
		favs.findViewById(R.id.del_button).performClick();
		held.remove(0).run();
		favs.findViewById(R.id.radio_right).performClick();
		// Idling delivers the delete's result after the artists tab has been checked.
		ShadowLooper.idleMainLooper();
		assertNull(Store.find("favorites", "id", "6003"));
		favs.findViewById(R.id.radio_left).performClick();
		// The removed row comes off the films list, not the artists list.
		assertEquals(1, rows(films));
	}

	@Test
	public void deleteAfterAClearThatFailedOfflineDeletesOnlyTheMarkedFilm() throws Exception {
		loginAs("10001");
		MyFavoriteActivity favs = start(MyFavoriteActivity.class, new Intent());
		final ListView films = list(favs, R.id.movie_list);
		runUntil(() -> rows(films) == 2);
		favs.findViewById(R.id.main_serarc_button).performClick();
		films.performItemClick(row(films, 0), 1, 0);
		ConnectivityManager net = (ConnectivityManager) favs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// Offline, so the clear fails.
		shadowOf(net).setActiveNetworkInfo(null);
		favs.findViewById(R.id.clean_button).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(net).setActiveNetworkInfo(online);
		// With the network back, delete must act on the marked film only.
		favs.findViewById(R.id.del_button).performClick();
		runUntil(() -> Store.find("favorites", "id", "6003") == null);
		assertEquals(1, rows(films));
		// The unmarked film survives, so the failed clear left no marks behind.
		assertTrue(Store.find("favorites", "id", "6001") != null);
	}
}
