/*
 * Keeps one backoff interval per string key in a process-wide singleton. recordAccess stamps a
 * key's last access time, and getRetryInterval returns an interval that RetryEntry doubles or
 * halves depending on how recent that stamp is. Keys are matched with equals in a linear scan, and
 * entries stay for the life of the singleton.
 */
package com.elrara.dsp.dtdsp.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RetryBackoffManager {
	private static com.elrara.dsp.dtdsp.util.RetryBackoffManager instance;
	private List<RetryEntry> entries;

	public static com.elrara.dsp.dtdsp.util.RetryBackoffManager getInstance() {
		if (instance == null) {
			instance = new com.elrara.dsp.dtdsp.util.RetryBackoffManager();
		}
		return instance;
	}

	private RetryBackoffManager() {
		entries = new ArrayList<RetryEntry>();
	}

	/**
	 * An empty or null key always gets 2 and is not stored. The literal 2 is an int, so
	 * RetryEntry's int constructor is chosen: a new key starts at interval 2 with lastTime 0. Its
	 * next call then sees a delta far over a minute and stays at 2 until recordAccess stamps it.
	 */
	public int getRetryInterval(String key) {
		if (TextUtils.isEmpty(key)) {
			return 2;
		}
		RetryEntry entry = this.findEntry(key);
		if (entry == null) {
			entry = new RetryEntry(this, key, 2);
			entries.add(entry);
			return 2;
		} else {
			return entry.computeInterval();
		}
	}

	/**
	 * System.currentTimeMillis() is a long, so a new key goes through the time constructor and
	 * still starts at interval 2.
	 */
	public void recordAccess(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		RetryEntry entry = this.findEntry(key);
		if (entry == null) {
			entry = new RetryEntry(this, key, System.currentTimeMillis());
			entries.add(entry);
		} else {
			entry.setLastTime(System.currentTimeMillis());
		}
	}

	private RetryEntry findEntry(String key) {
		for (RetryEntry r : entries) {
			if (r == null)
				continue;
			if (r.getKey().equals(key)) {
				return r;
			}
		}
		return null;
	}

}
