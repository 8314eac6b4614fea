/*
 * Holds one key's last access time and current interval; computeInterval changes that interval on
 * every call.
 */
package com.elrara.dsp.dtdsp.util;

class RetryEntry {
	final RetryBackoffManager owner;
    private String key;
	private long lastTime;
	private int interval;
	public RetryEntry(RetryBackoffManager owner, String key, int interval) {
		this.owner = owner;
		this.key = key;
		this.interval = interval;
	}

	public RetryEntry(RetryBackoffManager owner, String key, long currentTimeMillis) {
		this.owner = owner;
		this.key = key;
		this.lastTime = currentTimeMillis;
		this.interval = 2;
	}

	public String getKey() {
		return key;
	}

	public void setLastTime(long time) {
		this.lastTime = time;
	}

	/**
	 * Each call changes interval. An access under 60,000 ms ago doubles it, so three quick calls
	 * give 4, 8, 16. An older access halves it down to a floor of 2, so 8 becomes 4. A zero or
	 * negative delta leaves it unchanged.
	 */
	public int computeInterval() {
		long now = System.currentTimeMillis();
		long delta = now - lastTime;
		if (delta <= 0) {
			return interval;
		}
		if (delta < 60 * 1000) {
			interval *= 2;
		} else {
			interval = (interval > 2) ? interval / 2 : 2;
		}
		return interval;
	}

}
