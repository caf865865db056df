/*
 * Persists and reloads the player's cached catalogue, user data and chat records in three SQLite
 * stores, mapping model objects to table rows and back. The menu, tags, audio, search, main,
 * bale_artiste, movie, video, comment, picture, playinfo and downvideo tables go through the
 * catalogue helper. The timetable, favorite, offline and video_history tables go through the time
 * helper, and chat_detail and chat_history go through the chat helper. Writers mostly upsert: they
 * try an update on a key column and insert only when no row changed, and the video and artist
 * writers fan out into the comment, picture, play-info, movie and artist writers. Detail readers
 * rebuild nested lists by calling the other readers with the same id, and every method first
 * reassigns one shared database field.
 */
package com.dravitix.player.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.AudioInfo;
import com.dravitix.player.model.ChatHistory;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.DownModel;
import com.dravitix.player.model.FavoriteInfo;
import com.dravitix.player.model.MenuInfo;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.PlayInfo;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.model.SearchModel;
import com.dravitix.player.model.TagsInfo;
import com.dravitix.player.model.VideoHistory;
import com.dravitix.player.model.VideoInfo;
import com.dravitix.player.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Most methods share one shape. Each opens a database from a helper, runs an update, insert or
 * query, copies cursor columns into models, closes the cursor in a finally block and prints any
 * exception instead of throwing it. Most list readers return null rather than an empty list when
 * nothing matches or the query fails, so callers must check for null. The chat, download, per-user
 * comment and actor-name readers instead start from an empty list and return it.
 */
public class SqliteManager implements SqliteInterface {

	/**
	 * Opens the catalogue store used for menus, tags, audio, search history, home items, artists,
	 * movies, videos, comments, pictures, play entries and local paths.
	 */
	private BaleSqliteOpenHelper helper;
	/**
	 * Opens the store for refresh times, favorites, offline download records and playback history.
	 */
	private TimeOpenHelper timeOpenHelper;
	/**
	 * Opens the store holding chat messages and per-conversation summaries.
	 */
	private ChatSqliteDatabase chatHelper;
	/**
	 * Reassigned at the start of nearly every method to a readable or writable handle from one of
	 * the three helpers, so between calls it points at whichever store was used last.
	 */
	private SQLiteDatabase database;
	/**
	 * Lazily created instance handed out by getSqliteManager.
	 */
	private static SqliteManager manager;
	/**
	 * Rows per page for getAudio and the paged getVideoHistory. getChatList takes its own page
	 * size as a parameter instead.
	 */
	private int pageSize = 8;

	/**
	 * Builds the three helpers from the application instance, so BaleApplication.getInstance()
	 * must already return the application when the first manager is made.
	 */
	public SqliteManager() {
		helper = new BaleSqliteOpenHelper(BaleApplication.getInstance());
		timeOpenHelper = new TimeOpenHelper(BaleApplication.getInstance());
		chatHelper = new ChatSqliteDatabase(BaleApplication.getInstance());
	}

	/**
	 * Returns the shared manager and creates it on the first call. The null check and the creation
	 * both run under the class lock, so two threads arriving together cannot each build one.
	 */
	public static SqliteManager getSqliteManager() {
		synchronized (SqliteManager.class) {
			if (manager == null) {
				manager = new SqliteManager();
			}
		}
		return manager;
	}

