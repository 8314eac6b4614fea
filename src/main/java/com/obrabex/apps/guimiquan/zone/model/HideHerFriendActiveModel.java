/*
 * Sends one request that sets a per-user state flag on the server for uid, encoded as 1 or 0, and
 * reports only success or failure to the caller. The response body is ignored, and no tip is shown
 * on error.
 */
package com.obrabex.apps.guimiquan.zone.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HideHerFriendActiveModel {
    public static interface OnRequestCallback {
        public void onSucc();

        public void onFail();
    }

    /**
     * callback must be non-null, since both outcomes call it without a check.
     */
    public static void request(Context context, final String uid, boolean newState, final OnRequestCallback callback) {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        requestMap.put("uid", uid);
        requestMap.put("state", String.valueOf(newState ? 1 : 0));
        
        String url = "/mobi/v6/user/set_prevent_feeds.json";
        NHttpRequestHelper<Object> requestHelper = new NHttpRequestHelper<>(context, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSucc();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }

            @Override
            public void onError(int netCode, JSONObject jsonObject) {
                // The network code is dropped; the caller only learns that the request failed.
                callback.onFail();
            }
        });
        
        requestHelper.startGetting(url, requestMap);
    }

}
