/*
 * Sends a report about one hearthole reply. The base dialog calls report with the chosen type,
 * which builds a GET request with the account's auth and pauth tokens, the reply id as pid, and
 * the type. The callback then shows a tip for success, for a repeated report, or for any other
 * failure.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportMsgBaseDialog;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartHoleReportDialog extends ReportMsgBaseDialog {
	private HeartHoleReplyEntity replyEntity = null;
	public HeartHoleReportDialog(Activity activity, HeartHoleReplyEntity replyEntity) {
		super(activity);
		this.replyEntity = replyEntity;
	}

	@Override
	protected void report(String type) {
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("pid", replyEntity.id);
		params.put("type", type);
		String url = "/mobi/v6/hearthole/report_post.json";
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, httpRequestHelperCallback);
		httpRequestHelper.startGetting(url, params);
	}
	
	private HttpRequestHelper.Callback httpRequestHelperCallback = new HttpRequestHelper.Callback() {

		@Override
		public void onSuccess(Object data) {
			Tip.show(activity, R.string.detail_report_success);
		}

		@Override
		public void onError(int ret) {
			// Error code 38 gets its own repeat-report message; every other code falls through to
			// the generic failure tip.
			if (ret == 38) {
				Tip.show(activity, R.string.heart_hole_detail_report_repeat);
				return;
			}
			Tip.show(activity, R.string.detail_report_fail);
		}

		@Override
		public Object doParse(JSONObject jsonObject) throws JSONException {
			return null;
		}
		
	};
}
