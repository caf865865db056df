package com.dravitix.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns "time.db": the sync times (timetable), favourites, offline downloads and watch history.
 * These live apart from the bale.db cache, so rebuilding that cache keeps them.
 */
public class TimeOpenHelper extends SQLiteOpenHelper {
	/**
	 * Changing this opens a new, empty file; the old file stays on the device untouched.
	 */
	public static String name = "time.db";
	/**
	 * Raising this runs onUpgrade, which drops all four tables, so users lose their favourites,
	 * offline downloads and watch history.
	 */
	private static int version = 1;

	public TimeOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableColumn.createTimeTable());
		db.execSQL(TableColumn.createFavoriteTable());
		db.execSQL(TableColumn.createOfflineTable());
		db.execSQL(TableColumn.createVideoHistoryTable());
	}

	/**
	 * A version bump drops and rebuilds the four tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TableColumn.TimeColumn.TABLENAME);
		db.execSQL("drop table if exists " + TableColumn.FavoriteColumn.TABLENAME);
		db.execSQL("drop table if exists " + TableColumn.OfflineColumn.TABLENAME);
		db.execSQL("drop table if exists " + TableColumn.VideoHistoryColumn.TABLENAME);
		onCreate(db);
	}
}
