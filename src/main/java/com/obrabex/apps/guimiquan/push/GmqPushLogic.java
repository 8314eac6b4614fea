/*
 * Keeps per-push-type counters in a private SharedPreferences file named after the package plus
 * "_pushInfo". The handle methods increment a counter by reading and rewriting it. The checkBefore
 * methods read the counter back, or 0 when it is absent; group and chat counters append the group
 * or sender id to the key.
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;
import android.content.SharedPreferences;

public class GmqPushLogic {

	private Context _context;
	
	public GmqPushLogic(Context context) {
		this._context = context;
	}
	
	public void cleanAllPushSave() {
		// commit writes synchronously, so the cleared file is on disk before the method returns.
		SharedPreferences.Editor editor = _context.getSharedPreferences(_context.getPackageName()+ "_pushInfo", 0).edit();
		editor.clear();
		editor.commit();
	}
	
	public void saveIntInfo(String key, int value) {
		SharedPreferences.Editor editor = _context.getSharedPreferences(_context.getPackageName()+ "_pushInfo", 0).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int readIntInfo(String key, int defValue) {
		SharedPreferences preferences =  _context.getSharedPreferences(_context.getPackageName()+ "_pushInfo", 0);
		return preferences.getInt(key, defValue);
	}
	
	public int checkBeforePush(int type) {
		return readIntInfo("push_type_" + String.valueOf(type), 0);
	}

	public int checkBeforePushGroup(String groupId) {
		return readIntInfo("push_type_" + PushMsg.GROUP_CHAT + "_" + groupId, 0);
	}

	public int checkBeforePushChat(String senderId) {
		return readIntInfo("push_type_" + PushMsg.CHAT + "_" + senderId, 0);
	}

	public void handlePushTypeCache(int type) {
		int typeNums = readIntInfo("push_type_" + String.valueOf(type), 0);
		// Reads and then writes without locking. For type 3 the key is "push_type_3", and it goes
		// from 0 to 1 on the first push.
		saveIntInfo("push_type_" + String.valueOf(type), ++typeNums);
	}

	public void handlePushTypeCacheGroup(String groupId) {
		// For a group id g the key is "push_type_12_g", since GROUP_CHAT is 12.
		String key = "push_type_" + PushMsg.GROUP_CHAT + "_" + groupId;
		int typeNums = readIntInfo(key, 0);
		saveIntInfo(key, ++typeNums);
	}
	
	public void handlePushTypeCacheChat(String senderId) {
		String key = "push_type_" + PushMsg.CHAT + "_" + senderId;
		int typeNums = readIntInfo(key, 0);
		saveIntInfo(key, ++typeNums);
	}
}
