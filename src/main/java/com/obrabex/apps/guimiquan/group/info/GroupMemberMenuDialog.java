/*
 * Offers a two-item action menu for one group member: the first item asks for confirmation and
 * then removes the member from the group over HTTP, and the second opens GroupMemberReportDialog
 * to block and report. The menu dialog is built once in the constructor and reused by each show
 * call. Results go back through Callback: deleteSucc after a removal, and onBlackSucc from the
 * report dialog, which is handed the same callback instance.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberMenuDialog {
	
	/**
	 * Callers learn of finished actions here; each method can also run after certain server
	 * errors, not only on success.
	 */
	public interface Callback {		
		public void deleteSucc();
		public void onBlackSucc();
	}

	private Activity activity;
	private GmqMenuDialog dialog;
	private GroupMember groupMember;
	private String groupId;
	private Callback callback;
	
	public GroupMemberMenuDialog(Activity activity, GroupMember groupMember, String groupId, Callback callback) {
		this.activity = activity;
		this.groupMember = groupMember;
		this.groupId = groupId;
		this.callback = callback;
		init();
	}
	
	public void show() {
		dialog.show();
	}

	/**
	 * Positions passed to itemClick follow the order of itemList, so adding or reordering items
	 * means updating the switch in itemClick to match.
	 */
	private void init() {
		List<String> itemList = new ArrayList<String>();	
		itemList.add("移除");
		itemList.add("拉黑并举报");
		
		GmqMenuDialog.Callback menuCallback = new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				itemClick(position);
			}

			@Override
			public void onCancel() {
			}
		};
		dialog = new GmqMenuDialog(activity, itemList, menuCallback);
	}
	
	private void itemClick(int position) {
		switch (position) {
		case 0:
			showDeleteDialog();
			break;
		case 1:
			if(groupMember != null) {
				new GroupMemberReportDialog(activity , groupMember , groupId , callback).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The confirmation text is built from the member's name, so groupMember must be non-null here;
	 * delete runs only from onOk.
	 */
	private void showDeleteDialog() {
		String text = "是否确认要对" + groupMember.getName() + "用户进行移除操作";		
		GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, text, "删除", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {		
				delete();
				return true;
			}
			
			@Override
			public void onCancel() {			
			}
		});
		gmqAlertDialog.show();
	}
	
	/**
	 * An offline device gets a tip and an early return before any loading dialog is created, so
	 * nothing is left to cancel. The logged-in account supplies auth and pauth alongside the group
	 * and member ids.
	 */
	private void delete() {
		if (!NetUtil.isConnected(activity)) {
			Tip.show(activity, R.string.load_failed_tip);
			return;
		}
		Account loginAccount = LoginBusiness.getInstance().getAccount();
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", loginAccount.getAuth());
		params.put("pauth", loginAccount.getPauth());
		params.put("groupId", groupId);
		params.put("uid", groupMember.getId());
		GmqLoadingDialog.create(activity, "正在执行操作...");
		// doParse yields null because only success or failure matters here; onSuccess and onError
		// both cancel the loading dialog first.
		NHttpRequestHelper.Callback<Object> getKeyCallback = new NHttpRequestHelper.Callback<Object>() {
			@Override
			public Object doParse(JSONObject object) throws JSONException {
				return null;
			}

			@Override
			public void onSuccess(Object result) {
				GmqLoadingDialog.cancel();
				Tip.show(activity, "移除成功");
				if (callback != null) {
					callback.deleteSucc();
				}
			}

			@Override
			public void onError(int errorCode, JSONObject object) {
				GmqLoadingDialog.cancel();
				if (object != null && object.has("msg")) {
					// Error code 134 also reports the removal as done to the caller, but only when
					// the error body carries a msg field; that server text is still shown as the
					// tip.
					if(errorCode == 134 && callback != null){
						callback.deleteSucc();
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
		requestHepler.startGetting("/mobi/v6/group/group_member_remove.json", params);
	}
}
