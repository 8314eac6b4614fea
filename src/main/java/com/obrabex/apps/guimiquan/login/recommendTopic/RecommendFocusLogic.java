/*
 * Handles a tap on the follow control for one recommended topic. onFoucs checks the network and
 * the stored login, then either asks for confirmation before unfollowing or sends a follow request
 * at once. Both requests go through CommonDataMaker with a listener that clears isLoading, updates
 * the entity's focus flag on success, notifies the optional BaseFocusCallback and shows a tip.
 * isLoading is set before each request and cleared by every reply, so further taps are ignored
 * while a request is pending.
 */
package com.obrabex.apps.guimiquan.login.recommendTopic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * RecommendFocusLogic
 * 推荐关注实现类
 */
public class RecommendFocusLogic {
	private Activity activity								= null;
	private RecommendTopicEntity entity						= null;
	private BaseFocusCallback callback						= null;
	/**
	 * Set just before a request is sent: in onFoucs for a follow, in the dialog's OK handler for
	 * an unfollow. Each reply handler resets it first, even when the activity is gone.
	 */
	private boolean isLoading								= false;
	/**
	 * auth and pauth are filled from the account by initLoginBusiness and turned into empty
	 * strings when missing.
	 */
	private String auth										= null;				
	private String pauth									= null;
	
	/**
	 * Other classes cannot call this, so outside code must supply the activity, entity and
	 * callback.
	 */
	private RecommendFocusLogic() {
	}

	public RecommendFocusLogic(Activity activity, RecommendTopicEntity entity,
			BaseFocusCallback callback) {
		super();
		this.activity = activity;
		this.entity = entity;
		this.callback = callback;
	}
	
	/**
	 * Returns silently if a request is pending or the precheck fails. For an entity already
	 * followed it only opens the confirmation dialog and leaves isLoading false until the user
	 * confirms.
	 */
	public void onFoucs() {
		if (isLoading) {
			return;
		}
		if (initLoginBusiness(activity)) {
			if (entity.isFocus()) {
				cancelFocusDialog();
			} else {
				isLoading = true;
				showFocus();
			}
		} 
	}
	
	/**
	 * Returns true only when the device is online and the account gives non-empty auth, pauth and
	 * uid. Being offline shows a network tip; a missing login shows nothing. With no account, uid
	 * stays "" and the result is false, even if auth and pauth still hold values from an earlier
	 * call.
	 */
	private boolean initLoginBusiness(Activity activity){
		boolean connected = NetUtil.isConnected(activity);
		
		if (!connected) {
			Tip.show(activity, R.string.network_not_connected);
			return false;
		} else {
			LoginBusiness logBusi = new LoginBusiness(activity);
			boolean isAccessTokenValid = true;
			Account account = logBusi.getAccount();
			String uid = "";
			
			if (account != null) {
				auth = account.getAuth();
				pauth = account.getPauth();
				uid = account.getUid();
			}
			
			// Nulls become empty strings so the equals checks below cannot throw.
			auth = auth == null ? "" : auth;
			pauth = pauth == null ? "" : pauth;
			uid = uid == null ? "" : uid;
			
			if (auth.equals("") || pauth.equals("") || uid.equals("")) {
				isAccessTokenValid = false;
			}
			boolean ret = connected && isAccessTokenValid ? true : false;
			return ret;
		}	
	}
	
	/**
	 * Records an analytics count, shows the loading dialog and sends the follow request for the
	 * entity's id; the listener below handles the reply.
	 */
	private void showFocus() {
		MtaNewCfg.count(activity, "v180_topic_focus");
		GmqLoadingDialog.create(activity);
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object retObj) {
				isLoading = false;
				// If the activity is null or finishing, the reply is dropped after isLoading is
				// cleared, so neither the entity nor the callback is touched.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				Tip.show(activity, "关注成功");
				entity.setFocus(true);
				if (null != callback) {
					callback.onFocusSuccess(entity.getId());
					GmqLoadingDialog.cancel();
				}
			}
			
			@Override
			public void onError(int ret) {
				isLoading = false;
				if(activity == null || activity.isFinishing()){
					return;
				} 
				if(null != callback){
					callback.onFocusFailed(ret);
					GmqLoadingDialog.cancel();
				}
				// Three specific error codes each get their own message. Any other code shows a
				// generic failure tip, after the callback has been told.
				if(ret == 68) {
					Tip.show(activity, "不能关注自己的圈子");
				} else if(ret == 65) {
					Tip.show(activity, "该圈子已被删除");
				} else if(ret == 70) {
					Tip.show(activity, "你已经关注够多的圈子啦，先进去看看吧");
				} else {
					Tip.show(activity, "关注失败");
				}
			}
		

			// The reply body is not parsed; the success handler never reads retObj.
			@Override
			public Object doParse(JSONObject dataRet) throws JSONException {
				return null;
			}

		};
		new CommonDataMaker().showFocus(activity, entity.getId(), listener);
	}
	
	/**
	 * Receives each outcome: the entity's id on success, the error code on failure. Tips are shown
	 * by RecommendFocusLogic, not by the callback.
	 */
	public interface BaseFocusCallback {
		public void onFocusSuccess(String tid);

		public void onFocusFailed(int errId);

		public void onCancelFocusSuccess(String tid);

		public void onCancelFocusFailed(int errId);
	}
	
	/**
	 * Unfollow counterpart of showFocus, without the analytics count. It is reached only from the
	 * confirmation dialog's OK handler, which sets isLoading first.
	 */
	private void cancelFocus() {
		GmqLoadingDialog.create(activity);
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object retObj) {
				isLoading = false;
				if (activity == null || activity.isFinishing()) {
					return;
				}
				Tip.show(activity, "已取消关注");
				entity.setFocus(false);
				if (null != callback) {
					callback.onCancelFocusSuccess(entity.getId());
					GmqLoadingDialog.cancel();
				}
			}
			
			@Override
			public void onError(int ret) {
				isLoading = false;
				if(activity == null || activity.isFinishing()){
					return;
				} 
				if(null != callback){
					callback.onCancelFocusFailed(ret);
					GmqLoadingDialog.cancel();
				}
				Tip.show(activity, "取消关注失败");
			}
		

			@Override
			public Object doParse(JSONObject dataRet) throws JSONException {
				return null;
			}

		};
		new CommonDataMaker().cancelFocus(activity, entity.getId(), listener);
	}
	
	/**
	 * The cancel handler is empty, so declining leaves the entity followed and isLoading false.
	 */
	private void cancelFocusDialog() {
		GmqAlertDialog alertDialog = new GmqAlertDialog(activity, "不再关注该圈子？", 
				"确 定", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				isLoading = true;
				cancelFocus();
				return false;
			}
			
			@Override
			public void onCancel() {
			}
		});
		alertDialog.setCancelble(false);
		alertDialog.show();
	}

}
