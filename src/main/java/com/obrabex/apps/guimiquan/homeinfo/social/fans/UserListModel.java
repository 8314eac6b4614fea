/*
 * Loads one page of a user list from a given URL for a given user, using a ResponseHolder as a
 * paging cursor shared across calls. load sends userId, the holder's track and, for a logged-in
 * account, its auth tokens. The response parser writes the new track and hasMore back into that
 * same holder, then parses the "data" array into SocialPersonData. Callers must pass the same
 * holder on each load so that the next request carries the track returned by the last one.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.fans;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.homeinfo.social.SocialPersonData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListModel {
    
    /**
     * Paging state. track starts as null, so the first request puts a null track into the params.
     */
    public static class ResponseHolder {
        public boolean hasMore;
        String track;
    }
    
    public interface LoadFansCallback {

        void onFail();

        void onSucc(List<SocialPersonData> friendList, ResponseHolder holder);
    }

    private String url = "";
    private String userId;
    
    public UserListModel(String url, String userId) {
        this.url = url;
        this.userId = userId;
    }
    
    public void load(Context context, final ResponseHolder responseHolder, final LoadFansCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", this.userId);
        params.put("track", responseHolder.track);
        // auth and pauth are added only when an account is logged in; otherwise the request is
        // sent without them.
        if (LoginBusiness.getInstance().isLogon()) {
            params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
            params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        }
        
        NHttpRequestHelper<List<SocialPersonData>> httpRequestHelper = new NHttpRequestHelper<List<SocialPersonData>>(context, new NHttpRequestHelper.Callback<List<SocialPersonData>>() {

            @Override
            public void onSuccess(List<SocialPersonData> object) {
                callback.onSucc(object, responseHolder);
            }

            @Override
            public void onError(int errno, JSONObject data) {
                callback.onFail();
            }

            @Override
            public List<SocialPersonData> doParse(JSONObject jsonObject)
                    throws JSONException {
                // optString gives "" and optInt gives 0 when a key is missing, so a response
                // without hasMore reads as having no more pages.
                responseHolder.track = jsonObject.optString("track");
                responseHolder.hasMore = jsonObject.optInt("hasMore") != 0;
                return SocialPersonData.parseSocialPersonList(jsonObject.getJSONArray("data"));
            }
            
        });
        httpRequestHelper.startGetting(url, params);
    }
}
