/*
 * Adds a block-and-report action for a group member. report, the hook overridden from
 * ReportUserBaseDialog, receives a report type; a confirmation dialog then follows. On
 * confirmation, one HTTP request adds the member to the group blacklist with report set to 1 and
 * the chosen type. Success is passed to the GroupMemberMenuDialog.Callback handed over by the menu
 * dialog.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportUserBaseDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberReportDialog extends ReportUserBaseDialog{

	private GroupMember groupMember;
	
	private String groupId;
	
	private GroupMemberMenuDialog.Callback callback;
	
	public GroupMemberReportDialog(Activity activity , GroupMember groupMember , String groupId , GroupMemberMenuDialog.Callback callback) {
		super(activity);
		this.groupMember = groupMember;
		this.groupId = groupId;
		this.callback = callback;
	}

	/**
	 * reportType is final so the anonymous callback can capture it and pass it to reportAndInblack
	 * once the user confirms.
	 */
	private void showDeleteDialog(final String reportType) {
		String text = "是否确认要对" + groupMember.getName() + "用户进行拉黑并举报操作";		
		GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, text, "删除", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {		
				reportAndInblack(reportType);
				return true;
			}
			
			@Override
			public void onCancel() {			
			}
		});
		gmqAlertDialog.show();
	}
	
	/**
	 * The network is checked before the loading dialog is shown, so the offline path leaves no
	 * dialog open. The request carries the same auth, pauth, groupId and uid as a removal, plus
	 * the two report fields.
	 */
	private void reportAndInblack(String reportType) {
		if (!NetUtil.isConnected(activity)) {
			Tip.show(activity, R.string.load_failed_tip);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
		params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
		params.put("groupId", groupId);
		params.put("uid", groupMember.getId());
		params.put("report", "1");
		params.put("reportType", reportType);
		GmqLoadingDialog.create(activity, "正在执行操作...");
		NHttpRequestHelper.Callback<Object> getKeyCallback = new NHttpRequestHelper.Callback<Object>() {
			@Override
			public Object doParse(JSONObject object) throws JSONException {
				return null;
			}

			@Override
			public void onSuccess(Object result) {
				GmqLoadingDialog.cancel();
				Tip.show(activity, "拉黑并举报成功");
				if (callback != null) {
					callback.onBlackSucc();
				}
			}

			@Override
			public void onError(int errorCode, JSONObject object) {
				GmqLoadingDialog.cancel();
				if (object != null && object.has("msg")) {
					// Error codes 38 and 140 still tell the caller the block took effect, but only
					// when the error body has a msg field; the tip then shows that msg or the
					// fallback string.
					if((errorCode == 38 || errorCode == 140) && callback != null){
						callback.onBlackSucc();
					}
					String msg = object.optString("msg", "");
					if (msg == null || "".equals(msg)) {
						Tip.show(activity, R.string.load_failed_tip);
					} else {
						Tip.show(activity, msg);
					}
				} else {
					Tip.show(activity, R.string.load_failed_tip);
				}				
			}
		};
		NHttpRequestHelper<Object> requestHepler = new NHttpRequestHelper<Object>(activity, getKeyCallback);
		requestHepler.startGetting("/mobi/v6/group/group_blacklist_add.json", params);
	}
	
	@Override
	protected void report(String reportType) {
		showDeleteDialog(reportType);
	}


}
