package com.elrara.dsp.dtdsp.config;

import android.content.Context;

/**
 * Runnable posted by ConfigManager.scheduleRetry. It reruns init, which sends a fresh request with
 * a new FetchCallback, so another failure can schedule the next retry until retryCount reaches 2.
 */
final class RetryTask implements Runnable {
    final Context context;

    RetryTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ConfigManager.init(context);
    }
}
