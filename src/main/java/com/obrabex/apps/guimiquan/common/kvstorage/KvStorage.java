/*
 * Puts a size cap on top of Storage. set writes the entry and then, when a capacity is set, trims
 * the store. get returns the value and refreshes the entry's touch time, so entries that are read
 * count as recently used.
 */
package com.obrabex.apps.guimiquan.common.kvstorage;

import android.content.Context;

/**
 * A named key-value store of strings on a Storage, kept within the strategy's capacity: once it
 * holds more than the capacity, the lruThreshold least recently used keys are dropped (capacity
 * -1 means no limit).
 */
public class KvStorage {

    private final Storage _storage;
    private final StorageStrategy _strategy;

    public KvStorage(Context context, String name, StorageStrategy strategy) {
        _storage = new Storage(context, name);
        _strategy = strategy;
    }

    public void set(String key, String value) {
        _storage.set(new MetaData(key, value));
        int capacity = _strategy.getCapacity();
        // The trim runs after the write and only once the count is over capacity: with capacity
        // 100, the 101st entry calls deleteLruKey(lruThreshold), so the store briefly holds 101.
        if (capacity != -1 && _storage.getDbSize() > capacity) {
            _storage.deleteLruKey(_strategy.getLruThreshold());
        }
    }

    /** The value stored under key, null when there is none. A read counts as a use. */
    public String get(String key) {
        MetaData meta = _storage.get(key);
        // Storage.get must return a MetaData for every key, absent ones included, since the result
        // is used without a null check; a miss leaves the store untouched.
        if (!meta.exist()) {
            return null;
        }
        _storage.updateTouchTime(key);
        return meta.getValue();
    }

    public void clear() {
        _storage.deleteAll();
    }
}
