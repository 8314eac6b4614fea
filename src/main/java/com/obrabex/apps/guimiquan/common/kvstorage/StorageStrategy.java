/*
 * Chainable settings holder whose setters clamp their inputs; capacity starts at -1 and the LRU
 * threshold at 10.
 */
package com.obrabex.apps.guimiquan.common.kvstorage;

public class StorageStrategy {
    private int _capacity;
    private int _lruThreshold;
    
    public StorageStrategy() {
        _capacity = -1;
        _lruThreshold = 10;
    }
    
    public StorageStrategy setCapacity(int capacity) {
        // -1 is kept as is, and any other value of zero or below becomes 0; for example, -5 gives
        // 0 and 7 stays 7.
        this._capacity = (-1!=capacity && capacity<=0) ? 0 : capacity;
        return this;
    }
    
    public int getCapacity() {
        return this._capacity;
    }
    
    public int getLruThreshold() {
        return this._lruThreshold;
    }
    
    public StorageStrategy setLruThreshold(int value) {
        // Values below 1 are raised to 1, so the threshold is always at least 1.
        this._lruThreshold = value<1 ? 1 : value;
        return this;
    }
}
