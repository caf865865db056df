/*
 * Opens chat.db at schema version 1, separate from bale.db, and creates only the chat_detail and
 * chat_history tables from TableColumn's builders. onUpgrade drops both tables and recreates them,
 * so any version change discards all stored chat rows.
 */
package com.dravitix.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatSqliteDatabase extends SQLiteOpenHelper {
	public static String name = "chat.db";
	private static int version = 1;

	public ChatSqliteDatabase(Context context) {
		super(context, name, null, version);
	}
	
	public ChatSqliteDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableColumn.createChatDetailTable());
		db.execSQL(TableColumn.createChatHistoryTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists chat_detail");
		db.execSQL("drop table if exists chat_history");
		onCreate(db);
	}
}
