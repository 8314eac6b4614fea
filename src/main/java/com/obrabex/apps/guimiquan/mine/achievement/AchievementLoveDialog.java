/*
 * Wraps a GmqAlertDialog built once in the constructor with a fixed explanation and a single
 * button label; show only displays it.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;

import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;

/**
 * Opened from the love count of a zone page: tells what the love achievement is.
 */
public class AchievementLoveDialog {

    /**
     * Built once per instance, so calling show again opens the same dialog.
     */
    private GmqAlertDialog dialog;

    public AchievementLoveDialog(Activity activity, String uid) {
        dialog = new GmqAlertDialog(activity, "爱心成就：帖子和回复收到的爱心越多，爱心成就的等级越高。", "知道了", null, null);
    }

    public void show() {
        dialog.show();
    }
}
