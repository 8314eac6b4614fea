package com.elrara.dsp.dtdsp.config;

import android.content.Context;

/**
 * Listener for fetches started by init. A failure hands off to the network check and retry logic,
 * and a success sets retryCount to 2 so scheduleRetry posts no further attempts.
 */
final class FetchCallback implements ConfigListener {
    final Context context;

    FetchCallback(Context context) {
        this.context = context;
    }

    public void onFailure() {
    	//check网络情况
        ConfigManager.checkNetworkAndFetch(context);
    }

    /**
     * 网络请求成功
     */
    @Override
    public void onSuccess() {
        ConfigManager.retryCount = 2;
    }
}
