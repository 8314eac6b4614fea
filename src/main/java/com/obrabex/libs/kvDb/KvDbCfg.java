/*
 * Stores a kilobyte capacity and an LRU threshold, with chained setters that clamp input.
 */
package com.obrabex.libs.kvDb;

public class KvDbCfg {

	private int _capacity = -1;
	private int _lruThreshold = 10;
	
	public KvDbCfg setCapacity(int capacityInKb) {
		// A value of -1 is kept as is, while any other value of 0 or less becomes 0, so -5 stores
		// 0.
		if (-1 != capacityInKb && capacityInKb <= 0) {
			capacityInKb = 0;
		}
		
		_capacity = capacityInKb;
		return this;
	}
	
	public int getCapacity() {
		return _capacity;
	}
	
	public int getLruThreshold() {
		return _lruThreshold;
	}
	
	/**
	 * 1~n
	 */
	public KvDbCfg setLruThreshold(int threshold) {
		if (threshold < 1) {
			threshold = 1;
		}
		
		_lruThreshold = threshold;
		return this;
	}
	
}
