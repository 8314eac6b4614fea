// Stand-in for the WNS SDK's com.tencent.wns.service.WakeLockManager (not served by any registry): timed partial wake locks by id.
package com.tencent.wns.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

public final class WakeLockManager {

    private static final WakeLockManager INSTANCE = new WakeLockManager();
    private final SparseArray<PowerManager.WakeLock> locks = new SparseArray<PowerManager.WakeLock>();
    private int nextId = 1;

    public static WakeLockManager getInstance() {
        return INSTANCE;
    }

    /** Takes a wake lock that ends by itself after lifeMs; its id, or -1 when none was taken. */
    public synchronized int acquire(Context context, long lifeMs) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wns:recv");
            lock.acquire(lifeMs);
            int id = nextId++;
            locks.put(id, lock);
            return id;
        } catch (Exception e) {
            return -1;
        }
    }

    public synchronized void release(int id) {
        PowerManager.WakeLock lock = locks.get(id);
        if (lock != null) {
            locks.remove(id);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
