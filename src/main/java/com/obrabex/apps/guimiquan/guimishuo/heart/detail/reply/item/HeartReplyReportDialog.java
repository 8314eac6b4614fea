/*
 * Reports one reply to the server. The dialog keeps the reply entity passed to its constructor.
 * Its report override, from ReportMsgBaseDialog, sends the reason with the account credentials and
 * the reply pid to report_post.json, then shows a tip for the result.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportMsgBaseDialog;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyItemEntity;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartReplyReportDialog extends ReportMsgBaseDialog {

	private HeartReplyItemEntity replyEntity = null;
	
	public HeartReplyReportDialog(Activity context, HeartReplyItemEntity replyEntity) {
		super(context);
		this.replyEntity = replyEntity;
	}

	/**
	 * The detail string is sent under the "type" key. auth and pauth are read fresh from the
	 * current LoginBusiness account on each call.
	 */
	@Override
	protected void report(String detail) {
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("pid", replyEntity.getPid());
		params.put("type", detail);
		
		new HttpRequestHelper(activity,new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				Tip.show(activity, R.string.tip_report_success);
			}
			
			@Override
			public void onError(int errCode) {
				// Only error code 38 shows the gms_common_tip_login_dialog_content_define text.
				// Every other code gets the generic report-failure tip.
				if (errCode == 38) {
					Tip.show(activity, R.string.gms_common_tip_login_dialog_content_define);
				} else {
					Tip.show(activity, R.string.tip_report_fail);
				}
			}
			
			@Override
			public Object doParse(JSONObject jContent) throws JSONException {
				return null;
			}
		}).startGetting("/mobi/v6/hearthole/report_post.json", params);
	}

}
