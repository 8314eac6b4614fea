/*
 * Builds a GmqAlertDialog with a fixed message. With the one-argument constructor, the second
 * (cancel) button finishes the activity and the first button only closes the dialog.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

public class ExitDialog {
    GmqAlertDialog dialog = null;
    
    public ExitDialog(final Activity activity) {
        dialog = new GmqAlertDialog(activity, "蜜，你确定要离开闺蜜圈吗o(>﹏<)o？", "再看看", "离开", new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
                activity.finish();
            }
            
            @Override
            public boolean onOk() {
                return false;
            }
        });
    }
    
    /**
     * Same texts, but the caller's callback decides what each button does.
     */
    public ExitDialog(final Activity activity, GmqAlertDialog.Callback callback) {
        dialog = new GmqAlertDialog(activity, "蜜，你确定要离开闺蜜圈吗o(>﹏<)o？", "再看看", "离开", callback);
    }
    
    public void show() {
        dialog.show();
    }
}
