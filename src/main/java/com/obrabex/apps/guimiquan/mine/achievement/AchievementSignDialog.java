/*
 * Wraps a GmqAlertDialog built once in the constructor with a fixed explanation and a single
 * button label; show only displays it.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;

import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;

/**
 * Opened from the sign-in count of a zone page: tells what the sign-in achievement is.
 */
public class AchievementSignDialog {

    /**
     * Built once per instance, so calling show again opens the same dialog.
     */
    private GmqAlertDialog dialog;

    public AchievementSignDialog(Activity activity, String uid) {
        dialog = new GmqAlertDialog(activity, "签到成就：每天签到，累计签到的天数越多，签到成就的等级越高。", "知道了", null, null);
    }

    public void show() {
        dialog.show();
    }
}
