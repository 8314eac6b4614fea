/*
 * Fetches and parses the head icons of users who follow a topic. getFocusUserHead sends a GET
 * request with the topic id. It adds the auth and pauth values only when the login business
 * reports a logged-in account, and the caller's callback receives the response. parseFocusHead
 * turns the data array of that response into a list of icon strings.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfoLogic {

    private final static String URL_FOCUS_USER	= "/mobi/v5/topic/focus_users.json";

    private Activity			activity;
    private LoginBusiness		loginBusiness;

    /**
     * Builds its own LoginBusiness on the same activity, so every request checks the current login
     * state when it is sent rather than when this object was built.
     */
    public TopicInfoLogic(Activity activity) {
        this.activity = activity;
        loginBusiness = new LoginBusiness(activity);
    }

    public void getFocusUserHead(String topicId, final HttpRequestHelper.Callback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity,
            callback);
        Map<String, String> params = new HashMap<String, String>();

        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("id", topicId);
        httpRequestHelper.startGetting(URL_FOCUS_USER, params);
    }

    public List<String> parseFocusHead(JSONObject json) throws JSONException {
        List<String> list = new ArrayList<String>();
        // Throws JSONException if data is missing or any element lacks icon. An empty array gives
        // an empty list, and the list keeps the array's order.
        JSONArray array = json.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String focusHead = item.getString("icon");
            list.add(focusHead);
        }
        return list;
    }
}
