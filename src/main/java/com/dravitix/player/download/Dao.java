package com.dravitix.player.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each download thread's progress (DownloadInfo rows, keyed by url and thread id) in
 * "download.db", so an interrupted download resumes where it stopped.
 */
public class Dao {
	private static final String TABLE = "download_info";
	private static Dao dao;
	private Context context;
	private DBHelper helper;

	private Dao(Context context) {
		this.context = context;
		helper = new DBHelper(context);
	}

	/** One Dao per application. */
	public static synchronized Dao getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Only the application context is held, so no Activity is kept alive. A different
		// application context gets a fresh Dao and DBHelper.
		if (dao == null || dao.context != app) {
			dao = new Dao(app);
		}
		return dao;
	}

	/**
	 * True when no rows are kept for this url, i.e. the download has not started yet (Downloader
	 * then sizes the file and splits it into thread ranges).
	 */
	public synchronized boolean isHasInfors(String urlstr) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select count(*) from " + TABLE + " where url=?", new String[] { urlstr });
		// count(*) always returns exactly one row, so moveToFirst succeeds even when the url has
		// no rows.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	/**
	 * Rows are inserted without checking for existing ones. Calling this twice for one url leaves
	 * two rows per thread id, and updataInfos then changes both.
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase database = helper.getWritableDatabase();
		for (DownloadInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info.getThreadId());
			values.put("start_pos", info.getStartPos());
			values.put("end_pos", info.getEndPos());
			values.put("compelete_size", info.getCompeleteSize());
			values.put("url", info.getUrl());
			database.insert(TABLE, null, values);
		}
	}

	public synchronized List<DownloadInfo> getInfos(String urlstr) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// Ordered by thread_id so the list runs in thread order. The column order here must match
		// the DownloadInfo constructor.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, compelete_size, url from " + TABLE
						+ " where url=? order by thread_id", new String[] { urlstr });
		while (cursor.moveToNext()) {
			// Positions are read as int, so a file larger than 2,147,483,647 bytes cannot be
			// described.
			list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3), cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	/** Records how many bytes of its range this thread has saved. */
	public synchronized void updataInfos(int threadId, int compeleteSize, String urlstr) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", compeleteSize);
		// This matches one thread of one url. If no such row exists, nothing is written and no
		// error is raised.
		helper.getWritableDatabase().update(TABLE, values, "thread_id=? and url=?",
				new String[] { String.valueOf(threadId), urlstr });
	}

	/**
	 * This clears every thread's rows for the url. isHasInfors then returns true, and the next
	 * download starts from scratch.
	 */
	public synchronized void delete(String url) {
		helper.getWritableDatabase().delete(TABLE, "url=?", new String[] { url });
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// Raising this version drops the table, which discards the resume state of every
			// unfinished download.
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists " + TABLE
					+ "(_id integer primary key autoincrement, thread_id integer, start_pos integer,"
					+ " end_pos integer, compelete_size integer, url text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
