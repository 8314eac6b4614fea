/*
 * Holds the network calls that set a phone account's password: resetting it with a recovery code,
 * or setting it during registration. Both methods check connectivity first and report through
 * SetPasswdCallback; when offline they call onNetFail and send nothing. The reset goes through
 * HttpRequestHelper to a relative path. Registration builds a full URL from ServerCfg.HOST and
 * hands it, with the user agent, to LoginBusiness. One lazily created instance is shared through
 * getInstance.
 */
package com.obrabex.apps.guimiquan.login.phonePasswd;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.login.phoneRegister.RegisterUserInfo;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePasswdModel {
    
    
    private static PhonePasswdModel passwdModel = null;
    
    /**
     * synchronized so that two threads calling it first at the same time cannot create two
     * instances.
     */
    public synchronized static PhonePasswdModel getInstance(){
        if(passwdModel == null){
            passwdModel = new PhonePasswdModel();
        }
        
        return passwdModel;
    }
    
    private final String RESET_PASSWD_URL       = "/mobi/v1/account/phone_setpwd.json";
    
    private final String PHONE_REGISTER_URL     = "/mobi/v4/account/phone_register.json";
    private PhonePasswdModel(){
        
    }
    
    /**
     * Sends phone, code, password and device id, plus the standard parameters GmqUtil adds, and
     * passes the server's JSON straight back. A null callback is allowed; the result is then
     * dropped.
     */
    public void resetPasswd(Activity activity, String phone, String code
            , String passwd, final SetPasswdCallback callback){
        if(!NetUtil.isConnected(activity)){
            
            if(callback != null){
                callback.onNetFail();
            }
            
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        String deviceid = IdUtil.getDeviceUniqueId(activity);
        
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", passwd);
        params.put("deviceid", deviceid);
        // The returned map replaces params, so the request uses whatever appendStandardParam hands
        // back.
        params = GmqUtil.appendStandardParam(activity, params);
        
        HttpRequestHelper httpHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject)data;
                if(callback != null){
                    callback.onSuccess(response);
                }
            }
            
            @Override
            public void onError(int ret) {
                
                if(callback != null){
                    callback.onFail(ret);
                }
            }
            
            // Returning the JSON unchanged means onSuccess receives the whole response for the
            // caller to read.
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return json;
            }
        });
        
        // Sent as a GET through startGetting, with every field, the password included, in params.
        httpHelper.startGetting(RESET_PASSWD_URL, params);
    }
    
    /**
     * Registration variant. The avatar is added only when non-empty, while the other fields are
     * put even if null.
     */
    public void setRegisterPasswd(Activity activity, RegisterUserInfo registerUserInfo,
            final SetPasswdCallback callback){
        if(!NetUtil.isConnected(activity)){
            if(callback != null){
                callback.onNetFail();
            }
            
            return;
        }
        
        Map params = new HashMap<String, Object>();
        
        
        params.put("phone", registerUserInfo.getPhone());
        params.put("code",registerUserInfo.getCode());
        params.put("password",registerUserInfo.getPasswd());
        params.put("nickname",registerUserInfo.getNickName());
        params.put("deviceid",IdUtil.getDeviceUniqueId(activity));
        params.put("labels", registerUserInfo.getLabel());
        String avatar = registerUserInfo.getAvatar();
        if(!TextUtils.isEmpty(avatar)){
            params.put("avatar", avatar);
        }
        
        // Unlike resetPasswd, this builds the full URL here and passes the user agent itself
        // instead of adding GmqUtil's standard parameters.
        String url = ServerCfg.HOST + PHONE_REGISTER_URL;
        String ua = GmqUtil.getUserAgent(activity);
        LoginBusiness.getInstance().registerWithObrabex(url, params, ua , new LoginBusiness.ObrabexCallback() {
            @Override
            public void onSucc(JSONObject response) {
                if(callback != null){
                    callback.onSuccess(response);
                }
            }
            
            @Override
            public void onError(int ret) {
                if(callback != null){
                    callback.onFail(ret);
                }
            }
        });
    }
    
    /**
     * In this class onNetFail comes only from the local connectivity check; server failures arrive
     * in onFail with the return code.
     */
    public  static interface SetPasswdCallback{
        public void onSuccess(JSONObject response);
        
        public void onFail(int ret);
        
        public void onNetFail();
    }
}
