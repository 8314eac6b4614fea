/*
 * Wraps one writable SQLite database opened through TalkSqlDbHelper and gives the chat code
 * row-level access to it. addMsg writes a whole message, and the update methods patch single
 * fields; each update matches one msg_id and reports success only when exactly one row changed.
 * The reads select one user's conversation (rows where that uid is either sender or receiver),
 * page through it by create_time in either direction, and map each row to a TalkMsgItem.
 * latest_friend rows are read into TalkLatestFriend objects, newest first. The database is opened
 * in the constructor and stays open until close, which must be the last call.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TalkSqlDbMgr {
	private TalkSqlDbHelper _dbHelper;
	/**
	 * Taken once in the constructor and shared by every method, so it must not be used after
	 * close.
	 */
	private SQLiteDatabase _db;
	
	public TalkSqlDbMgr(Context context, String dbName) {
		_dbHelper = new TalkSqlDbHelper(context, dbName);
		// Opening here is what runs onCreate or onUpgrade, so any schema migration happens during
		// construction on the calling thread.
		_db = _dbHelper.getWritableDatabase();
	}
	
	/**
	 * msg_id is the primary key, so at most one row can match; an unknown msgId changes 0 rows and
	 * gives false.
	 */
	public boolean updateMsgState(String msgId, int msgState){
		ContentValues values = new ContentValues();
		values.put("msg_state", Integer.valueOf(msgState));
    	
		int res = _db.update("talk_msg", values, "msg_id=?", new String[]{msgId});
		return 1 == res;
	}
	
	public boolean updateMsgStateAndSendTime(String msgId, int msgState, long sendTime){
		ContentValues values = new ContentValues();
		values.put("msg_state", Integer.valueOf(msgState));
		values.put("send_time", Long.valueOf(sendTime));
    	
		int res = _db.update("talk_msg", values, "msg_id=?", new String[]{msgId});
		return 1 == res;
	}
	
    /**
     * Overwrites text, state and send time together and leaves the sender, receiver, create_time
     * and type columns untouched.
     */
    public boolean updateMsg(String msgId, String msg, int msgState, long sendTime){
    	ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("msg_state", Integer.valueOf(msgState));
		values.put("send_time", Long.valueOf(sendTime));
    	
		int res = _db.update("talk_msg", values, "msg_id=?", new String[]{msgId});
		return 1 == res;
    }
    
    public boolean updateMsgContent(String msgId, String msg){
    	ContentValues values = new ContentValues();
		values.put("msg", msg);
		return 1 == _db.update("talk_msg", values, "msg_id=?", new String[]{msgId});
    }
    
    //可能带有修改功能
    public boolean addMsg(TalkMsgItem tmi){
    	// REPLACE deletes any row with the same msg_id and inserts a new one, so all eight
    	// columns, create_time included, come from tmi. The values are positional and follow the
    	// table's column order.
    	try{
    		_db.execSQL("REPLACE INTO talk_msg VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 
    				new Object[]{ tmi.msgId, tmi.fromUid, tmi.toUid, tmi.msg, Integer.valueOf(tmi.msgState), 
    				Long.valueOf(tmi.sendTime), Long.valueOf(tmi.createTime), Integer.valueOf(tmi.msgType) });
    		return true;
    	}
    	catch (SQLException e){
    		SwitchLogger.e(e);
    		return false;
    	}
    }
    
    /**
     * Columns are looked up by name, so the column order of SELECT * does not matter. The type is
     * narrowed to a byte, so a stored 200 would come back as -56.
     */
    private TalkMsgItem getTmiFromCursor(Cursor cursor){
    	TalkMsgItem tmi = new TalkMsgItem();
    	tmi.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
    	tmi.fromUid = cursor.getString(cursor.getColumnIndex("from_uid"));
    	tmi.toUid = cursor.getString(cursor.getColumnIndex("to_uid"));
    	tmi.msg = cursor.getString(cursor.getColumnIndex("msg"));
    	tmi.msgState = cursor.getInt(cursor.getColumnIndex("msg_state"));
    	tmi.sendTime = cursor.getLong(cursor.getColumnIndex("send_time"));
    	tmi.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
    	tmi.msgType = (byte)cursor.getInt(cursor.getColumnIndex("type"));
    	return tmi;
    }
    
    /**
     * Pages backwards: rows strictly older than toCreateTime, newest first, at most limitCount
     * rows. Example: toCreateTime=1000 and limitCount=20 give the 20 latest rows with create_time
     * below 1000. Passing the oldest create_time of the current page fetches the next older page.
     * If a query error occurs, the list is returned with whatever was read before it, instead of
     * throwing.
     */
    public List<TalkMsgItem> getMsgList(String uid, long toCreateTime, int limitCount){
    	List<TalkMsgItem> msgList = new LinkedList<TalkMsgItem>();
    	String condition = "(from_uid = ? OR to_uid = ?) AND create_time < " + String.valueOf(toCreateTime) 
    			+ " ORDER BY create_time DESC LIMIT " + String.valueOf(limitCount);
    	try{
    		Cursor cursor = _db.rawQuery("SELECT * FROM talk_msg WHERE " + condition, new String[]{ uid, uid });
    		// moveToFirst is false on an empty result, which leaves the list empty.
    		if(cursor.moveToFirst()){
				do{
					TalkMsgItem tmi = getTmiFromCursor(cursor);
					msgList.add(tmi);
				} while (cursor.moveToNext());
    		}
    		if(!cursor.isClosed()){
    			cursor.close();
    		}
    	}
    	catch (SQLException e){
    		SwitchLogger.e(e);
    	}
    	return msgList;
    }
    
    /**
     * Pages forwards in ascending order and skips a row whose create_time equals fromCreateTime.
     */
    public List<TalkMsgItem> getMsgListAfterAsc(String uid, long fromCreateTime, int limitCount){
    	List<TalkMsgItem> msgList = new LinkedList<TalkMsgItem>();
    	String condition = "(from_uid = ? OR to_uid = ?) AND create_time > " + String.valueOf(fromCreateTime) 
    			+ " ORDER BY create_time ASC LIMIT " + String.valueOf(limitCount);
    	try{
    		Cursor cursor = _db.rawQuery("SELECT * FROM talk_msg WHERE " + condition, new String[]{ uid, uid });
    		if(cursor.moveToFirst()){
				do{
					TalkMsgItem tmi = getTmiFromCursor(cursor);
					msgList.add(tmi);
				} while (cursor.moveToNext());
    		}
    		if(!cursor.isClosed()){
    			cursor.close();
    		}
    	}
    	catch (SQLException e){
    		SwitchLogger.e(e);
    	}
    	return msgList;
    }
    
    /**
     * Unlike getMsgListAfterAsc, >= keeps a message created exactly at fromCreateTime, so the
     * anchor message itself is returned as the first item.
     */
    public List<TalkMsgItem> getMsgListFrom(String uid, long fromCreateTime, int limitCount){
    	List<TalkMsgItem> msgList = new LinkedList<TalkMsgItem>();
    	String condition = "(from_uid = ? OR to_uid = ?) AND create_time >= " + String.valueOf(fromCreateTime) 
    			+ " ORDER BY create_time ASC LIMIT " + String.valueOf(limitCount);
    	try{
    		Cursor cursor = _db.rawQuery("SELECT * FROM talk_msg WHERE " + condition, new String[]{ uid, uid });
    		if(cursor.moveToFirst()){
				do{
					TalkMsgItem tmi = getTmiFromCursor(cursor);
					msgList.add(tmi);
				} while (cursor.moveToNext());
    		}
    		if(!cursor.isClosed()){
    			cursor.close();
    		}
    	}
    	catch (SQLException e){
    		SwitchLogger.e(e);
    	}
    	return msgList;
    }
    
    /**
     * Searches only rows whose type is 0. The keyword is wrapped in % for a substring match, so
     * any % or _ inside it also acts as a LIKE wildcard.
     */
    public List<TalkMsgItem> seachMsgDESC(String uid, String keyword, int limitCount){
    	List<TalkMsgItem> msgList = new LinkedList<TalkMsgItem>();
    	String condition = "(from_uid = ? OR to_uid = ?) AND type = " + String.valueOf(0) + " AND msg" + " LIKE ?" 
    			+ " ORDER BY create_time DESC LIMIT " + String.valueOf(limitCount);
    	try{
    		Cursor cursor = _db.rawQuery("SELECT * FROM talk_msg WHERE " + condition, new String[]{ uid, uid, "%" + keyword + "%" });
    		if(cursor.moveToFirst()){
				do{
					TalkMsgItem tmi = getTmiFromCursor(cursor);
					msgList.add(tmi);
				} while (cursor.moveToNext());
    		}
    		if(!cursor.isClosed()){
    			cursor.close();
    		}
    	}
    	catch (SQLException e){
    		SwitchLogger.e(e);
    	}
    	return msgList;
    }
    
    public boolean deleteMsg(String msgId){
    	String condition = "msg_id = ?";
    	int affectNum = _db.delete("talk_msg", condition, new String[]{ msgId });
    	return affectNum == 1;
    }

    /**
     * Removes the conversation's messages but leaves that user's latest_friend row in place.
     */
    public void deleteByUid(String uid){
    	String condition = "from_uid = ? OR to_uid = ?";
    	_db.delete("talk_msg", condition, new String[]{ uid, uid });
    }
    
    /**
     * Empties both tables and keeps the schema.
     */
    public void deleteAll(){
    	_db.delete("talk_msg", null, null);
    	_db.delete("latest_friend", null, null);
    }

    //查该用户对另外一个用户的聊天记录数
    public int getTotalMsgNumByUid(String uid) {
        // Counts the messages in the conversation, leaving out rows whose from_uid equals the
        // fixed literal. String.valueOf turns a null uid into the text "null" rather than passing
        // null to bindString. Any exception gives 0, and the long count is cast to int.
        long rc;

        try {
            String sql = "SELECT COUNT(*) FROM " + "talk_msg"
                    + " WHERE (from_uid = ? OR to_uid = ?)"
                    + " AND from_uid != 'MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM'";
            SQLiteStatement statement = _db.compileStatement(sql);
            statement.bindString(1, String.valueOf(uid));
            statement.bindString(2, String.valueOf(uid));
            rc = statement.simpleQueryForLong();
        } catch (Exception e) {
            SwitchLogger.e(e);
            return 0;
        }

        return (int)rc;
    }

    //返回数据库文件的磁盘占用空间
    public long getSize() {
    	// Measures only the main database file at _db.getPath(); File.length gives 0 when that
    	// file is absent.
    	File file = new File(_db.getPath());
        return file.length();
    }
	
	public void close(){
		// Closes the handle first and then the helper that opened it.
		_db.close();
		_dbHelper.close();
	}
	
	public List<TalkLatestFriend> getLatestFriendList(){
		List<TalkLatestFriend> friendList = new LinkedList<TalkLatestFriend>();
		try{
    		// Returns every summary row with no limit, ordered by msg_time with the latest first.
    		Cursor cursor = _db.rawQuery("SELECT * FROM latest_friend ORDER BY msg_time DESC", null);
    		if(cursor.moveToFirst()){
				do{
					TalkLatestFriend tlf = getTlfFromCursor(cursor);
					friendList.add(tlf);
				} while (cursor.moveToNext());
    		}
    		if(!cursor.isClosed()){
    			cursor.close();
    		}
    	}
    	catch (SQLException e){
    		SwitchLogger.e(e);
    	}
    	return friendList;
	}
	
	private TalkLatestFriend getTlfFromCursor(Cursor cursor){
		TalkLatestFriend tlf = new TalkLatestFriend();
		tlf.friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
		tlf.msg = cursor.getString(cursor.getColumnIndex("msg"));
		tlf.msgTime = cursor.getLong(cursor.getColumnIndex("msg_time"));
		tlf.unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
		tlf.msgType = (byte)cursor.getInt(cursor.getColumnIndex("msg_type"));
		tlf.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
		tlf.msgState = cursor.getInt(cursor.getColumnIndex("msg_state"));
		tlf.msgDraft = cursor.getString(cursor.getColumnIndex("msg_draft"));
		return tlf;
	}
}
