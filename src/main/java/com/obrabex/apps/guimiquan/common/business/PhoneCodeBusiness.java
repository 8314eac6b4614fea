/*
 * Requests and checks SMS verification codes for several phone flows, and shows a confirm dialog
 * before a code is sent. fetch and validate take the same path: they build a Handler on the
 * calling thread, pick a URL path from the type, post the phone and device id (plus the code for
 * validate) on a background thread, then message the Handler. A message with what 0 carries the
 * parsed JSON and leads to onComplete; what 1 carries an error number in arg1 and leads to
 * onError. The callbacks therefore run on the thread that called fetch or validate, which needs a
 * Looper, such as the main thread.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeBusiness {
    
    private static final String LOG_TAG = "PhoneCodeBusiness";
    
    /**
     * Result hook for fetch and validate; onError gets the server's non-zero ret, or -1 when the
     * request returned null or the reply could not be parsed.
     */
    public interface Callback {
        public void onComplete(JSONObject data);
        public void onError(int errorFlag);
    }
    
    public interface ConfirmCallback {
        public void onComplete();
        public void onCancel();
    }
    
    public static void fetch(final Context context,
            final int type,
            final String phone,
            final Callback callback){
        
        // Created before the thread starts so it binds to the caller's Looper; the worker thread
        // only posts messages to it.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    callback.onComplete((JSONObject) msg.obj);
                    break;
                    
                case 1:
                    callback.onError(msg.arg1);
                    break;

                default:
                    break;
                }
            }
        };
        
        final String fetchUrl = getFetchUrlByType(type);
        new Thread() {
            
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("deviceid", IdUtil.getDeviceUniqueId(context));
                
                // Runs off the caller's thread; a null result is reported as error -1.
                String response = GmqHttpUtil.post(context, fetchUrl, params);
                if (response == null) {
                    SwitchLogger.e(LOG_TAG, "phone fetch code response == null");
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                    return;
                }
                SwitchLogger.d(LOG_TAG, "phone fetch code response =" + response);
                
                try {
                    JSONObject data = new JSONObject(response);
                    // ret 0 means success, and the whole reply object goes to onComplete. A
                    // missing ret throws JSONException and becomes error -1. For example, a reply
                    // with ret 2 calls onError(2).
                    int ret = data.getInt("ret");
                    if(ret == 0){
                        handler.obtainMessage(0, data).sendToTarget();
                    }else{
                        handler.obtainMessage(1, ret, -1).sendToTarget();
                    }
                    
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                }
            };
        }.start();
        
    }
    
    public static void validate(final Context context,
            final int type,
            final String phone,
            final String code,
            final Callback callback){
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    callback.onComplete((JSONObject) msg.obj);
                    break;
                    
                case 1:
                    callback.onError(msg.arg1);
                    break;

                default:
                    break;
                }
            }
            
        };
        
        final String validateUrl = getValidateUrlByType(type);
        new Thread() {
            
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("code", code);
                params.put("deviceid", IdUtil.getDeviceUniqueId(context));
                
                // Same request as fetch plus the entered code; replies are handled exactly as in
                // fetch.
                String response = GmqHttpUtil.post(context, validateUrl, params);
                if (response == null) {
                    SwitchLogger.e(LOG_TAG, "phone validate code response == null");
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                    return;
                }
                SwitchLogger.d(LOG_TAG, "phone validate code response =" + response);
                
                try {
                    JSONObject data = new JSONObject(response);
                    int ret = data.getInt("ret");
                    if(ret == 0){
                        handler.obtainMessage(0, data).sendToTarget();
                    }else{
                        handler.obtainMessage(1, ret, -1).sendToTarget();
                    }
                    
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.obtainMessage(1, -1, -1).sendToTarget();
                }
            };
        }.start();
        
    }
    
    /**
     * Builds the message as the confirm text followed by the phone number, then shows a
     * GmqAlertDialog. OK calls onComplete and returns true to the dialog; cancel calls onCancel.
     */
    public static void showComfirmDialog(Context context,
            String phone,
            final ConfirmCallback callback){
        Resources res = context.getResources();
        String msg = res.getString(R.string.gmq_login_phone_code_confirm_msg) + phone;
        String okButtonText = res.getString(R.string.ok);
        String title = res.getString(R.string.gmq_login_phone_code_confirm_title);
        
        GmqAlertDialog.Callback gmqAlertCallback = new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                callback.onComplete();
                return true;
            }
            
            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
        
        GmqAlertDialog d = new GmqAlertDialog(context,
                msg,
                title,
                okButtonText,
                gmqAlertCallback);
        d.show();
    }
    
    /**
     * Maps the flow type to a validate path: types 1 and 3 have their own paths, and any other
     * value, including 4, falls through to the last one.
     */
    private static String getValidateUrlByType(int type){
        if(1 == type)
            return "/captcha/validate_phone_captcha.json";
        else if (3 == type) {
            return "/mobi/login/quick_login.json";
        }
        
        return "/captcha/validate_fogotpwd_captcha.json";
    }
    
    /**
     * Maps the flow type to a fetch path: types 1, 3 and 4 each have one, and any other value,
     * such as 0 or 2, falls through to the last one.
     */
    private static String getFetchUrlByType(int type){
        if(1 == type)
            return "/mobi/v1/captcha/phone_register.json";
        else if (3 == type) {
            return "/mobi/v1/captcha/quick_login.json";
        } else if (4 == type) {
            return "/captcha/phone_register.json";
        }
        
        return "/captcha/phone_fogotpwd.json";
    }
    
    
    
}
