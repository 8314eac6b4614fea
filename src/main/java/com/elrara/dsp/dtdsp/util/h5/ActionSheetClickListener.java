/*
 * Dialog listener that sends the chosen option's index back to the page under the callback id the
 * page supplied.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.content.DialogInterface;

/**
 * Returns the index of the chosen option to the page.
 */
class ActionSheetClickListener implements DialogInterface.OnClickListener {
    final AllJavaScriptInterface owner;
    final int callbackId;

    ActionSheetClickListener(AllJavaScriptInterface owner, int callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the list position of the tapped option, sent as a decimal string; picking the
        // third option returns "2".
        owner.callJsFunction(owner._webView, callbackId, String.valueOf(which));
    }
}
