/*
 * Sends the group add-time request and parses the reply. It builds the request with
 * NHttpRequestHelper, sends the id plus the account's credentials when someone is logged on, and
 * parses the "data" object into a TopicGroupTalkAddTimeEntity. A null callback is allowed. Unlike
 * the settings model, results are passed on without checking whether the activity is finishing, so
 * the caller does that.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupTalkModel {
    private static String URL_ADD_TIME = "/mobi/v7/group/add_time.json";
    
    public interface Callback {
        void onSuccess(TopicGroupTalkAddTimeEntity entity);
        void onError(int errorNo, String msg);
    }
    
    public static void addTime(Activity activity, String id, final Callback callback) {
        NHttpRequestHelper<TopicGroupTalkAddTimeEntity> helper =
            new NHttpRequestHelper<TopicGroupTalkAddTimeEntity>(activity,
                new NHttpRequestHelper.Callback<TopicGroupTalkAddTimeEntity>() {
                    @Override
                    public void onSuccess(TopicGroupTalkAddTimeEntity entity) {
                        if (callback != null) {
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onError(int errorNo, JSONObject errorData) {
                        if (callback != null) {
                            // The message falls back to "" rather than null, so GmqTip.show in the
                            // caller never gets null from this path.
                            String msg = (errorData != null) ? errorData.optString("msg") : "";
                            callback.onError(errorNo, msg);
                        }
                    }

                    @Override
                    public TopicGroupTalkAddTimeEntity doParse(JSONObject json) throws JSONException {
                        // A missing "data" object or any missing field in it makes doParse throw
                        // JSONException.
                        return TopicGroupTalkAddTimeEntity.parse(json.getJSONObject("data"));
                    }
                });

        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBiz = LoginBusiness.getInstance();
        // When nobody is logged on, the request is still sent, carrying only the id.
        if (loginBiz.isLogon()) {
            params.put("auth", loginBiz.getAccount().getAuth());
            params.put("pauth", loginBiz.getAccount().getPauth());
        }
        params.put("id", id);
        helper.startGetting(URL_ADD_TIME, params);
    }
}
