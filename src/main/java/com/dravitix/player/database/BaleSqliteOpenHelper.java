/*
 * Opens bale.db at schema version 4 and builds its cached-content tables from the CREATE
 * statements that TableColumn assembles. SQLiteOpenHelper calls onCreate when the file has no
 * schema yet, and it calls onUpgrade when the stored version is lower than the one passed in.
 * onUpgrade drops the tables onCreate makes and then calls onCreate again, so a version bump
 * clears all rows instead of migrating them.
 */
package com.dravitix.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaleSqliteOpenHelper extends SQLiteOpenHelper {
	public static String name = "bale.db";
	private static int version = 4;

	public BaleSqliteOpenHelper(Context context) {
		// Raising version above the number stored in an existing file makes the next open run
		// onUpgrade, which wipes every table in this database.
		super(context, name, null, version);
	}
	
	public BaleSqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableColumn.createPictureTable());
		db.execSQL(TableColumn.createRecommendTable());
		db.execSQL(TableColumn.createMenuTable());
		db.execSQL(TableColumn.createTagsTable());
		db.execSQL(TableColumn.createAuidoTable());
		db.execSQL(TableColumn.createSearchTable());
		db.execSQL(TableColumn.createArtistTable());
		db.execSQL(TableColumn.createMovieTable());
		db.execSQL(TableColumn.createCommentTable());
		db.execSQL(TableColumn.createPlayInfoTable());
		db.execSQL(TableColumn.createVideoTable());
		db.execSQL(TableColumn.createLocalTable());
		db.execSQL(TableColumn.createTimeTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The thirteen names dropped here match the thirteen tables onCreate builds. A table added
		// to onCreate needs a drop here too. Otherwise it keeps its old columns across upgrades,
		// because its builder uses if not exists.
		db.execSQL("drop table if exists picture");
		db.execSQL("drop table if exists main");
		db.execSQL("drop table if exists menu");
		db.execSQL("drop table if exists tags");
		db.execSQL("drop table if exists audio");
		db.execSQL("drop table if exists search");
		db.execSQL("drop table if exists bale_artiste");
		db.execSQL("drop table if exists movie");
		db.execSQL("drop table if exists comment");
		db.execSQL("drop table if exists playinfo");
		db.execSQL("drop table if exists video");
		db.execSQL("drop table if exists downvideo");
		db.execSQL("drop table if exists timetable");
		onCreate(db);
	}
}