	/**
	 * Appends one menu row with no key check, so saving the same menu twice yields two rows;
	 * deleteMenuTable empties the table.
	 */
	@Override
	public void saveMenu(MenuInfo menuInfo) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("imagePath", menuInfo.getImagePath());
			values.put("menuid", menuInfo.getTagId());
			values.put("title", menuInfo.getTitle());
			database.insert("menu", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plain insert like saveMenu. The tag title is stored in the name column, and getTags maps
	 * that column back to the title.
	 */
	@Override
	public void saveTags(TagsInfo tags) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("cover", tags.getCover());
			values.put("description", tags.getDescription());
			values.put("name", tags.getTitle());
			values.put("tagid", tags.getTagId());
			database.insert("tags", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every menu row in table order. Returns null when the table is empty or the query
	 * fails.
	 */
	@Override
	public List<MenuInfo> getMenuList() {
		database = helper.getReadableDatabase();
		List<MenuInfo> menuInfos = null;
		String[] columns = new String[] { "imagePath", "title", "menuid" };
		String selection = "";
		Cursor cursor = null;
		try {
			cursor = database.query("menu", columns, selection,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				menuInfos = new ArrayList<MenuInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					MenuInfo info = new MenuInfo();
					info.setImagePath(cursor.getString(cursor
							.getColumnIndex("imagePath")));
					info.setTagId(cursor.getString(cursor
							.getColumnIndex("menuid")));
					info.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					// Every menu read from the table is marked OTHER, because no menu id column is
					// stored; the menuid column holds the tag id instead.
					info.setMenuId(MenuInfo.Menu.OTHER);
					menuInfos.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return menuInfos;
	}

	/**
	 * Passing null as the column list selects all columns. The result is null for an empty table.
	 */
	@Override
	public List<TagsInfo> getTags() {
		database = helper.getReadableDatabase();
		List<TagsInfo> tags = null;
		String selection = "";
		Cursor cursor = null;
		try {
			cursor = database.query("tags", null, selection,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				tags = new ArrayList<TagsInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					TagsInfo info = new TagsInfo();
					info.setCover(cursor.getString(cursor
							.getColumnIndex("cover")));
					info.setDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					info.setTagId(cursor.getString(cursor
							.getColumnIndex("tagid")));
					info.setTitle(cursor.getString(cursor
							.getColumnIndex("name")));
					tags.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tags;
	}

	/**
	 * An empty where clause makes SQLiteDatabase.delete remove every row in the table.
	 */
	@Override
	public void deleteMenuTable() {
		try {
			database = helper.getWritableDatabase();
			database.delete("menu", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteTagsTable() {
		try {
			database = helper.getWritableDatabase();
			database.delete("tags", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts without a key, so repeated saves of the same play URL add duplicate rows, and
	 * queryAudio returns whichever of them the cursor yields first.
	 */
	@Override
	public void saveAudio(AudioInfo info) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("tagid", info.getTagId());
			values.put("length", info.getLength());
			values.put("type", info.getType());
			values.put("path", info.getPath());
			values.put("savetime", info.getSaveTime());
			values.put("playurl", info.getPlayUrl());
			database.insert("audio", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one page of audio for a tag, oldest savetime first. Pages are zero-based here,
	 * unlike the paged getVideoHistory.
	 */
	@Override
	public List<AudioInfo> getAudio(String tagid, int page) {
		database = helper.getReadableDatabase();
		List<AudioInfo> audioInfos = null;
		// Offset of the first row of the page: page 0 starts at 0 and page 2 at 2 * 8 = 16.
		int limit = page * this.pageSize;
		Cursor cursor = null;
		try {
			// The limit string has the form "offset,count", so page 2 becomes "16,8" and returns
			// rows 17 to 24 of the ordered set.
			cursor = database.query("audio", null, "tagid=?",
					new String[] { tagid }, null, null, "savetime asc",
					new StringBuilder(String.valueOf(limit)).append(",")
							.append(String.valueOf(pageSize)).toString());
			if (cursor.getCount() > 0) {
				audioInfos = new ArrayList<AudioInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					AudioInfo info = new AudioInfo();
					// The playurl column is not read back, so the returned items carry no play
					// URL, and tagid is read as an int.
					info.setLength(cursor.getLong(cursor
							.getColumnIndex("length")));
					info.setPath(cursor.getString(cursor.getColumnIndex("path")));
					info.setSaveTime(cursor.getInt(cursor
							.getColumnIndex("savetime")));
					info.setTagId(cursor.getInt(cursor.getColumnIndex("tagid")));
					info.setType(cursor.getInt(cursor.getColumnIndex("type")));
					audioInfos.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return audioInfos;
	}

	/**
	 * Looks up the local path of audio saved under a play URL. It takes only the first matching
	 * row and returns null when nothing matches or the lookup fails.
	 */
	@Override
	public String queryAudio(String playUrl) {
		database = helper.getReadableDatabase();
		String path = null;
		String selection = "playurl=?";
		String[] selectionArgs = new String[] { playUrl };
		Cursor cursor = null;
		try {
			cursor = database.query("audio", new String[] { "path" },
					selection, selectionArgs, "", "", "");
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndex("path"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Upserts a search entry keyed by sorid and stamps it with the current time. Searching the
	 * same id again therefore moves it to the top of getSearch instead of adding a second row.
	 */
	@Override
	public void saveSearch(SearchModel text) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", text.getTitle());
			values.put("type", text.getType());
			values.put("date", System.currentTimeMillis());
			int updateCount = database.update("search", values,
					"sorid=?", new String[] { text.getId() });
			// No existing row was changed, so the key column is added before the insert. On the
			// update path the key is left out because the where clause already matched it.
			if (updateCount < 1) {
				values.put("sorid", text.getId());
				database.insert("search", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns up to 15 searches, newest date first. The limit "0,15" means offset 0 and count 15.
	 */
	@Override
	public List<SearchModel> getSearch() {
		database = helper.getReadableDatabase();
		List<SearchModel> infos = null;
		String selection = "";
		String[] selectionArgs = null;
		Cursor cursor = null;
		try {
			cursor = database.query("search", null, selection,
					selectionArgs, null, null, "date desc", "0,15");
			if (cursor.getCount() > 0) {
				infos = new ArrayList<SearchModel>(cursor.getCount());
				while (cursor.moveToNext()) {
					SearchModel info = new SearchModel();
					info.setTitle(cursor.getString(cursor.getColumnIndex("name")));
					info.setId(cursor.getString(cursor.getColumnIndex("sorid")));
					info.setType(cursor.getInt(cursor.getColumnIndex("type")));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infos;
	}

	/**
	 * Removes every saved search.
	 */
	@Override
	public void delSearch() {
		try {
			database = helper.getWritableDatabase();
			database.delete("search", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts a home item keyed by movieid. The title is stored in the note column, and getHome
	 * reads it back from there.
	 */
	@Override
	public void saveHome(VideoInfo info) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", info.getName());
			values.put("introduce", info.getIntroduce());
			values.put("note", info.getTitle());
			values.put("poster", info.getPoster());
			values.put("rank", info.getRank());
			values.put("type", info.getType());
			values.put("subtitle", info.getSubtitle());
			values.put("createtime", info.getCreatetime());
			int updateCount = database.update("main", values,
					"movieid=?", new String[] { info.getMovieid() });
			if (updateCount < 1) {
				values.put("movieid", info.getMovieid());
				database.insert("main", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads at most 15 home rows. There is no ordering clause, so they come back in whatever order
	 * SQLite yields them.
	 */
	@Override
	public List<VideoInfo> getHome() {
		database = helper.getReadableDatabase();
		List<VideoInfo> home = null;
		Cursor cursor = null;
		try {
			cursor = database.query("main", null, "", null, null,
					null, "", "0,15");
			if (cursor.getCount() > 0) {
				home = new ArrayList<VideoInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					VideoInfo info = new VideoInfo();
					info.setName(cursor.getString(cursor.getColumnIndex("name")));
					info.setIntroduce(cursor.getString(cursor
							.getColumnIndex("introduce")));
					info.setMovieid(cursor.getString(cursor
							.getColumnIndex("movieid")));
					info.setTitle(cursor.getString(cursor.getColumnIndex("note")));
					info.setRank(cursor.getString(cursor.getColumnIndex("rank")));
					info.setType(cursor.getInt(cursor.getColumnIndex("type")));
					info.setCreatetime(cursor.getLong(cursor
							.getColumnIndex("createtime")));
					info.setPoster(cursor.getString(cursor
							.getColumnIndex("poster")));
					info.setSubtitle(cursor.getString(cursor
							.getColumnIndex("subtitle")));
					home.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return home;
	}

	/**
	 * Empties the home table before it is refilled.
	 */
	@Override
	public void delHome() {
		try {
			database = helper.getWritableDatabase();
			database.delete("main", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only non-empty fields into the values. An update therefore never blanks a column that
	 * the incoming artist leaves empty, and a partial artist merges into the stored row.
	 */
	@Override
	public void saveArtist(ActorInfo moviecasts) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(moviecasts.getTruename())) {
				values.put("truename", moviecasts.getTruename());
			}
			if (!TextUtils.isEmpty(moviecasts.getAstro())) {
				values.put("astro", moviecasts.getAstro());
			}

			if (!TextUtils.isEmpty(moviecasts.getLikes())) {
				values.put("likes", moviecasts.getLikes());
			}

			if (!TextUtils.isEmpty(moviecasts.getShareNum())) {
				values.put("shareNum", moviecasts.getShareNum());
			}

			if (!TextUtils.isEmpty(moviecasts.getDescription())) {
				values.put("description", moviecasts.getDescription());
			}

			if (!TextUtils.isEmpty(moviecasts.getPicture())) {
				values.put("picture", moviecasts.getPicture());
			}

			if (!TextUtils.isEmpty(moviecasts.getAvatar())) {
				values.put("avatar", moviecasts.getAvatar());
			}

			if (!TextUtils.isEmpty(moviecasts.getResider())) {
				values.put("resider", moviecasts.getResider());
			}

			if (!TextUtils.isEmpty(moviecasts.getBirthplace())) {
				values.put("birthplace", moviecasts.getBirthplace());
			}

			if (!TextUtils.isEmpty(moviecasts.getWeight())) {
				values.put("weight", moviecasts.getWeight());
			}

			if (!TextUtils.isEmpty(moviecasts.getBirthdate())) {
				values.put("birthdate", moviecasts.getBirthdate());
			}

			if (!TextUtils.isEmpty(moviecasts.getWeibourl())) {
				values.put("weibourl", moviecasts.getWeibourl());
			}

			if (!TextUtils.isEmpty(moviecasts.getWeibo_verified())) {
				values.put("weibo_verified", moviecasts.getWeibo_verified());
			}

			if (!TextUtils.isEmpty(moviecasts.getRecommend())) {
				values.put("recommend", moviecasts.getRecommend());
			}

			if (!TextUtils.isEmpty(moviecasts.getIsposition())) {
				values.put("isposition", moviecasts.getIsposition());
			}

			if (!TextUtils.isEmpty(moviecasts.getIs_index_position())) {
				values.put("is_index_position", moviecasts.getIs_index_position());
			}

			if (!TextUtils.isEmpty(moviecasts.getStature())) {
				values.put("stature", moviecasts.getStature());
			}

			if (!TextUtils.isEmpty(moviecasts.getEmail())) {
				values.put("email", moviecasts.getEmail());
			}
			if (!TextUtils.isEmpty(moviecasts.getWeixin())) {
				values.put("weixin", moviecasts.getWeixin());
			}
			if (!TextUtils.isEmpty(moviecasts.getMobile())) {
				values.put("mobile", moviecasts.getMobile());
			}
			if (!TextUtils.isEmpty(moviecasts.getContact())) {
				values.put("contact", moviecasts.getContact());
			}
			if (!TextUtils.isEmpty(moviecasts.getViews())) {
				values.put("views", moviecasts.getViews());
			}
			if (!TextUtils.isEmpty(moviecasts.getSex())) {
				values.put("sex", moviecasts.getSex());
			}

			if (!TextUtils.isEmpty(moviecasts.getCommentNumber())) {
				values.put("comment_number", moviecasts.getCommentNumber());
			}

			if (!TextUtils.isEmpty(moviecasts.getPinYin())) {
				values.put("pinYin", moviecasts.getPinYin());
			}
			
			if (!TextUtils.isEmpty(moviecasts.getTags())) {
				values.put("tags", moviecasts.getTags());
			}

			// Without an id nothing is written, and the nested lists below are skipped as well.
			if (!TextUtils.isEmpty(moviecasts.getId())) {
				// Tries the update first; an update count of 0 means the artist is new, so the id
				// is added and the row inserted.
				int updateCount = database.update("bale_artiste", values,
						"artistId=?", new String[] { moviecasts.getId() });
				if (updateCount < 1) {
					values.put("artistId", moviecasts.getId());
					database.insert("bale_artiste", "", values);
				}
				// Nested comments, recommended movies and pictures each go through their own
				// upsert. Pictures are keyed to this artist's id, while comments and movies are
				// keyed by their own ids.
				if (moviecasts.getCommentInfos() != null) {
					for (CommentInfo comment : moviecasts.getCommentInfos()) {
						saveComment(comment);
					}
				}

				if (moviecasts.getRecommendInfos() != null) {
					for (RecommendInfo info : moviecasts.getRecommendInfos()) {
						saveMovie(info);
					}
				}

				if (moviecasts.getPic() != null) {
					for (PictureInfo pictures : moviecasts.getPic()) {
						savePicture(pictures, moviecasts.getId());
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lists artists for an index. Avatar, truename and pinYin must be non-empty, and avatar must
	 * not be '0'. A NULL column also fails the <>'' test, because a comparison with NULL is never
	 * true. Grouping by artistId keeps one row per artist, and the list is sorted by pinYin.
	 */
	@Override
	public List<ActorInfo> getActor() {
		database = helper.getReadableDatabase();
		List<ActorInfo> actors = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append("select * from bale_artiste");
		buffer.append(" where avatar <>''");
		buffer.append(" and truename <>''");
		buffer.append(" and pinYin <>''");
		buffer.append(" and avatar <>'0'");
		buffer.append(" group by artistId order by pinYin asc");
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(buffer.toString(), null);
			if (cursor.getCount() > 0) {
				actors = new ArrayList<ActorInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					actors.add(getActorDetail(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return actors;
	}
	
	/**
	 * Maps the current cursor row to an ActorInfo without moving the cursor, so the caller must
	 * position it first. The nested comment, picture and movie lists are left unset here.
	 */
	private ActorInfo getActorDetail(Cursor cursor) {
		ActorInfo actor = new ActorInfo();
		actor.setAstro(cursor.getString(cursor.getColumnIndex("astro")));
		actor.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		actor.setBirthdate(cursor.getString(cursor
				.getColumnIndex("birthdate")));
		actor.setBirthplace(cursor.getString(cursor
				.getColumnIndex("birthplace")));
		actor.setCommentNumber(cursor.getString(cursor
				.getColumnIndex("comment_number")));
		actor.setContact(cursor.getString(cursor.getColumnIndex("contact")));
		actor.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		actor.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		actor.setId(cursor.getString(cursor.getColumnIndex("artistId")));
		actor.setIs_index_position(cursor.getString(cursor
				.getColumnIndex("is_index_position")));
		actor.setIsposition(cursor.getString(cursor
				.getColumnIndex("isposition")));
		actor.setLikes(cursor.getString(cursor.getColumnIndex("likes")));
		actor.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
		actor.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
		actor.setPinYin(cursor.getString(cursor.getColumnIndex("pinYin")));
		actor.setRecommend(cursor.getString(cursor
				.getColumnIndex("recommend")));
		actor.setResider(cursor.getString(cursor.getColumnIndex("resider")));
		actor.setSex(cursor.getString(cursor.getColumnIndex("sex")));
		actor.setShareNum(cursor.getString(cursor
				.getColumnIndex("shareNum")));
		actor.setStature(cursor.getString(cursor.getColumnIndex("stature")));
		actor.setTruename(cursor.getString(cursor.getColumnIndex("truename")));
		actor.setViews(cursor.getString(cursor.getColumnIndex("views")));
		actor.setWeibo_verified(cursor.getString(cursor.getColumnIndex("weibo_verified")));
		actor.setWeibourl(cursor.getString(cursor.getColumnIndex("weibourl")));
		actor.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
		actor.setWeixin(cursor.getString(cursor.getColumnIndex("weixin")));
		actor.setTags(cursor.getString(cursor.getColumnIndex("tags")));
		return actor;
	}

	/**
	 * Loads the first artist row with this id, then adds its comments newest first, its pictures
	 * and the movies whose actor text contains its true name. Returns null when the id is absent.
	 */
	@Override
	public ActorInfo getActorDetail(String id) {
		database = helper.getReadableDatabase();
		ActorInfo actor = null;
		Cursor cursor = null;
		try {
			cursor = database.query("bale_artiste", null, "artistId=?",
					new String[] { id }, null, null, null);
			if (cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				actor = getActorDetail(cursor);
				if (actor != null) {
					actor.setCommentInfos(getCommentList(id, false));
					actor.setPic(getPictures(id));
					actor.setRecommendInfos(getActorMovie(actor.getTruename()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return actor;
	}

	@Override
	public void delActor() {
		try {
			database = helper.getWritableDatabase();
			database.delete("bale_artiste", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts a movie keyed by movieid. pinYin is written only when it is non-empty, so an update
	 * keeps an earlier pinYin when the new one is blank.
	 */
	@Override
	public void saveMovie(RecommendInfo info) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("catid", info.getCatid());
			values.put("cover", info.getCover());
			values.put("name", info.getName());
			values.put("title", info.getTitle());
			values.put("subtitle", info.getSubtitle());
			values.put("year", info.getYear());
			values.put("rank", info.getRank());
			values.put("company", info.getCompany());
			values.put("actor", info.getActor());
			values.put("createTime", info.getCreateTime());
			values.put("state", info.getState());
			if (!TextUtils.isEmpty(info.getPinYin())) {
				values.put("pinYin", info.getPinYin());
			}
			int updateCount = database.update("movie", values,
					"movieid=?", new String[] { info.getMovieid() });
			if (updateCount < 1) {
				values.put("movieid", info.getMovieid());
				database.insert("movie", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns movies whose state is "1", one row per movieid, newest createTime first.
	 */
	@Override
	public List<RecommendInfo> getMovie() {
		database = helper.getReadableDatabase();
		List<RecommendInfo> home = null;
		String selection = "state=?";
		String selectionArgs[] = new String[] { "1" };
		Cursor cursor = null;
		try {
			cursor = database.query("movie", null, selection,
					selectionArgs, "movieid", null, "createTime desc");
			if (cursor.getCount() > 0) {
				home = new ArrayList<RecommendInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					home.add(getRecommendInfo(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return home;
	}

	/**
	 * Finds movies whose actor text contains the given name anywhere.
	 */
	private List<RecommendInfo> getActorMovie(String truename) {
		database = helper.getReadableDatabase();
		// A null, empty or literal "null" name becomes "", which yields the pattern "%%". That
		// pattern matches every movie whose actor column is not NULL.
		if (null == truename || "null".equals(truename)
				|| TextUtils.isEmpty(truename)) {
			truename = "";
		}
		List<RecommendInfo> recommends = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append("select * from movie");
		buffer.append(" where actor like ?");
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(buffer.toString(),
					new String[] { "%" + truename + "%" });
			if (cursor.getCount() > 0) {
				recommends = new ArrayList<RecommendInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					recommends.add(getRecommendInfo(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recommends;
	}

	/**
	 * Maps the current movie row. The state column is not read back.
	 */
	private RecommendInfo getRecommendInfo(Cursor cursor) {
		RecommendInfo info = new RecommendInfo();
		info.setMovieid(cursor.getString(cursor.getColumnIndex("movieid")));
		info.setCatid(cursor.getString(cursor.getColumnIndex("catid")));
		info.setCover(cursor.getString(cursor.getColumnIndex("cover")));
		info.setName(cursor.getString(cursor.getColumnIndex("name")));
		info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
		info.setYear(cursor.getString(cursor.getColumnIndex("year")));
		info.setRank(cursor.getString(cursor.getColumnIndex("rank")));
		info.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		info.setActor(cursor.getString(cursor.getColumnIndex("actor")));
		info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
		info.setPinYin(cursor.getString(cursor.getColumnIndex("pinYin")));
		return info;
	}

	/**
	 * Empties the movie table.
	 */
	@Override
	public void delMovie() {
		try {
			database = helper.getWritableDatabase();
			database.delete("movie", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts the video keyed by movieid, then saves its pictures and play entries under the same
	 * movieid, followed by its comments and its actors. A null video is ignored.
	 */
	@Override
	public void saveVidoe(VideoInfo info) {
		if (info != null) {
			// The database is opened outside the try block, so a failure to open it reaches the
			// caller.
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("catid", info.getCatid());
			values.put("tags", info.getTags());
			values.put("typeid", info.getTypeid());
			values.put("name", info.getName());
			values.put("title", info.getTitle());
			values.put("subtitle", info.getSubtitle());
			values.put("cover", info.getCover());
			values.put("poster", info.getPoster());
			values.put("year", info.getYear());
			values.put("rank", info.getRank());
			values.put("note", info.getNote());
			values.put("introduce", info.getIntroduce());
			values.put("listorder", info.getListorder());
			values.put("director", info.getDirector());
			values.put("actor", info.getActor());
			values.put("company", info.getCompany());
			values.put("ispay", info.getPayState());
			values.put("createtime", info.getCreatetime());
			values.put("lasttime", info.getLasttime());
			try {
				int updateCount = database.update("video", values,
						"movieid=?", new String[] { info.getMovieid() });
				if (updateCount < 1) {
					values.put("movieid", info.getMovieid());
					database.insert("video", "", values);
				}

				if (info.getImages() != null) {
					for (PictureInfo pictures : info.getImages()) {
						savePicture(pictures, info.getMovieid());
					}
				}

				if (info.getPlayInfos() != null) {
					for (PlayInfo playinfo : info.getPlayInfos()) {
						// Play entries are keyed by infoname, built as the video title followed by
						// the entry name: title "Show" and name "02" give "Show02". String.valueOf
						// turns a null title into the text "null", so such entries share the
						// "null" prefix.
						playinfo.setInfoName(new StringBuilder(String.valueOf(info.getTitle()))
								.append(playinfo.getName()).toString());
						savePlayInfo(playinfo, info.getMovieid());
					}
				}

				if (info.getCommentList() != null) {
					for (CommentInfo comment : info.getCommentList()) {
						saveComment(comment);
					}
				}

				if (info.getActorList() != null) {
					for (ActorInfo actor : info.getActorList()) {
						saveArtist(actor);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds a video and its nested lists from the movieid. Comments come oldest first because
	 * detail is passed as true. Returns null when no row matches.
	 */
	@Override
	public VideoInfo getVidoe(String id) {
		database = helper.getReadableDatabase();
		VideoInfo info = null;
		Cursor cursor = null;
		try {
			cursor = database.query("video", null, "movieid=?",
					new String[] { id }, null, null, null);
			if (cursor.getCount() > 0) {
				info = new VideoInfo();
				if (cursor.moveToFirst()) {
					info.setMovieid(cursor.getString(cursor
							.getColumnIndex("movieid")));
					info.setCatid(cursor.getString(cursor
							.getColumnIndex("catid")));
					info.setTags(cursor.getString(cursor.getColumnIndex("tags")));
					info.setTypeid(cursor.getString(cursor
							.getColumnIndex("typeid")));
					info.setName(cursor.getString(cursor.getColumnIndex("name")));
					info.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					info.setSubtitle(cursor.getString(cursor
							.getColumnIndex("subtitle")));
					info.setCover(cursor.getString(cursor
							.getColumnIndex("cover")));
					info.setPoster(cursor.getString(cursor
							.getColumnIndex("poster")));
					info.setYear(cursor.getString(cursor.getColumnIndex("year")));
					info.setRank(cursor.getString(cursor.getColumnIndex("rank")));
					info.setNote(cursor.getString(cursor.getColumnIndex("note")));
					info.setIntroduce(cursor.getString(cursor
							.getColumnIndex("introduce")));
					info.setListorder(cursor.getString(cursor
							.getColumnIndex("listorder")));
					info.setCreatetime(cursor.getLong(cursor
							.getColumnIndex("createtime")));
					info.setLasttime(cursor.getLong(cursor
							.getColumnIndex("lasttime")));
					info.setDirector(cursor.getString(cursor
							.getColumnIndex("director")));
					info.setCompany(cursor.getString(cursor
							.getColumnIndex("company")));
					info.setPayState(cursor.getInt(cursor.getColumnIndex("ispay")));
					info.setCommentList(getCommentList(id, true));
					info.setImages(getPictures(id));
					info.setPlayInfos(getPlayInfo(id));
					// The raw actor text is kept on the video and also parsed by getActorList into
					// stored artist records.
					String actor = cursor.getString(cursor.getColumnIndex("actor"));
					info.setActor(actor);
					info.setActorList(getActorList(actor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * Turns a bracketed, quoted name list into artist records. Every artist row whose truename
	 * equals one of the names is collected. The result is never null but may be empty.
	 */
	private List<ActorInfo> getActorList(String actor) {
		// Brackets and quotes are stripped before splitting on commas, so ["A","B"] looks up A and
		// then B. A space after a comma is kept, so "A", "B" would look up " B".
		actor = actor.replace("[", "");
		actor = actor.replace("]", "");
		actor = actor.replace("\"", "");
		String[] actors = actor.split(",");
		List<ActorInfo> actorInfos = new ArrayList<ActorInfo>();
		database = helper.getReadableDatabase();
		for (String truename : actors) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select * from bale_artiste");
			buffer.append(" where truename = ?");
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(buffer.toString(),
						new String[] { truename });
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						actorInfos.add(getActorDetail(cursor));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return actorInfos;
	}

	/**
	 * Removes the video row and its play entries by movieid. It also removes comment rows whose
	 * commentid equals the same id.
	 */
	@Override
	public void delVideo(String id) {
		String[] whereArges = new String[] { id };
		database = helper.getWritableDatabase();
		try {
			database.delete("video", "movieid=?", whereArges);
			database.delete("playinfo", "movieid=?", whereArges);
			database.delete("comment", "commentid=?",
					whereArges);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the video, playinfo, comment and picture tables in sequence with no transaction. A
	 * failure part way leaves the tables deleted so far empty.
	 */
	@Override
	public void delVideo() {
		database = helper.getWritableDatabase();
		try {
			database.delete("video", "", null);
			database.delete("playinfo", "", null);
			database.delete("comment", "", null);
			database.delete("picture", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts a comment keyed by commentid. The contentid column links it to the video or artist
	 * it belongs to.
	 */
	@Override
	public void saveComment(CommentInfo info) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", info.getUserid());
		values.put("username", info.getUsername());
		values.put("avatarurl", info.getAvatarurl());
		values.put("contentid", info.getContentid());
		values.put("type", info.getType());
		values.put("voiceurl", info.getVoiceurl());
		values.put("voicetime", info.getVoicetime());
		values.put("content", info.getContent());
		values.put("createtime", info.getCreatetime());
		values.put("status", info.getStatus());
		values.put("identity", info.getIdentity());
		values.put("local", info.getLocal());
		try {
			int updateCount = database.update("comment", values,
					"commentid=?", new String[] { info.getId() });
			if (updateCount < 1) {
				values.put("commentid", info.getId());
				database.insert("comment", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the comments for one content id. With detail true they are sorted oldest first,
	 * otherwise newest first.
	 */
	@Override
	public List<CommentInfo> getCommentList(String id, boolean detail) {
		database = helper.getReadableDatabase();
		List<CommentInfo> home = null;
		String order = "createtime desc";
		if (detail) {
			order = "createtime asc";
		}
		Cursor cursor = null;
		try {
			// Grouping by createtime yields one row per distinct createtime, so two comments that
			// share a timestamp come back as one.
			cursor = database.query("comment", null,
					"contentid=?", new String[] { id }, "createtime", null,
					order);
			if (cursor.getCount() > 0) {
				home = new ArrayList<CommentInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					home.add(getCommentInfo(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return home;
	}

	/**
	 * Maps the current comment row. identity is read as an int, and every other field stays a
	 * string.
	 */
	private CommentInfo getCommentInfo(Cursor cursor) {
		CommentInfo comment = new CommentInfo();
		comment.setId(cursor.getString(cursor.getColumnIndex("commentid")));
		comment.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		comment.setAvatarurl(cursor.getString(cursor.getColumnIndex("avatarurl")));
		comment.setContentid(cursor.getString(cursor.getColumnIndex("contentid")));
		comment.setType(cursor.getString(cursor.getColumnIndex("type")));
		comment.setVoiceurl(cursor.getString(cursor.getColumnIndex("voiceurl")));
		comment.setVoicetime(cursor.getString(cursor.getColumnIndex("voicetime")));
		comment.setContent(cursor.getString(cursor.getColumnIndex("content")));
		comment.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
		comment.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		comment.setIdentity(cursor.getInt(cursor.getColumnIndex("identity")));
		comment.setLocal(cursor.getString(cursor.getColumnIndex("local")));
		comment.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		return comment;
	}

	/**
	 * Upserts a picture keyed by the pair of cover and content id. The same cover saved under two
	 * owners is therefore stored twice.
	 */
	@Override
	public void savePicture(PictureInfo pictureInfo, String id) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("contentId", id);
		values.put("id", pictureInfo.getId());
		values.put("createtime", pictureInfo.getCreatetime());
		try {
			int updateCount = database.update("picture", values,
					"cover=? and contentId=?", new String[] {
							pictureInfo.getCover(), id });
			if (updateCount < 1) {
				values.put("cover", pictureInfo.getCover());
				database.insert("picture", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the pictures saved under a content id in table order, or null when there are none.
	 */
	@Override
	public List<PictureInfo> getPictures(String id) {
		database = helper.getReadableDatabase();
		List<PictureInfo> pictures = null;
		Cursor cursor = null;
		try {
			cursor = database.query("picture", null,
					"contentId=?", new String[] { id }, null, null, "");
			if (cursor.getCount() > 0) {
				pictures = new ArrayList<PictureInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					PictureInfo info = new PictureInfo();
					info.setId(cursor.getString(cursor.getColumnIndex("id")));
					info.setCover(cursor.getString(cursor.getColumnIndex("cover")));
					info.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
					pictures.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pictures;
	}

	/**
	 * Returns null in every case.
	 */
	@Override
	public List<ActorInfo> getMovieActor() {
		return null;
	}

	/**
	 * Upserts one play entry keyed by infoname alone. The owning movie id is stored with it so
	 * that getPlayInfo can select by movie.
	 */
	@Override
	public void savePlayInfo(PlayInfo info, String id) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("movieid", id);
		values.put("name", info.getName());
		values.put("duration", info.getDuration());
		values.put("paytime", info.getPaytime());
		values.put("cover", info.getCover());
		values.put("point", info.getPoint());
		values.put("number", info.getNumber());
		values.put("playurl", info.getPlayurl());
		try {
			int updateCount = database.update("playinfo", values,
					"infoname=?", new String[] { info.getInfoName() });
			if (updateCount < 1) {
				values.put("infoname", info.getInfoName());
				database.insert("playinfo", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the play entries of a movie in table order. infoname is not read back.
	 */
	@Override
	public List<PlayInfo> getPlayInfo(String id) {
		database = helper.getReadableDatabase();
		List<PlayInfo> infos = null;
		Cursor cursor = null;
		try {
			cursor = database.query("playinfo", null,
					"movieid=?", new String[] { id }, null, null, null);
			if (cursor.getCount() > 0) {
				infos = new ArrayList<PlayInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					PlayInfo info = new PlayInfo();
					info.setName(cursor.getString(cursor.getColumnIndex("name")));
					info.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
					info.setPaytime(cursor.getString(cursor.getColumnIndex("paytime")));
					info.setCover(cursor.getString(cursor.getColumnIndex("cover")));
					info.setPoint(cursor.getString(cursor.getColumnIndex("point")));
					info.setPlayurl(cursor.getString(cursor.getColumnIndex("playurl")));
					info.setNumber(cursor.getString(cursor.getColumnIndex("number")));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infos;
	}

	/**
	 * Records the local file path for a content id in downvideo, replacing any earlier path for
	 * that id.
	 */
	@Override
	public void saveLocalPath(String id, String path) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("local", path);
		try {
			int updateCount = database.update("downvideo", values,
					"contentId=?", new String[] { id });
			if (updateCount < 1) {
				values.put("contentId", id);
				database.insert("downvideo", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the local path from the first downvideo row for the id, or null when there is none.
	 */
	@Override
	public String getLocalPath(String id) {
		database = helper.getReadableDatabase();
		String path = null;
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ").append("downvideo");
		builder.append(" where contentId ").append("=?");
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(builder.toString(),
					new String[] { String.valueOf(id) });
			if (cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex("local"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Updates one counter column of an artist, chosen by name: "likes", "share" (stored as
	 * shareNum), "comment_number" or "views". Any other name leaves the values empty.
	 */
	@Override
	public void updateActorLikesOrShare(String id, String name, String value) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (name.equals("likes")) {
			values.put("likes", value);
		}
		if (name.equals("share")) {
			values.put("shareNum", value);
		}
		if (name.equals("comment_number")) {
			values.put("comment_number", value);
		}
		if (name.equals("views")) {
			values.put("views", value);
		}
		try {
			database.update("bale_artiste", values, "artistId=?",
					new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the listed artists one at a time. An exception ends the loop, so the remaining ids
	 * are left in place.
	 */
	@Override
	public void delActor(String[] actorId) {
		database = helper.getWritableDatabase();
		try {
			for (int i = 0; i < actorId.length; i++) {
				database.delete("bale_artiste", "artistId=?",
						new String[] { actorId[i] });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Searches artists whose truename or pinYin contains the keyword, and returns null when none
	 * match.
	 */
	@Override
	public List<ActorInfo> queryContacts(String keyWord) {
		database = helper.getReadableDatabase();
		List<ActorInfo> actorInfos = null;
		// Single quotes are doubled so that a keyword such as O'Neil becomes O''Neil and stays
		// inside the SQL string literal. The LIKE wildcards % and _ in a keyword still act as
		// wildcards.
		keyWord = keyWord.replace("'", "''");
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ").append("bale_artiste");
		builder.append(" where truename like '%" + keyWord + "%'");
		builder.append(" or pinYin like '%" + keyWord + "%'");
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(builder.toString(), null);
			if (cursor.getCount() > 0) {
				actorInfos = new ArrayList<ActorInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					actorInfos.add(getActorDetail(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return actorInfos;
	}

	/**
	 * Searches movies whose title or pinYin contains the keyword. Quotes are doubled in the same
	 * way as in queryContacts.
	 */
	@Override
	public List<RecommendInfo> queryMovie(String keyWord) {
		keyWord = keyWord.replace("'", "''");
		database = helper.getReadableDatabase();
		List<RecommendInfo> list = null;
		StringBuilder builder = new StringBuilder();
		builder.append("select * from movie");
		builder.append(" where title like '%" + keyWord + "%'");
		builder.append(" or pinYin like '%" + keyWord + "%'");
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(builder.toString(), null);
			if (cursor.getCount() > 0) {
				list = new ArrayList<RecommendInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					list.add(getRecommendInfo(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Deletes the listed movies one at a time. An exception ends the loop early.
	 */
	@Override
	public void delMovie(String[] movieId) {
		database = helper.getWritableDatabase();
		try {
			for (int i = 0; i < movieId.length; i++) {
				database.delete("movie", "movieid=?",
						new String[] { movieId[i] });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every refresh-time record in the time store.
	 */
	@Override
	public void delTime() {
		database = timeOpenHelper.getWritableDatabase();
		try {
			database.delete("timetable", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one time string per type, updating the row for that type or inserting the first one.
	 */
	@Override
	public void saveTime(String type, String time) {
		database = timeOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("time", time);
		try {
			int updateCount = database.update("timetable", values, "type=?",
					new String[] { type });
			if (updateCount < 1) {
				values.put("type", type);
				database.insert("timetable", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored time for a type, or "1" when there is no row or the lookup fails.
	 */
	@Override
	public String queryTime(String type) {
		String result = "1";
		Cursor cursor = null;
		database = timeOpenHelper.getReadableDatabase();
		try {
			cursor = database.query("timetable", null, "type=?",
					new String[] { type }, "", "", "");
			if (cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Counts the comments in the catalogue store whose userid is the current user's member id,
	 * taken from FileUtils.getUserInfo(). count(*) always yields one row, so the result is that
	 * count, or 0 on failure.
	 */
	@Override
	public int getCommentNumber() {
		int result = 0;
		Cursor cursor = null;
		database = helper.getReadableDatabase();
		String userId = FileUtils.getUserInfo().getMemberid();
		StringBuilder builder = new StringBuilder()
				.append("select count(*) from ").append("comment")
				.append(" where userid ").append("=?");
		try {
			cursor = database.rawQuery(builder.toString(),
					new String[] { String.valueOf(userId) });
			if (cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Deletes one comment by its commentid.
	 */
	@Override
	public void delComment(CommentInfo delInfo) {
		database = helper.getReadableDatabase();
		try {
			database.delete("comment", "commentid=?",
					new String[] { delInfo.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one user's comments, newest first, as a list that is empty rather than null when
	 * none match. The same createtime grouping as in the content-based variant applies.
	 */
	@Override
	public List<CommentInfo> getCommentList(String userId) {
		List<CommentInfo> list = new ArrayList<CommentInfo>();
		database = helper.getReadableDatabase();
		String order = "createtime desc";
		Cursor cursor = null;
		try {
			cursor = database.query("comment", null,
					"userid=?", new String[] { userId }, "createtime", null,
					order);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(getCommentInfo(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Inserts a favorite without looking for an existing one. Because isFavorite only tests
	 * whether any row exists, repeated saves do not change its answer.
	 */
	@Override
	public void saveFavorite(FavoriteInfo favorite) {
		database = timeOpenHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("contentid", favorite.getContentid());
		values.put("id", favorite.getId());
		values.put("time", favorite.getCreatetime());
		values.put("type", favorite.getType());
		values.put("userid", favorite.getUserid());

		try {
			database.insert("favorite", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the favorites whose id equals the given favorite's id.
	 */
	@Override
	public void delFavorite(FavoriteInfo favorite) {
		database = timeOpenHelper.getReadableDatabase();
		try {
			database.delete("favorite", "id=?",
					new String[] { favorite.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one favorite row pairs this content id with this user id.
	 */
	@Override
	public boolean isFavorite(String id, String userId) {
		boolean result = false;
		Cursor cursor = null;
		database = timeOpenHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder()
				.append("select count(*) from favorite where contentid=")
				.append("?").append(" and userid=")
				.append("?");
		try {
			cursor = database.rawQuery(builder.toString(), new String[] {
					String.valueOf(id), String.valueOf(userId) });
			if (cursor.getCount() > 0
					&& cursor.moveToFirst() && cursor.getInt(0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Upserts a download record keyed by login id, movie id and number. date, number, loginId and
	 * movieid are written only on insert, so the first save's date survives later progress updates
	 * and getDownList keeps its order.
	 */
	@Override
	public void saveDownInfo(DownModel model) {
		database = timeOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cover", model.getCover());
		values.put("name", model.getTitle());
		values.put("length", model.getLength());
		values.put("size", model.getSize());
		values.put("type", model.getType());
		values.put("playurl", model.getPath());
		values.put("filepath", model.getLoaclPath());
		values.put("totlesize", model.getTotleSize());
		values.put("needsize", model.getNeedLoadSize());
		values.put("videounique", model.getVideoUnique());

		try {
			int updateCount = database.update("offline", values,
					"loginId=? and movieid=? and number=?",
					new String[] { model.getLoginId(), model.getMovieId(),
							String.valueOf(model.getNumber()) });
			if (updateCount < 1) {
				values.put("date", model.getDate());
				values.put("number", model.getNumber());
				values.put("loginId", model.getLoginId());
				values.put("movieid", model.getMovieId());
				database.insert("offline", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the download records that match movie id, login id and title. This key differs from
	 * saveDownInfo's, which uses number instead of title.
	 */
	@Override
	public void delDownInfo(DownModel model) {
		database = timeOpenHelper.getReadableDatabase();
		try {
			database.delete("offline", "movieid=? and loginId=? and name=?",
					new String[] { model.getMovieId(), model.getLoginId(),
							model.getTitle() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the download records in one state for this login or for login '0'. The list is empty,
	 * never null.
	 */
	@Override
	public List<DownModel> getDownList(int type, String loginId) {
		List<DownModel> models = new ArrayList<DownModel>();
		database = timeOpenHelper.getReadableDatabase();
		String sql = null;
		// Asking for DOWNLOADING also returns the DOWNFAILURE and DOWNPAUSE rows, so the
		// in-progress list includes failed and paused items.
		if (type == DownModel.DOWNLOADING) {
			sql = "select * from offline where (type=" + DownModel.DOWNFAILURE
					+ " or type=" + type + " or type=" + DownModel.DOWNPAUSE
					+ ") and (loginId='0' or loginId=?) order by type asc";
		} else {
			sql = "select * from offline where type=" + type
					+ " and (loginId='0' or loginId=?) order by type asc";
		}
		Cursor cursor = null;
		try {
			// Appends ",date asc" so the query ends with "order by type asc,date asc", which puts
			// older records first within each type.
			cursor = database.rawQuery(new StringBuilder(sql).append(",")
					.append("date").append(" asc").toString(),
					new String[] { String.valueOf(loginId) });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					models.add(getDownModel(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return models;
	}

	/**
	 * Maps one offline row and marks the model as waiting. Both sizes are first set to 100 and
	 * then replaced by the stored totlesize and needsize.
	 */
	private DownModel getDownModel(Cursor cursor) {
		DownModel model = new DownModel();
		model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
		model.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		model.setLength(cursor.getInt(cursor.getColumnIndex("length")));
		model.setLoaclPath(cursor.getString(cursor.getColumnIndex("filepath")));
		model.setLoginId(cursor.getString(cursor.getColumnIndex("loginId")));
		model.setMovieId(cursor.getString(cursor.getColumnIndex("movieid")));
		model.setPath(cursor.getString(cursor.getColumnIndex("playurl")));
		model.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		model.setTitle(cursor.getString(cursor.getColumnIndex("name")));
		model.setNeedLoadSize(100);
		model.setTotleSize(100);
		model.setType(cursor.getInt(cursor.getColumnIndex("type")));
		model.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
		model.setTotleSize(cursor.getInt(cursor.getColumnIndex("totlesize")));
		model.setNeedLoadSize(cursor.getInt(cursor.getColumnIndex("needsize")));
		model.setVideoUnique(cursor.getString(cursor
				.getColumnIndex("videounique")));
		model.setWait(true);
		return model;
	}

	/**
	 * True when a record exists for this movie, login and number. String.valueOf turns a null
	 * argument into the text "null", which then matches only rows holding that text.
	 */
	@Override
	public boolean isInDownList(String movieId, String logiId, String number) {
		boolean result = false;
		Cursor cursor = null;
		database = timeOpenHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder()
				.append("select count(*) from offline where movieid=")
				.append("?").append(" and loginId=")
				.append("?").append(" and number=")
				.append("?");
		try {
			cursor = database.rawQuery(builder.toString(), new String[] {
					String.valueOf(movieId), String.valueOf(logiId),
					String.valueOf(number) });
			if (cursor.getCount() > 0
					&& cursor.moveToFirst() && cursor.getInt(0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Clears every favorite for every user.
	 */
	@Override
	public void delFavorite() {
		database = timeOpenHelper.getReadableDatabase();
		try {
			database.delete("favorite", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the oldest DOWNLOADING record for this login or for login '0', and returns null when
	 * there is none.
	 */
	@Override
	public DownModel getDownNeedInfo(String loginId) {
		DownModel models = null;
		database = timeOpenHelper.getReadableDatabase();
		String sql = "select * from offline where type="
				+ DownModel.DOWNLOADING
				+ " and (loginId='0' or loginId=?) order by date asc";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql,
					new String[] { String.valueOf(loginId) });
			if (cursor.getCount() > 0) {
				models = new DownModel();
				if (cursor.moveToFirst()) {
					models = getDownModel(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return models;
	}

	/**
	 * Finds a record of type 0 by its play URL when the path starts with "http", and otherwise by
	 * its videounique value. Returns null when none match.
	 */
	@Override
	public DownModel getDownInfo(String path) {
		DownModel models = null;
		database = timeOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			if (path.startsWith("http")) {
				cursor = database
						.query("offline", null, "playurl=? and type=?",
								new String[] { path, "0" }, "", "", "");
			} else {
				cursor = database.query("offline", null,
						"videounique=? and type=?", new String[] { path, "0" },
						"", "", "");
			}

			if (cursor.getCount() > 0) {
				models = new DownModel();
				if (cursor.moveToFirst()) {
					models = getDownModel(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return models;
	}

	/**
	 * Counts the offline records stored under this login plus those stored under login '0'.
	 * Returns 0 on failure.
	 */
	@Override
	public int getOffLineNumber(String logId) {
		int result = 0;
		Cursor cursor = null;
		database = timeOpenHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder()
				.append("select count(*) from offline where loginId=")
				.append("?").append(" or loginId=")
				.append("'0'");
		try {
			cursor = database.rawQuery(builder.toString(),
					new String[] { String.valueOf(logId) });
			if (cursor.getCount() > 0
					&& cursor.moveToFirst() && cursor.getInt(0) > 0) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Appends one chat message and never updates existing ones. All messages of one conversation
	 * share its key.
	 */
	@Override
	public void saveChatDetail(ChatModel model) {
		database = chatHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("body", model.getBody());
		values.put("bodytype", model.getBodytype());
		values.put("createtime", model.getCreateTime());
		values.put("fromid", model.getFid());
		values.put("image", model.getImageUrl());
		values.put("isgroup", model.getIsgroup());
		values.put("key", model.getKey());
		values.put("latitude", model.getLatitude());
		values.put("longitude", model.getLongitude());
		values.put("msgtype", model.getMsgtype());
		values.put("toid", model.getToid());
		values.put("type", model.getShowType());
		try {
			database.insert("chat_detail", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one zero-based page of a conversation's messages, newest first. The pageSize
	 * parameter hides the field. Grouping by createtime keeps one message per timestamp.
	 */
	@Override
	public List<ChatModel> getChatList(int currentPage,int pageSize, String key) {
		List<ChatModel> list = new ArrayList<ChatModel>();
		database = chatHelper.getReadableDatabase();
		// currentPage 2 with pageSize 20 gives the limit "40,20": skip 40 rows and return the next
		// 20.
		String limit =  new StringBuilder(String.valueOf(currentPage * pageSize)).append(",")
		.append(pageSize).toString();
		Cursor cursor = null;
		try {
			cursor = database.query("chat_detail", null, "key=?",
					new String[] { key }, "createtime", "", "createtime desc",
					limit);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ChatModel model = new ChatModel();
					model.setBody(cursor.getString(cursor.getColumnIndex("body")));
					model.setBodytype(cursor.getInt(cursor
							.getColumnIndex("bodytype")));
					model.setCreateTime(cursor.getLong(cursor
							.getColumnIndex("createtime")));
					model.setFid(cursor.getString(cursor.getColumnIndex("fromid")));
					model.setImageUrl(cursor.getString(cursor
							.getColumnIndex("image")));
					model.setIsgroup(cursor.getInt(cursor
							.getColumnIndex("isgroup")));
					model.setKey(cursor.getString(cursor.getColumnIndex("key")));
					model.setLatitude(cursor.getDouble(cursor
							.getColumnIndex("latitude")));
					model.setLongitude(cursor.getDouble(cursor
							.getColumnIndex("longitude")));
					model.setMsgtype(cursor.getInt(cursor
							.getColumnIndex("msgtype")));
					model.setShowType(cursor.getInt(cursor
							.getColumnIndex("type")));
					model.setToid(cursor.getString(cursor.getColumnIndex("toid")));
					list.add(model);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Upserts a conversation summary keyed by toid. createtime and toid are set only on insert, so
	 * later saves refresh image, key, nick, unread and userid but keep the first createtime.
	 */
	@Override
	public void saveChatHistory(ChatHistory model) {
		database = chatHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("image", model.getImage());
		values.put("key", model.getKey());
		values.put("nick", model.getNick());
		values.put("unread", model.getUnread());
		values.put("userid", model.getUserid());
		try {
			int updateCount = database.update("chat_history", values,
					"toid=?", new String[] { model.getToid() });
			if (updateCount < 1) {
				values.put("createtime", model.getCreatetime());
				values.put("toid", model.getToid());
				database.insert("chat_history", "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the key of the conversation with toId, or an empty string when none is stored.
	 */
	@Override
	public String getChatKey(String toId) {
		String key = "";
		database = chatHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("chat_history", new String[] { "key" },
					"toid=?", new String[] { toId }, "", "", "");
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				key = cursor.getString(cursor.getColumnIndex("key"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return key;
	}

	/**
	 * Returns the unread count of one conversation, or 0 when it is not stored.
	 */
	@Override
	public int getUnChatNumber(String toId) {
		int number = 0;
		database = chatHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("chat_history",
					new String[] { "unread" }, "toid=?",
					new String[] { toId }, "", "", "");
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				number = cursor.getInt(cursor.getColumnIndex("unread"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return number;
	}

	/**
	 * Sums the unread counts across all of the current user's conversations.
	 */
	@Override
	public int getUnReadCount() {
		int number = 0;
		String id = FileUtils.getUserInfo().getMemberid();
		// compareTo compares text, not numbers. "0" gives 0 and "" gives a negative value, so both
		// skip the query. An id such as "12", or any longer id starting with "0" such as "05",
		// gives a positive value and runs it.
		if (id.compareTo("0") > 0) {
			database = chatHelper.getReadableDatabase();
			StringBuffer buffer = new StringBuffer();
			buffer.append("select SUM(");
			buffer.append("unread)");
			buffer.append(" from chat_history");
			buffer.append(" where userid=?");
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(buffer.toString(),
						new String[] { id });
				if (cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					number = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return number;
	}

	/**
	 * Returns the stored state (the type column) of the download for a play URL and login, or -1
	 * when there is no such record.
	 */
	@Override
	public int getDownState(String path, String loginId) {
		int state = -1;
		database = timeOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("offline", new String[] { "type" },
					"playurl=? and loginId=?", new String[] { path, loginId },
					null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				state = cursor.getInt(cursor.getColumnIndex("type"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return state;
	}

	/**
	 * Upserts a playback record keyed by movie id and videouniqe value. The update and insert are
	 * not inside a try block, so their exceptions reach the caller. The returned count is 0 in
	 * every path.
	 */
	@Override
	public int saveVideoHistory(VideoHistory model) {
		int delCount = 0;
		database = timeOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("createtime", model.getCreatetime());
		values.put("description", model.getDescription());
		values.put("movieid", model.getMovieid());
		values.put("title", model.getTitle());
		values.put("time", model.getTime());
		values.put("type", model.getType());
		values.put("videouniqe", model.getVideouniqe());
		int updateCount = database.update("video_history", values,
				"movieid=? and videouniqe=?", new String[] { model.getMovieid(),model.getVideouniqe() });
		if (updateCount < 1) {
			database.insert("video_history", null, values);
		}

		return delCount;
	}

	/**
	 * Returns one page of history, newest createtime first, or null when the page is empty.
	 */
	@Override
	public List<VideoHistory> getVideoHistory(int currentPage) {
		List<VideoHistory> histories = null;
		database = timeOpenHelper.getReadableDatabase();
		// Pages start at 1 here, so page 1 gives "0,8" and page 3 gives "16,8".
		String limit =  new StringBuilder(String.valueOf((currentPage-1) * pageSize)).append(",")
		.append(pageSize).toString();
		Cursor cursor = null;
		try {
			cursor=database.query("video_history", null, "", null, "", "", "createtime desc",limit);
			if (cursor != null && cursor.getCount() > 0) {
				histories=new ArrayList<VideoHistory>(cursor.getCount());
				while (cursor.moveToNext()) {
					VideoHistory history=new VideoHistory();
					history.setCreatetime(cursor.getLong(cursor
							.getColumnIndex("createtime")));
					history.setDescription(cursor
							.getString(cursor.getColumnIndex("description")));
					history.setMovieid(cursor
							.getString(cursor.getColumnIndex("movieid")));
					history.setTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					history.setTitle(cursor
							.getString(cursor.getColumnIndex("title")));
					history.setVideouniqe(cursor
							.getString(cursor.getColumnIndex("videouniqe")));
					history.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					histories.add(history);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return histories;
	}

	/**
	 * Clears all playback history. Returns false only when the delete threw.
	 */
	@Override
	public boolean delVideoHistory() {
		database = timeOpenHelper.getWritableDatabase();
		boolean state = true;
		try {
			database
					.delete("video_history", "", null);
		} catch (Exception e) {
			e.printStackTrace();
			state = false;
		}
		return state;
	}

	/**
	 * Returns the history for one videouniqe value. The object is never null; when nothing
	 * matches, its fields keep their defaults, so callers must tell a miss from a hit by its
	 * content. The title column is not read here.
	 */
	@Override
	public VideoHistory getVideoHistory(String videoUnique) {
		database = timeOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		VideoHistory history = new VideoHistory();
		String selection = "videouniqe=?";
		String[] selectionArgs = { videoUnique };
		try {
			cursor = database.query("video_history", null, selection,
					selectionArgs, "", "", "");
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				history.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
				history.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				history.setMovieid(cursor.getString(cursor.getColumnIndex("movieid")));
				history.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				history.setType(cursor.getInt(cursor.getColumnIndex("type")));
				history.setVideouniqe(cursor.getString(cursor.getColumnIndex("videouniqe")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return history;
	}

}
