/*
 * Passes the reason chosen in the base report dialog to a caller-supplied callback; with a null
 * callback, reporting does nothing.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.report.ReportUserBaseDialog;

public class ReportMFRDialog extends ReportUserBaseDialog {

    private CallBack callBack;

    public ReportMFRDialog(Activity activity, CallBack callBack) {
        super(activity);
        this.callBack = callBack;
    }

    @Override
    protected void report(String reason) {
        if (callBack != null) {
            callBack.onReport(reason);
        }
    }

    public interface CallBack {
        void onReport(String reason);
    }
    
}
