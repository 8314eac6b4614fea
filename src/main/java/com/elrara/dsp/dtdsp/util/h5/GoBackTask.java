/*
 * Page call that closes the hosting activity.
 */
package com.elrara.dsp.dtdsp.util.h5;

class GoBackTask implements Runnable {
    final AllJavaScriptInterface owner;

    GoBackTask(AllJavaScriptInterface owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner._activity.finish();
    }
}
