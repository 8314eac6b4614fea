/*
 * Page call that shows a hint dialog with a single confirm button. This object is both the task
 * and the button listener.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the page's hint with one confirm button; confirming calls the page back.
 */
class HintDialogTask implements Runnable, DialogInterface.OnClickListener {
    final AllJavaScriptInterface owner;
    final String content;
    final int callbackId;

    HintDialogTask(AllJavaScriptInterface owner, String content, int callbackId) {
        this.owner = owner;
        this.content = content;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(owner._activity)
                .setMessage(content)
                .setPositiveButton("确定", this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The literal JavaScript null is passed, since the page only needs to know the hint was
        // confirmed.
        owner.callJsFunction(owner._webView, callbackId, "null");
    }
}
