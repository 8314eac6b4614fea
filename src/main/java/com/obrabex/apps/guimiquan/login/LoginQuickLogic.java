/*
 * Performs quick login by validating a phone number and SMS code, then storing the returned
 * account. loginQuick calls PhoneCodeBusiness.validate with type 3. On success, loginComplete
 * reads the credentials, saves the account, runs the logon hook, stores the label flag, binds
 * device info and opens the individual screen, and only after that does the caller's onSuccess
 * run. A JSON error while reading the reply reaches the caller as onError with status 1.
 */
package com.obrabex.apps.guimiquan.login;

import android.app.Activity;

import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginQuickLogic {

	private static LoginQuickLogic quickModel = null;
	
	private LoginQuickLogic(){
		
	}
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static LoginQuickLogic getInstance(){
		if(quickModel == null){
			quickModel = new LoginQuickLogic();
		}
		return quickModel;
	}
	
	/**
	 * callback may be null; each result path checks it before calling.
	 */
	public void loginQuick(final Activity activity, String phoneNumberLogin, String code, final LoginQuickCallback callback){
		PhoneCodeBusiness.validate(activity, 3, phoneNumberLogin, code, new PhoneCodeBusiness.Callback() {
			@Override
			public void onError(int status_code) {
				if(callback != null){
					callback.onError(status_code);
				}
			}
			
			@Override
			public void onComplete(JSONObject jsonObj) {
			    try {
				    loginComplete(activity, jsonObj);
			    } catch (JSONException e1) {
				    e1.printStackTrace();
				    if(callback != null){
				    	callback.onError(1);
                  }
				    return;
			    }
			    if(callback != null){
	            	callback.onSuccess(jsonObj);
			    }			
			}
		});
	}
	

	/**
	 * If any of the four reads throws, nothing after it runs, so no account is saved and no screen
	 * is opened.
	 */
	private void loginComplete(final Activity activity, JSONObject jsonObj)
			throws JSONException {
		String userid = JsonParamAnalyze.getString(jsonObj, "userid");
        String auth = JsonParamAnalyze.getString(jsonObj, "auth");
        String pauth = JsonParamAnalyze.getString(jsonObj, "pauth");
        boolean isLabel = JsonParamAnalyze.getBoolean(jsonObj, "isLabelExists");
            
        AccountKeeper.saveAccount(activity, new Account(userid, auth,
                    pauth, 1));
          
        AccountHook.onLogon(activity);
        SharedPerferencesUtils.initPerferencesUtils(activity).setUserLabelTag(isLabel);
        ReportDeviceInfo.initDeviceInfo().bindDeviceInfo(activity, null);
        ActivityJump.startIndividualActivity(activity, isLabel);
	}
	
    public interface LoginQuickCallback {
        void onSuccess(JSONObject jsonObj);
    	void onError(int status_code);
    }
    
}
