/*
 * Requests permission to use a sticker label: it sends a GET carrying the logged-in account's auth
 * and pauth tokens plus the label id, and forwards the outcome to a Callback. Results are dropped
 * when the activity is null or finishing, so callers are not called back into a closing screen.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：请求标签使用权限
 */
public class PhotoLabelAddModel {

    public static void requestLabelPermission(final Activity activity, String id, final Callback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(activity,
                new HttpRequestHelper.Callback() {

                    @Override
                    public void onSuccess(Object object) {

                        // Success carries no data because doParse returns null; only the fact of
                        // success reaches the caller.
                        if(activity != null && !activity.isFinishing()){
                            callback.succ();
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        if(activity != null && !activity.isFinishing()){
                            callback.fail(errCode);
                        }
                    }

                    @Override
                    public Object doParse(JSONObject response) throws JSONException {
                        return null;
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        // Credentials are read from LoginBusiness at request time rather than passed in by the
        // caller.
        LoginBusiness business = new LoginBusiness(activity);
        Account account = business.getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("id", id);
        requestHelper.startGetting("/mobi/v6/user/sticker_add.json", params);
    }

    public interface Callback {

        public void succ();

        public void fail(int errCode);
    }

}
