/*
 * Delivers a result to the page by running a javascript: URL on the given WebView. It must run on
 * the UI thread, since loadUrl requires that.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.webkit.WebView;

/**
 * Hands a result back to the page through NativeBridge.returnFromNative(callbackId, result).
 */
class JsCallbackTask implements Runnable {
    final AllJavaScriptInterface owner;
    final WebView webView;
    final int callbackId;
    final String result;

    JsCallbackTask(AllJavaScriptInterface owner, WebView webView, int callbackId, String result) {
        this.owner = owner;
        this.webView = webView;
        this.callbackId = callbackId;
        this.result = result;
    }

    @Override
    public void run() {
        // result is spliced in as JavaScript source, so string results must arrive already quoted.
        // Callback id 7 with result "2" runs NativeBridge.returnFromNative(7,2).
        webView.loadUrl("javascript:NativeBridge.returnFromNative(" + callbackId + "," + result + ")");
    }
}
