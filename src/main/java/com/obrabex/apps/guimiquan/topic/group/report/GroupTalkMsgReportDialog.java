/*
 * Keeps the ids and content of one message from construction and, when the base dialog passes a
 * reason, sends them with the user's auth to the report endpoint and shows the outcome as a tip.
 */
package com.obrabex.apps.guimiquan.topic.group.report;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportMsgBaseDialog;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports one message of a topic group talk for the reason picked in the menu. msgType is 1 text,
 * 2 picture, 3 share, 4 audio; msg is the reported content.
 */
public class GroupTalkMsgReportDialog extends ReportMsgBaseDialog {
    private String groupId;
    private String userId;
    private String msgId;
    private int msgType;
    private String msg;

    public GroupTalkMsgReportDialog(Activity activity, String groupId, String userId, String msgId, int msgType, String msg) {
        super(activity);
        this.groupId = groupId;
        this.userId = userId;
        this.msgId = msgId;
        this.msgType = msgType;
        this.msg = msg;
    }

    @Override
    protected void report(String reportType) {
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The reply body is not read: doParse returns null, and success only shows the
                // tip.
                Tip.show(activity, R.string.report_succedded);
            }

            @Override
            public void onError(int errorCode, JSONObject json) {
                // Error code 38 shows the report_reported text; every other code shows
                // report_failed.
                Tip.show(activity, errorCode == 38 ? R.string.report_reported : R.string.report_failed);
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // auth and pauth are read at send time, so they belong to the account logged in when the
        // reason is picked, not when the dialog was built.
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        params.put("groupId", groupId);
        params.put("userId", userId);
        params.put("msgId", msgId);
        // msgType goes as its decimal text; for example, 2 is sent as "2".
        params.put("msgType", String.valueOf(msgType));
        params.put("msg", msg);
        // The reason string comes from the base dialog's menu and is passed on unchanged.
        params.put("reportType", reportType);
        helper.startGetting("/mobi/v7/group/msg_report.json", params);
    }
}
