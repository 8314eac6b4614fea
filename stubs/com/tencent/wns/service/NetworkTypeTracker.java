// Stand-in for the WNS SDK's com.tencent.wns.service.NetworkTypeTracker (not served by any registry): remembers the network type of the last heartbeat.
package com.tencent.wns.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypeTracker {

    private static final NetworkTypeTracker INSTANCE = new NetworkTypeTracker();
    private volatile int lastType = -1;

    public static NetworkTypeTracker getInstance() {
        return INSTANCE;
    }

    /** The active network's ConnectivityManager type, -1 when there is none. */
    public int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni == null || !ni.isConnected() ? -1 : ni.getType();
    }

    /** Records the type; true when it changed since the last check. */
    public boolean checkNetworkType(int type) {
        boolean changed = lastType != type;
        lastType = type;
        return changed;
    }
}
