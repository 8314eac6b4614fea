package com.elrara.dsp.dtdsp.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrara.dsp.dtdsp.util.NetworkUtil;

/**
 * Connectivity receiver registered while the device is offline. Each broadcast that finds the
 * network connected sends a new config request with UnregisterCallback, which removes this
 * receiver once a request succeeds.
 */
class NetworkReceiver extends BroadcastReceiver {
    final Context appContext;

    public NetworkReceiver(Context context) {
        // Keeps the application context because ConfigManager registers the receiver there, and
        // UnregisterCallback must unregister it through that same context.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean networkConnected = NetworkUtil.isNetworkConnected(context);
        if (networkConnected) {
            ConfigManager.requestConfig(context, new UnregisterCallback(this));
        }
    }
}
