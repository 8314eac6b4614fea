/*
 * Main-thread handler for page requests that change the activity's UI or state. The JavaScript
 * bridge sends it messages instead of touching views from the bridge thread. The activity fields
 * it writes are read elsewhere by the back-key and page-finish logic.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Runs the page's UI changes on the main thread: 1 sets whether the page takes the back key
 * (arg1 1) or leaves it to the activity (arg1 0), 2 hides the refresh button, 3 reloads the page.
 */
class H5Handler extends Handler {
    static final int MSG_CONTROL_BACK = 1;
    static final int MSG_HIDE_REFRESH = 2;
    static final int MSG_REFRESH = 3;

    final DspH5Activity owner;

    H5Handler(DspH5Activity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than the three constants fall through and are ignored.
        switch (msg.what) {
            case MSG_CONTROL_BACK:
                // arg1 1 means the page takes the back key, so the native handling is switched
                // off; arg1 0 switches it back on.
                owner.nativeBackEnabled = msg.arg1 == 0;
                break;
            case MSG_HIDE_REFRESH:
                owner.refreshButton.setVisibility(View.GONE);
                break;
            case MSG_REFRESH:
                // hasError is cleared before reload, so a successful reload lets onPageFinished
                // show the web view again.
                owner.hasError = false;
                owner.webView.reload();
                break;
        }
    }
}
