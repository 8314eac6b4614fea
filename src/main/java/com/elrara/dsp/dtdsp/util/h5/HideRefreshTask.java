/*
 * Page call that hides the refresh button by messaging the handler, so the view change runs on the
 * handler's thread.
 */
package com.elrara.dsp.dtdsp.util.h5;

class HideRefreshTask implements Runnable {
    final AllJavaScriptInterface owner;

    HideRefreshTask(AllJavaScriptInterface owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner._handler.sendEmptyMessage(H5Handler.MSG_HIDE_REFRESH);
    }
}
