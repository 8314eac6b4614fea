/*
 * Lets the user report a group. It shows the backend-configured report types as a menu, and when
 * one is chosen it sends the group id, the chosen type and the current account's auth values to
 * the report endpoint. A loading dialog covers the request and is cancelled on both success and
 * error. A tip reports the outcome, and success also records a statistics count.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.group.BackendCfgGroup;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportGroupDialog {

	private Activity _activity;
	private GmqMenuDialog _dialog;
	/**
	 * Menu rows match this list one-to-one by index, so the position from the menu picks the
	 * report type.
	 */
	private List<BackendCfgGroup.ReportType> _list;
	private String _groupId;
	
	public ReportGroupDialog(Activity activity, String groupId, List<BackendCfgGroup.ReportType> list) {
		_activity = activity;
		_list = list;
		_groupId = groupId;
		init();
	}
	
	public void show() {
		_dialog.show();
	}
	
	private void init() {
		// Only desc is shown; itemList keeps the order of _list so that onItemClick's lookup by
		// position stays correct.
		List<String> itemList = new ArrayList<String>();
		for (int i = 0; i < _list.size(); i++) {
			itemList.add(_list.get(i).desc);
		}
		_dialog = new GmqMenuDialog(_activity, itemList, new GmqMenuDialog.Callback() {
			@Override
			public void onItemClick(int position) {
				report(_list.get(position).type);
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void report(final String type) {
		Map<String, String> params = new HashMap<String, String>();
		LoginBusiness loginBiz = LoginBusiness.getInstance();
		// Both auth values are read at click time, so a login change after the menu was built is
		// picked up.
		params.put("auth", loginBiz.getAccount().getAuth());
		params.put("pauth", loginBiz.getAccount().getPauth());
		params.put("groupId", _groupId);
		params.put("type", type);
		
		GmqLoadingDialog.create(_activity);
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object obj) {
				// The event label includes the type; for example, type "2" records "from_2".
				MtaNewCfg.count(_activity, "v210_group_report", "from_" + type);
				Tip.show(_activity, R.string.group_report_success);
				GmqLoadingDialog.cancel();
			}

			@Override
			public void onError(int retcode) {
				GmqLoadingDialog.cancel();
				// Error code 38 gets its own message string; every other code shows the generic
				// failure tip.
				if (retcode == 38) {
					Tip.show(_activity, R.string.error_38);
					return;
				}
				Tip.show(_activity, R.string.group_report_fail);
			}
			
			@Override
			public Object doParse(JSONObject data) throws JSONException {
				// The response body is not parsed, so onSuccess always receives null.
				return null;
			}
		});
		
		httpRequestHelper.startGetting("/mobi/v6/group/report_group.json", params);
	}
}
