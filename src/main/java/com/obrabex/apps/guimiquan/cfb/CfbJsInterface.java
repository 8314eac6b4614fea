/*
 * Handles calls from the page, which sees this object as CFBH5Thirdparty, and answers each one
 * later by calling CFBH5ThirdpartyJS.callback. Each reply carries the caller's callback id and a
 * JSON envelope of responseCode, responseMsg and data. Every exposed method moves its work to the
 * UI thread, because bridge calls arrive on a WebView background thread and the WebView has to be
 * driven from the UI thread. The methods cover root detection, login state, fetching signed user
 * data over HTTP, and leaving the page. A login request keeps its callback id until the activity's
 * onResume calls loginSucc or loginFail.
 */
package com.obrabex.apps.guimiquan.cfb;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.util.IdUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CfbJsInterface {
    
    private CfbActivity _activity;
    private WebView _webView;
    /**
     * Callback id of the pending login request; null or empty means none is pending. A newer
     * callUserLogin overwrites an older id, and the older one then gets no reply.
     */
    private String _loginCallbackId;
    
    public CfbJsInterface(CfbActivity activity, WebView webView) {
        _activity = activity;
        _webView = webView;
    }
    
    @JavascriptInterface
    public void checkSecurity(final String callbackid) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject dataJO = new JSONObject();
                try {
                    // Both outcomes return isSafe in data. A rooted device gets failure code
                    // 400101 instead of the success envelope.
                    if (isRooted()) {
                        dataJO.put("isSafe", false);
                        resultFail("CFBH5Thirdparty|400101", dataJO, callbackid);
                    } else {
                        dataJO.put("isSafe", true);
                        resultSucc(dataJO, callbackid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }                
            }
            
        });
    }
    
    @JavascriptInterface
    public void checkUserLoginValid(final String callbackid) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject dataJO = new JSONObject();
                AccountSystem as = AccountSystem.instance(_activity.getApplicationContext());
                // Login state comes from AccountSystem here, and isTimeout is the inverse of
                // isLogon. Only the logged-out case returns a failure code.
                if (as.isLogon()) {
                    try {
                        dataJO.put("isTimeout", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultSucc(dataJO, callbackid);
                } else {
                    try {
                        dataJO.put("isTimeout", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultFail("CFBH5Thirdparty|user.invalid", dataJO, callbackid);
                }
                
            }
            
        });
    }
    
    @JavascriptInterface
    public void getUserInfo(final String callbackid) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                Account account = LoginBusiness.getInstance().getAccount();
                // account is dereferenced without a check, so a logged-in account must be present
                // when this runs.
                params.put("auth", account.getAuth());
                params.put("pauth", account.getPauth());
                // doParse maps the response's data object into a CfbEntity, and onSuccess
                // repackages it for the page. The request error path and a JSON failure while
                // building the reply both answer with 400000 and an empty data object.
                NHttpRequestHelper.Callback<CfbEntity> callback = 
                        new NHttpRequestHelper.Callback<CfbEntity>() {

                    @Override
                    public void onSuccess(CfbEntity entity) {
                        JSONObject resultJO = new JSONObject();
                        JSONObject userInfo = new JSONObject();
                        try {
                            // The names change on the way out: signData becomes rsaValue and
                            // encryptData becomes encValue, while sysId keeps its name. The device
                            // id comes from the local device, not from the server.
                            userInfo.put("rsaValue", entity.getSignedData());
                            userInfo.put("encValue", entity.getEncryptData());
                            userInfo.put("sysId", entity.getSystemId());
                            String deviceId = IdUtil.getDeviceUniqueId(_activity.getApplicationContext());
                            userInfo.put("deviceId", deviceId);
                            
                            resultJO.put("userInfo", userInfo);
                            resultSucc(resultJO, callbackid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultFail("CFBH5Thirdparty|400000", new JSONObject(), callbackid);
                        }
                    }

                    @Override
                    public void onError(int errCode, JSONObject dataJO) {
                        resultFail("CFBH5Thirdparty|400000", new JSONObject(), callbackid);
                    }

                    @Override
                    public CfbEntity doParse(JSONObject json) throws JSONException {
                        JSONObject dataJO = json.getJSONObject("data");
                        CfbEntity entity = new CfbEntity(dataJO.getString("sysId"), 
                                dataJO.getString("signData"), dataJO.getString("encryptData"));
                        return entity;
                    }
                    
                };
                
                String url = "/caifubao/get_caifubao_config.json";
                NHttpRequestHelper<CfbEntity> nRequestHelper = 
                        new NHttpRequestHelper<CfbEntity>(_activity, callback);
                nRequestHelper.startGetting(url, params);
            }
            
        });
    }
    
    @JavascriptInterface
    public void callUserLogin(String jsonStr, final String callbackid) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The activity may close between the JavaScript call and this runnable, so the
                // login screen is not opened for a page that is going away.
                if (_activity.isFinished() || _activity.isFinishing()) {
                    return;
                }
                // The id is stored before the login screen opens, so the activity's next onResume
                // can answer it.
                _loginCallbackId = callbackid;
                _activity.goLogin();
            }
            
        });
    }
    
    @JavascriptInterface
    public void back(String jsonStr, String callbackid) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (_activity.isFinished() || _activity.isFinishing()) {
                    return;
                }
                // No callback is sent here; the page is closed instead.
                _activity.finish();
            }
        });
    }
    
    
    
    /**
     * For example, id "cb1" with data {"isSafe":true} produces CFBH5ThirdpartyJS.callback("cb1",
     * {...}), where the object holds responseCode CFBH5Thirdparty|000000, the success message and
     * that data.
     */
    private void resultSucc(JSONObject dataJO, String callbackid) {
        JSONObject resultJO = new JSONObject();
        try {
            resultJO.put("responseCode", "CFBH5Thirdparty|000000");
            resultJO.put("responseMsg", "成功");
            resultJO.put("data", dataJO);
        }catch(JSONException e) {
            e.printStackTrace();
        }
        
        callJsFunction(_webView, callbackid, resultJO.toString());
    }
    
    /**
     * Same envelope as resultSucc, but with a code chosen by the caller and the failure message.
     */
    private void resultFail(String errCode, JSONObject dataJO, String callbackid) {
        JSONObject resultJO = new JSONObject();
        try {
            resultJO.put("responseCode", errCode);
            resultJO.put("responseMsg", "失败");
            resultJO.put("data", dataJO);
        }catch(JSONException e) {
            e.printStackTrace();
        }
        callJsFunction(_webView, callbackid, resultJO.toString());
    }
    
    /**
     * Answers the pending login request once and then clears it, so later onResume calls send
     * nothing more. It returns immediately when no request is pending.
     */
    void loginSucc() {
        if (TextUtils.isEmpty(_loginCallbackId)) {
            return;
        }
        resultSucc(new JSONObject(), _loginCallbackId);
        _loginCallbackId = null;
    }
    
    /**
     * Same one-shot rule as loginSucc, replying with failure code 500003.
     */
    void loginFail() {
        if (TextUtils.isEmpty(_loginCallbackId)) {
            return;
        }
        resultFail("CFBH5Thirdparty|500003", new JSONObject(), _loginCallbackId);
        _loginCallbackId = null;
    }
    
    private void callJsFunction(WebView view, String callbackid,
                String jsonResult) {
        // The JSON result is inserted as a JavaScript object literal, while the callback id is
        // quoted as a string literal.
        String url = "javascript:CFBH5ThirdpartyJS.callback(" + toJsStringLiteral(callbackid) + "," + jsonResult + ")";
        view.loadUrl(url);
    }
    
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
    
    /**
     * Checks run in order and stop at the first hit: build tags containing test-keys, then the
     * listed su paths, then the which su commands. Errors during the file checks are ignored, and
     * the method falls through to the command checks.
     */
    public static boolean isRooted() {
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        
        try {
                String[] paths = { "/system/app/Superuser.apk", "/sbin/su",
                                "/system/bin/su", "/system/xbin/su",
                                "/data/local/xbin/su", "/data/local/bin/su",
                                "/system/sd/xbin/su", "/system/bin/failsafe/su",
                                "/data/local/su", "/su/bin/su"};
                for (String path : paths) {
                        if (new File(path).exists()) return true;
                }
        } catch (Exception e) {
                // Ignore
        }
        
        // Each command runs as its own process. A non-empty first output line counts as found, and
        // any launch or read failure counts as not found.
        if(canExecuteCommand("/system/xbin/which su") ||canExecuteCommand("/system/bin/which su") 
        		|| canExecuteCommand("which su") 
        		||canExecuteCommand("busybox which su"))
        	return true;
        
        return false;
}

/**
 * Only the first output line is read. The process is destroyed in finally whether reading
 * succeeded or threw.
 */
private static boolean canExecuteCommand(String command) {
        Process process = null;
        try {
                process = Runtime.getRuntime().exec(command);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                                process.getInputStream()));
                String line = in.readLine();
                if (line != null) return true;
                else return false;
        } catch (Exception e) {
                return false;
        } finally {
                if (process != null)
                        process.destroy();
        }
}
    
}
