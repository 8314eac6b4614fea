/*
 * Creates and migrates the SQLite schema for chat data: a talk_msg table with one row per message
 * keyed by msg_id, and a latest_friend table with one summary row per friend_id. onCreate builds
 * both tables with every current column, so a fresh database needs no migration. onUpgrade brings
 * older databases forward by adding columns with ALTER TABLE, grouped into one step per schema
 * version. A jump from version 1 to 3 runs the version 2 step before the version 3 step, which
 * leaves the columns in the same order that onCreate gives them.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrabex.libs.common.util.SwitchLogger;

public class TalkSqlDbHelper extends SQLiteOpenHelper{
	private static final String LOG_TAG = TalkSqlDbHelper.class.getSimpleName();
	
	public TalkSqlDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		SwitchLogger.d(LOG_TAG, "constructor, dbName=" + name + ",version=" + version);
	}
	
	public TalkSqlDbHelper(Context context, String name) {
		// Fixes the schema version at 3 with the default cursor factory. SQLiteOpenHelper compares
		// this number with the stored one when the database is first opened, so a new migration
		// step has to come with a higher number here.
		this(context, name, null, 3);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		SwitchLogger.d(LOG_TAG, "onCreate() called");
		StringBuilder sqlMsgTable = new StringBuilder();
		// The column order matters because TalkSqlDbMgr.addMsg inserts eight values by position.
		// type comes last, which is also where the version 2 ALTER TABLE appends it on upgraded
		// databases.
		sqlMsgTable.append("CREATE TABLE IF NOT EXISTS talk_msg ");
		sqlMsgTable.append("(msg_id TEXT PRIMARY KEY NOT NULL UNIQUE, ");
		sqlMsgTable.append("from_uid TEXT, ");
		sqlMsgTable.append("to_uid TEXT, ");
		sqlMsgTable.append("msg TEXT, ");
		sqlMsgTable.append("msg_state INTEGER, ");
		sqlMsgTable.append("send_time INTEGER, ");
		sqlMsgTable.append("create_time INTEGER, ");
		sqlMsgTable.append("type INTEGER)");
		db.execSQL(sqlMsgTable.toString());
		
		StringBuilder sqlLatestTable = new StringBuilder();
		// msg_type, msg_id, msg_state and msg_draft appear in the order the upgrade steps add
		// them, so created and upgraded databases share one layout.
		sqlLatestTable.append("CREATE TABLE IF NOT EXISTS latest_friend ");
		sqlLatestTable.append("(friend_id TEXT PRIMARY KEY NOT NULL UNIQUE, ");
		sqlLatestTable.append("msg TEXT, ");
		sqlLatestTable.append("msg_time INTEGER, ");
		sqlLatestTable.append("unread_count INTEGER, ");
		sqlLatestTable.append("msg_type INTEGER, ");
		sqlLatestTable.append("msg_id TEXT, ");
		sqlLatestTable.append("msg_state INTEGER, ");
		sqlLatestTable.append("msg_draft TEXT)");
		db.execSQL(sqlLatestTable.toString());
	}
	
	/**
	 * DEFAULT 0 makes rows that existed before the upgrade read back as type 0 instead of NULL.
	 */
	private void addTypeColumnInMsgTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE talk_msg");
		sql.append(" ADD COLUMN type INTEGER DEFAULT 0");
		
		SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql.toString());
		db.execSQL(sql.toString());
	}
	
	private void addMsgTypeColumnInLatestTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE latest_friend");
		sql.append(" ADD COLUMN msg_type INTEGER DEFAULT 0");
		
		SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql.toString());
		db.execSQL(sql.toString());
	}
	
	private void addMsgStateColumnInLatestTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE latest_friend");
		sql.append(" ADD COLUMN msg_state INTEGER DEFAULT 0");
		
		SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql.toString());
		db.execSQL(sql.toString());
	}
	
	/**
	 * No default is given here, so rows that existed before the upgrade hold NULL, and
	 * getTlfFromCursor reads that back as a null string.
	 */
	private void addMsgIdColumnInLatestTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE latest_friend");
		sql.append(" ADD COLUMN msg_id TEXT");
		
		SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql.toString());
		db.execSQL(sql.toString());
	}
	
	private void addMsgDraftColumnInLatestTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE latest_friend");
		sql.append(" ADD COLUMN msg_draft TEXT");
		
		SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql.toString());
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SwitchLogger.d(LOG_TAG, "onUpgrade() called, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
	
		// Returns without touching the schema when the version did not go up.
		if(newVersion <= oldVersion){
			SwitchLogger.d(LOG_TAG, "newVersion <= oldVersion, no need to upgrade");
			return;
		}
		
		// Only upgrades that end at version 2 or 3 are handled. Example: a version 1 file opened
		// with version 3 runs addInVersion2 and then addInVersion3, while a version 2 file runs
		// only addInVersion3.
		if(newVersion == 2){
			addInVersion2(db);
		}
		else if(newVersion == 3){
			if(oldVersion == 1){
				addInVersion2(db);
				addInVersion3(db);
			}
			else if(oldVersion == 2){
				addInVersion3(db);
			}
		}
	}
	
	/**
	 * Each step must run exactly once per database, because ALTER TABLE ADD COLUMN throws if the
	 * column already exists.
	 */
	private void addInVersion2(SQLiteDatabase db){
		addTypeColumnInMsgTable(db);
    	addMsgTypeColumnInLatestTable(db);
	}
	
	private void addInVersion3(SQLiteDatabase db){
		addMsgIdColumnInLatestTable(db);
    	addMsgStateColumnInLatestTable(db);
    	addMsgDraftColumnInLatestTable(db);
	}

}
