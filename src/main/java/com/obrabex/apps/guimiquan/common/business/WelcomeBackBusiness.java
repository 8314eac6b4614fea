/*
 * Sends a one-time welcome-back request for each logged-in user id and records in private shared
 * preferences that it was sent. welcomeBack checks a per-user flag and, only when it is unset,
 * calls the server with the current account's auth and pauth. The flag is written only when that
 * request succeeds.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeBackBusiness {
    
    private static WelcomeBackBusiness _instance;
    
    /**
     * Created on the first call and reused afterwards.
     */
    public static WelcomeBackBusiness instance() {
        if (_instance == null) {
            _instance = new WelcomeBackBusiness();
        }
        return _instance;
    }
    
    private WelcomeBackBusiness() {
        
    }
    
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("common.business.WelcomeBackBusiness", Context.MODE_PRIVATE);
    }
    
    /**
     * The key joins a fixed prefix with the user id, so each user has a separate flag; an absent
     * key reads as not sent.
     */
    private boolean isSent(Context context, String logonUid) {
        String key = "welcome_back_msg_sent_" + logonUid;
        return getPrefs(context).getBoolean(key, false);
    }
    
    private void sendMsg(final Context context, final String logonUid) {
        // Credentials come from LoginBusiness's current account; logonUid is used only for the
        // preference key.
        Account account = LoginBusiness.getInstance().getAccount();
        Map<String, String> param = new HashMap<String, String>();
        param.put("auth", account.getAuth());
        param.put("pauth", account.getPauth());
        
        HttpRequestHelper helper = new HttpRequestHelper(context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object obj) {
                String key = "welcome_back_msg_sent_" + logonUid;
                // commit writes synchronously; from then on welcomeBack returns early for this
                // user.
                getPrefs(context).edit().putBoolean(key, true).commit();
            }
            
            @Override
            public Object doParse(JSONObject data) throws JSONException {
                return null;
            }
            
            // Errors are ignored and the flag stays unset, so the next welcomeBack call for this
            // user sends the request again.
            @Override
            public void onError(int errorNo) {
            }
            
        });
        helper.startGetting("/mobi/v1/user/welcome_back.json", param);
    }
    
    public void welcomeBack(Context context, String logonUid) {
        if (isSent(context, logonUid)) {
            return;
        }
        
        sendMsg(context, logonUid);
    }
    
}
