/*
 * WebViewClient for the H5 activity. It routes links and drives the progress bar around each load.
 * It also works with the activity's hasError flag, so a page that failed stays hidden even though
 * onPageFinished still fires for it.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrara.dsp.dtdsp.util.ToastUtil;

/**
 * Keeps http(s) links in the page and hands other schemes to the system. The web view is shown
 * once a page finishes without error; a failed load hides it again.
 */
class H5WebViewClient extends WebViewClient {
    final DspH5Activity owner;

    H5WebViewClient(DspH5Activity owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // startsWith("http") matches both http and https. Returning false lets the web view load
        // them itself.
        if (url.startsWith("http")) {
            return false;
        }
        // Any other scheme goes to the activity's openLink, and returning true stops the web view
        // from trying it.
        owner.openLink(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        owner.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.progressBar.setVisibility(View.GONE);
        // hasError is set by onReceivedError during the same load. It keeps the failed page
        // hidden, and only H5Handler's refresh clears it.
        if (!owner.hasError) {
            owner.showWebView();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The flag must be set here because onPageFinished still runs after an error.
        owner.hasError = true;
        // INVISIBLE keeps the layout space, so showing the view again does not shift the screen.
        view.setVisibility(View.INVISIBLE);
        ToastUtil.showToast(owner, "网络不给力，快检查下你的网络吧");
    }
}
