/*
 * Picks the business or ordinary reply report menu on each show(), depending on isBusiness, and
 * passes tid and pid through.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

public class ReportReplyDialog {

    private Activity activity;
    private String tid;
    private String pid;
    private boolean isBusiness;

    public ReportReplyDialog(Activity activity, String tid, String pid, boolean isBusiness) {
        this.activity = activity;
        this.isBusiness = isBusiness;
        this.tid = tid;
        this.pid = pid;
    }

    /**
     * Every call creates a fresh menu object whose constructor starts its own config load.
     */
    public void show() {
        if (this.isBusiness) {
            new ReportBusinessReplyDialog(activity, tid, pid).show();
        } else {
            new ReportPostReplyDialog(activity, tid, pid).show();
        }
    }

}
