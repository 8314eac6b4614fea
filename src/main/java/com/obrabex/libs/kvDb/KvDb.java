/*
 * Keeps string pairs in one SQLite table keyed by k, with an expiry and a last-access time per
 * row. Each write replaces the row for its key and then trims by size; each successful read
 * refreshes access_at, which trimming orders by. All public methods are synchronized on the
 * instance.
 */
package com.obrabex.libs.kvDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A key-value store in its own SQLite database. A value may carry a lifetime, after which it reads
 * as absent. With a capacity (KB) set, a write that takes the store over it removes the least
 * recently used values, lruThreshold at a time, until it fits again.
 */
public class KvDb {

	private static final String TABLE = "kv";

	private SQLiteOpenHelper _helper;
	private KvDbCfg _cfg;

	public KvDb(Context context, String name, KvDbCfg cfg) {
		_cfg = cfg;
		_helper = new SQLiteOpenHelper(context, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// expire_at -1 means the row never expires; access_at sets eviction order.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (k TEXT PRIMARY KEY, v TEXT, expire_at INTEGER, access_at INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized void set(String key, String value) {
		set(key, value, -1);
	}

	/** @param lifeMs how long the value stays readable, -1 for ever */
	public synchronized void set(String key, String value, long lifeMs) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		put(db, key, value, lifeMs);
		// Trims after the write so the new row counts toward the size.
		trim(db);
	}

	public synchronized void set(List<MetaData> list) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		// One transaction for the whole batch; its entries never expire, and trimming runs once
		// after commit.
		db.beginTransaction();
		try {
			for (MetaData data : list) {
				put(db, data.getKey(), data.getValue(), -1);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		trim(db);
	}

	private void put(SQLiteDatabase db, String key, String value, long lifeMs) {
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("v", value);
		// Any negative lifetime stores -1; lifeMs 60000 at time T stores T + 60000.
		cv.put("expire_at", lifeMs < 0 ? -1 : now + lifeMs);
		cv.put("access_at", now);
		// replace overwrites a row with the same key, so rewriting a key also resets its lifetime
		// and access time.
		db.replace(TABLE, null, cv);
	}

	/** The value of key, null when absent or expired. */
	public synchronized String get(String key) {
		// Writable because a hit updates access_at.
		SQLiteDatabase db = _helper.getWritableDatabase();
		String value = null;
		Cursor c = db.query(TABLE, new String[] { "v", "expire_at" }, "k = ?", new String[] { key }, null, null, null);
		try {
			if (c.moveToFirst()) {
				long expireAt = c.getLong(1);
				// Expired rows are not deleted here; they read as null until overwritten or
				// evicted.
				if (expireAt < 0 || expireAt > System.currentTimeMillis()) {
					value = c.getString(0);
				}
			}
		} finally {
			c.close();
		}
		if (value != null) {
			ContentValues cv = new ContentValues();
			cv.put("access_at", System.currentTimeMillis());
			db.update(TABLE, cv, "k = ?", new String[] { key });
		}
		return value;
	}

	/** The values of the keys that are present and not expired. */
	public synchronized Map<String, String> get(String[] keys) {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			// Each hit goes through get, so it also refreshes its access time.
			String value = get(key);
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	public synchronized void close() {
		_helper.close();
	}

	private void trim(SQLiteDatabase db) {
		int capacity = _cfg.getCapacity();
		// A negative capacity turns trimming off; 0 empties the table on every write.
		if (capacity < 0) {
			return;
		}
		// Each pass deletes the lruThreshold least recently used rows and re-measures: capacity 4
		// allows 4096 characters of keys plus values.
		while (size(db) > capacity * 1024L) {
			Cursor c = db.query(TABLE, new String[] { "k" }, null, null, null, null, "access_at ASC",
					String.valueOf(_cfg.getLruThreshold()));
			try {
				// When no rows come back, for instance with a threshold of 0, trimming ends
				// instead of looping forever.
				if (!c.moveToFirst()) {
					return;
				}
				do {
					db.delete(TABLE, "k = ?", new String[] { c.getString(0) });
				} while (c.moveToNext());
			} finally {
				c.close();
			}
		}
	}

	private long size(SQLiteDatabase db) {
		// Counts characters of keys and values, not bytes on disk.
		Cursor c = db.rawQuery("SELECT SUM(LENGTH(k) + LENGTH(v)) FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}
}
