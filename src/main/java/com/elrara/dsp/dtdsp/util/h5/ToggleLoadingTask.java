/*
 * Page call that toggles one loading dialog, keeping the shared dialog field on the owner.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.app.ProgressDialog;

/**
 * Shows the loading dialog when it is not showing, else closes it.
 */
class ToggleLoadingTask implements Runnable {
    final AllJavaScriptInterface owner;

    ToggleLoadingTask(AllJavaScriptInterface owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A dialog that exists but is no longer showing counts as closed, so the next call opens a
        // fresh one.
        if (owner._progressDialog != null && owner._progressDialog.isShowing()) {
            owner._progressDialog.dismiss();
        } else {
            owner._progressDialog = ProgressDialog.show(owner._activity, null, "加载中...");
        }
    }
}
