/*
 * Asks the server to grant the current user a sticker. It sends a GET with the account's auth and
 * pauth tokens plus the sticker id. It reports back through Callback only while the calling
 * activity is still alive. The response body is not parsed, so success carries no data.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.common;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStickerObtainment {

    /**
     * succ means the server granted the sticker. fail passes the server's error code, e.g. 183 for
     * a removed sticker as handled by the dialog.
     */
    public interface Callback {
        void succ();
        void fail(int statusCode);
    }

    // 请求贴纸权限
    public static void requestStickerPermission(final Activity activity, String stickerId,
            final Callback callback) {
        HttpRequestHelper httpHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object data) {
                // Dropping the result for a finishing activity keeps callers from updating UI or
                // showing tips on a closed screen.
                if (null == activity || activity.isFinishing()) {
                    return;
                } 
                callback.succ();
            }

            @Override
            public Object doParse(JSONObject data) throws JSONException {
                // do nothing
                return null;
            }

            @Override
            public void onError(int errCode) {
                if (null == activity || activity.isFinishing()) {
                    return;
                } 
                callback.fail(errCode);
            }
        });
        String url = "/mobi/v6/user/sticker_add.json";
        Map<String, String> map = new HashMap<String, String>();
        Account account = LoginBusiness.getInstance().getAccount();
        // Both tokens identify the logged-in account to the server; the id names the sticker to
        // grant.
        map.put("auth", account.getAuth());
        map.put("pauth", account.getPauth());
        map.put("id", stickerId);
        httpHelper.startGetting(url, map);
    }

}
