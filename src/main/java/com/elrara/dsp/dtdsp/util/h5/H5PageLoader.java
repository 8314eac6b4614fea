/*
 * Configures a WebView and loads one URL into it. The activity, view and URL are fixed at
 * construction, and each load call reapplies the settings before loading.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up the page's web view and loads its url. The mode passed to load is the web view cache
 * mode: WebSettings.LOAD_DEFAULT (-1) with a network, LOAD_CACHE_ELSE_NETWORK (1) without one.
 */
class H5PageLoader {
    final Activity activity;
    final WebView webView;
    final String url;

    H5PageLoader(Activity activity, WebView webView, String url) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    void load(int cacheMode) {
        // Settings are applied before loadUrl, so the first request already uses JavaScript, DOM
        // storage and the chosen cache mode.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(cacheMode);
        webView.loadUrl(url);
    }
}
