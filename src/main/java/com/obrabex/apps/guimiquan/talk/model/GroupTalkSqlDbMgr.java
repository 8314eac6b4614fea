/*
 * Data access for the group_talk_msg table in a database file named after a uid. The constructor
 * opens the database for writing, and it stays open until close. Writes use update, delete or
 * REPLACE keyed by msg_id. Reads keep rows where the uid is sender or receiver, add a time or
 * keyword condition, and map each row to a TalkMsgItem.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class GroupTalkSqlDbMgr {
	private SQLiteDatabase _db;
	private GroupTalkSqlDbHelper _dbHelper;
	
	public GroupTalkSqlDbMgr(Context context, String uid) {
		_dbHelper = new GroupTalkSqlDbHelper(context, uid);
		_db = _dbHelper.getWritableDatabase();
	}
	
	public boolean updateMsgState(String msgId, int msgState) {
		ContentValues value = new ContentValues();
		value.put("msg_state", msgState);
		// True only when exactly one row changed; a msg_id not in the table changes 0 rows and
		// gives false. The other update methods follow the same rule.
		return 1 == _db.update("group_talk_msg", value, "msg_id=?", new String[]{msgId});
	}
	
	public boolean updateMsgStateAndSendTime(String msgId, int msgState, long sendTime) {
		ContentValues value = new ContentValues();
		value.put("msg_state", msgState);
		value.put("send_time", sendTime);
		return 1 == _db.update("group_talk_msg", value, "msg_id=?", new String[]{msgId});
		
	}
	
	public boolean updateMsg(String msgId, String msg, int msgState, long sendTime) {
		ContentValues value = new ContentValues();
		value.put("msg", msg);
		value.put("msg_state", msgState);
		value.put("send_time", sendTime);
		return 1 == _db.update("group_talk_msg", value, "msg_id=?", new String[]{msgId});
	}

	public boolean updateMsgContent(String msgId, String msg) {
		ContentValues value = new ContentValues();
		value.put("msg", msg);
		return 1 == _db.update("group_talk_msg", value, "msg_id=?", new String[]{msgId});
	}

	public boolean addMsg(TalkMsgItem msgItem) {
		String table = "group_talk_msg";
		try {
			// REPLACE deletes any row with the same msg_id and inserts this one, so adding a
			// message again overwrites it. The eight values follow the table's column order in
			// GroupTalkSqlDbHelper.
			_db.execSQL("REPLACE INTO " + table + " VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { msgItem.msgId,
				msgItem.fromUid, msgItem.toUid, msgItem.msg, msgItem.msgState, msgItem.sendTime, msgItem.createTime, msgItem.msgType });
		} catch(SQLException e) {
			SwitchLogger.e(e);
			return false;
		}
		return true;
	}
	
	private TalkMsgItem getTmiFromCursor(Cursor cursor) {
		// Items built here use the no-argument constructor, so their exist flag stays false.
		TalkMsgItem msgItem = new TalkMsgItem();
		msgItem.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
		msgItem.fromUid = cursor.getString(cursor.getColumnIndex("from_uid"));
		msgItem.toUid = cursor.getString(cursor.getColumnIndex("to_uid"));
		msgItem.msg = cursor.getString(cursor.getColumnIndex("msg"));
		msgItem.msgState = cursor.getInt(cursor.getColumnIndex("msg_state"));
		msgItem.sendTime = cursor.getLong(cursor.getColumnIndex("send_time"));
		msgItem.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
		// The type column passes through a byte cast, so only values from -128 to 127 read back
		// unchanged; 200 would come back as -56.
		msgItem.msgType = (byte)cursor.getInt(cursor.getColumnIndex("type"));
		
		return msgItem;
	}
	
	/**
	 * 按创建时间倒序取出与uid相关、早于createTime的最多count条消息
	 */
	public List<TalkMsgItem> getMsgList(String uid, long createTime, int count) {
		List<TalkMsgItem> msgList = new LinkedList<TalkMsgItem>();
		try{
		// Pages backwards in time. With createTime 1000 and count 20 it returns up to 20 rows
		// whose create_time is below 1000, newest first. A query error is logged, and the rows
		// gathered so far are returned.
		Cursor c = _db.rawQuery("SELECT * FROM " + "group_talk_msg" + " WHERE (from_uid = ? OR to_uid = ?)" 
				+ " AND create_time < " + String.valueOf(createTime) + " ORDER BY create_time DESC LIMIT " + String.valueOf(count)
				, new String[]{ uid, uid });
		if(c.moveToFirst()) {
			do{
				msgList.add(getTmiFromCursor(c));
			} while (c.moveToNext());
		}
		if(!c.isClosed()) {
			c.close();
		}
		
		} catch(SQLException e) {
			SwitchLogger.e(e);
		}
		return msgList;
	}
	
	/**
	 * 按创建时间正序取出与uid相关、晚于createTime的最多count条消息
	 */
	public List<TalkMsgItem> getMsgListAfterAsc(String uid, long createTime, int count) {
		// Takes rows strictly after createTime, oldest first; getMsgListFrom is the variant that
		// includes createTime.
		return queryMsgList(" AND create_time > ? ORDER BY create_time ASC LIMIT ?",
				new String[]{ uid, uid, String.valueOf(createTime), String.valueOf(count) });
	}
	
	/**
	 * 按创建时间正序取出与uid相关、不早于createTime的最多count条消息
	 */
	public List<TalkMsgItem> getMsgListFrom(String uid, long createTime, int count) {
		return queryMsgList(" AND create_time >= ? ORDER BY create_time ASC LIMIT ?",
				new String[]{ uid, uid, String.valueOf(createTime), String.valueOf(count) });
	}
	
	/**
	 * 按创建时间倒序取出与uid相关、内容含keyword的最多count条文字消息(type 0)
	 */
	public List<TalkMsgItem> seachMsgDESC(String uid, String keyword, int count) {
		// The keyword is wrapped in % for a substring match, so any % or _ inside it acts as a
		// LIKE wildcard. Only rows with type 0 are searched.
		return queryMsgList(" AND type = 0 AND msg LIKE ? ORDER BY create_time DESC LIMIT ?",
				new String[]{ uid, uid, "%" + keyword + "%", String.valueOf(count) });
	}
	
	private List<TalkMsgItem> queryMsgList(String condition, String[] args) {
		List<TalkMsgItem> msgList = new LinkedList<TalkMsgItem>();
		try{
		// The two uid placeholders come first, so args must list uid twice, followed by the values
		// for the placeholders in condition, in order.
		Cursor c = _db.rawQuery("SELECT * FROM " + "group_talk_msg" + " WHERE (from_uid = ? OR to_uid = ?)" + condition, args);
		if(c.moveToFirst()) {
			do{
				msgList.add(getTmiFromCursor(c));
			} while (c.moveToNext());
		}
		if(!c.isClosed()) {
			c.close();
		}
		
		} catch(SQLException e) {
			SwitchLogger.e(e);
		}
		return msgList;
	}
	
	public boolean deleteMsg(String msgId) {
		// msg_id is the primary key, so at most one row is deleted, and false means the id was
		// absent.
		return 1 == _db.delete("group_talk_msg", "msg_id = ?", new String[]{ msgId });
	}
	
	public void deleteByUid(String uid) {
		_db.delete("group_talk_msg", "from_uid = ? OR to_uid = ?", new String[]{ uid, uid });
	}
	
	public void deleteAll() {
		_db.delete("group_talk_msg", null, null);
	}
	
	public long getSize() {
		// Size in bytes of the main database file; File.length gives 0 if the path does not exist.
		return new File(_db.getPath()).length();
	}
	
	public void close() {
		// The database is closed before the helper, and the manager cannot be used afterwards.
		_db.close();
		_dbHelper.close();
	}
}
