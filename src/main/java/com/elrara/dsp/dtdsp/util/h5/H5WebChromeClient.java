/*
 * WebChromeClient that feeds page progress to the activity's progress bar and its title to the
 * title view.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the load progress, and the page's own title when the caller gave none.
 */
class H5WebChromeClient extends WebChromeClient {
    final DspH5Activity owner;

    H5WebChromeClient(DspH5Activity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        owner.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // title is a static field on DspH5Activity. TextUtils.isEmpty is true for null and "", so
        // the page title is shown only when no title was given.
        if (TextUtils.isEmpty(DspH5Activity.title)) {
            owner.titleView.setText(title);
        }
    }
}
