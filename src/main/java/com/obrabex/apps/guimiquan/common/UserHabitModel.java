/*
 * Per-user key/value store for habit flags, backed by a KvStorage named "user_habit_" plus the
 * uid, with capacity 1000 and an LRU threshold of 100; subclasses read and write strings or
 * booleans through it.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;

public class UserHabitModel {
	private String				_uid;
	private KvStorage			_kvStorage;
	private StorageStrategy		_strategy;
	
	protected UserHabitModel(Context context, String uid) {
		String flag = "user_habit_" + uid;
		_uid = uid;
		_strategy = new StorageStrategy();
		_strategy.setCapacity(1000);
		_strategy.setLruThreshold(100);
		_kvStorage = new KvStorage(context, flag, _strategy);
	}	
	
	protected String getUid() {
		return _uid;
	}
	
	protected void set(String key, String value) {
		_kvStorage.set(key, value);
	}
	
	protected String get(String key) {
		return _kvStorage.get(key);
	}
	
	/**
	 * Booleans are stored as "1" or "0", and getBoolean treats only "1" as true.
	 */
	protected void set(String key, boolean value){
		set(key,value?"1":"0");
	}
	
	protected boolean getBoolean(String key) {
		return get(key).equals("1");
	}
	
	/**
	 * Reaches the same store by building a model for uid with the same name, then empties it.
	 */
	public static void clear(Context context, String uid) {
		UserHabitModel model = new UserHabitModel(context, uid);
		model._kvStorage.clear();
	}
}
