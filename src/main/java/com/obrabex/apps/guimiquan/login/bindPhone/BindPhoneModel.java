/*
 * Sends the phone-binding request for the signed-in account. bindPhone puts the number, SMS code
 * and password in a map, together with the auth and pauth of the account LoginBusiness holds, and
 * hands it to HttpRequestHelper. The helper's success and error callbacks are forwarded to the
 * caller's BindPhoneCallback.
 */
package com.obrabex.apps.guimiquan.login.bindPhone;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneModel {
    
    private static BindPhoneModel bindPhoneModel;
    
    private final String BIND_MOBILE_URL = "/mobi/v2/user/bind_mobile_account.json";
    
    public interface BindPhoneCallback {
        void onSuccess();
        void onFailed(int status);
    }
    
    private BindPhoneModel() {
        
    }
    
    /**
     * Lazily creates the single shared instance on first call.
     */
    public static BindPhoneModel getInstance() {
        if (null == bindPhoneModel) {
            bindPhoneModel = new BindPhoneModel();
        }
        return bindPhoneModel;
    }
    
    public void bindPhone(Context ctx, String mobileNumber, String code, String passwd, 
            final BindPhoneCallback callback) {
        Map<String, String>map = new HashMap<String, String>();
        map.put("mobileNumber", mobileNumber);
        map.put("code", code);
        map.put("password", passwd);

        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // Both tokens come from whichever account LoginBusiness currently holds, so the binding
        // applies to that session.
        String auth = loginBusiness.getAccount().getAuth();
        String pauth = loginBusiness.getAccount().getPauth();

        map.put("auth", auth);
        map.put("pauth", pauth);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(ctx, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess();
            }
            
            @Override
            public void onError(int error) {
                // The helper's error code is passed through unchanged.
                callback.onFailed(error);
            }
            
            // Returns null, so the response body is not parsed; any success the helper reports
            // counts as bound.
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });
        // startGetting posts: all fields, including the password, go out in the form body.
        httpRequestHelper.startGetting(BIND_MOBILE_URL, map);
    }

}
