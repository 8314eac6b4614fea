/*
 * Opens a SQLite database file with the given name at version 1, and creates the single
 * group_talk_msg table on first open.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupTalkSqlDbHelper extends SQLiteOpenHelper {
	
	private static int DB_VERSION = 1;
	
	public GroupTalkSqlDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public GroupTalkSqlDbHelper(Context context, String name) {
		this(context, name, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// GroupTalkSqlDbMgr.addMsg fills columns by position in this order. msg_id is the key, so
		// the table holds one row per message id.
		String sql = "CREATE TABLE IF NOT EXISTS group_talk_msg (" 
				+ "msg_id TEXT PRIMARY KEY NOT NULL UNIQUE, " 
				+ "from_uid TEXT, "
				+ "to_uid TEXT, "
				+ "msg TEXT, "
				+ "msg_state INTEGER, "
				+ "send_time INTEGER, "
				+ "create_time INTEGER, "
				+ "type INTEGER)";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
