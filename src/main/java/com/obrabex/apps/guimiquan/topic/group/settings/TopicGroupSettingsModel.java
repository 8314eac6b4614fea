/*
 * Sends the two membership actions from the group settings screen to the server: leaving a group
 * and removing one member from it. Each call builds its own NHttpRequestHelper and sends a GET to
 * a fixed path. The parameters are the current account's auth and pauth plus the ids. Responses
 * are not parsed. Each result goes to the matching callback only while the activity is still alive
 * and not finishing. The account is read without a logon check, so a logged-in account is
 * expected.
 */
package com.obrabex.apps.guimiquan.topic.group.settings;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupSettingsModel {
    
    static void quitTopicGroup(final Activity activity, String groupId, final QuitTopicGroupCallback callback) {
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<>(activity, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object data) {
                // Drops the result once the screen is gone or closing, so callbacks never update a
                // dead UI.
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                
                callback.onSuccess();
            }

            @Override
            public void onError(int errorNo, JSONObject errorData) {
                
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                
                // The message is null when the server sent no error data, and optString gives ""
                // when the data has no "msg" key.
                String msg = (null != errorData) ? errorData.optString("msg") : null;
                callback.onError(errorNo, msg);
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                // The response body is ignored, so onSuccess always receives null and callers
                // learn only that the call succeeded.
                return null;
            }
        });
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        params.put("groupId", groupId);
        helper.startGetting("/mobi/v7/group/group_quit.json", params);
    }
    
    /**
     * Same flow as quitTopicGroup, with an extra userId parameter naming the member to remove.
     */
    static void kickMemberOut(final Activity activity, String groupId, String userId, final KickMemberOutCallback callback) {
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<>(activity, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object data) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                
                callback.onSuccess();
            }

            @Override
            public void onError(int errorNo, JSONObject errorData) {
                
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                
                String msg = (null != errorData) ? errorData.optString("msg") : null;
                callback.onError(errorNo, msg);
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        });
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        params.put("groupId", groupId);
        params.put("userId", userId);
        helper.startGetting("/mobi/v7/group/group_kick.json", params);
    }
    
    /**
     * Callbacks run on the request helper's result thread, and only while the activity is still
     * open.
     */
    interface QuitTopicGroupCallback {
        public void onSuccess();
        public void onError(int errorNo, String msg);
    }
    
    interface KickMemberOutCallback {
        public void onSuccess();
        public void onError(int errorNo, String msg);
    }
}
