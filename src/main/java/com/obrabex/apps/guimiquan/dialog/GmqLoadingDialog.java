/*
 * Manages the loading dialog through static methods only. The create overloads resolve a message
 * string and all end in create(Context, String).
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.obrabex.apps.guimiquan.R;

/**
 * The app's one shared, non-cancelable loading dialog: create() closes any dialog still showing
 * and shows a new one with the given message, cancel() closes it (and may be called at any time).
 */
public class GmqLoadingDialog {

    /**
     * The only reference to the current dialog, and null when none was created or it was
     * cancelled. It also holds the dialog's context until cancel.
     */
    private static ProgressDialog _dialog;

    public static void create(Context context) {
        create(context, context.getString(R.string.common_loading));
    }

    public static void create(Context context, int msgResId) {
        create(context, context.getString(msgResId));
    }

    public static void create(Context context, String msg) {
        // Closes the previous dialog first, so the new one replaces it rather than stacking on
        // top.
        cancel();

        _dialog = new ProgressDialog(context);
        _dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _dialog.setMessage(msg);
        _dialog.setIndeterminate(false);
        // Back cannot dismiss it; only cancel() closes it.
        _dialog.setCancelable(false);
        _dialog.show();
    }

    public static void cancel() {
        if (_dialog == null) {
            return;
        }
        _dialog.cancel();
        // Cleared so that a second cancel, or an isDialogShowing call, finds no dialog.
        _dialog = null;
    }

    public static boolean isDialogShowing() {
        return _dialog != null && _dialog.isShowing();
    }
}
