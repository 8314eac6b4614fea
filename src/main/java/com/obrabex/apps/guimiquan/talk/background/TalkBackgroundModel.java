/*
 * Talks to the server for the background screen. getData fetches the list and parses each data
 * element into an entity. clickBgReport sends a notice that a background was chosen and ignores
 * the response. Both send the logged-in account's auth and pauth as GET parameters through
 * NHttpRequestHelper. In getData the caller's callbacks run only while the activity is alive; a
 * finishing activity gets neither one.
 */
package com.obrabex.apps.guimiquan.talk.background;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkBackgroundModel {
    private LoginBusiness loginBusiness;
    private Activity activity;

    public TalkBackgroundModel(Activity activity) {
        this.activity = activity;
        loginBusiness = LoginBusiness.getInstance();
    }

    interface Callback {
        void onSuccess(List<TalkBackgroundListItemEntity> list);

        void onError();
    }

    /**
     * Every callback is empty and parsing yields null, so nothing from this response reaches the
     * caller.
     */
    void clickBgReport(String id) {
        NHttpRequestHelper helper = new NHttpRequestHelper<Object>(activity,
                new NHttpRequestHelper.Callback<Object>() {
                    @Override
                    public void onSuccess(Object obj) {

                    }

                    @Override
                    public void onError(int errorCode, JSONObject response) {

                    }

                    @Override
                    public Object doParse(JSONObject response) throws JSONException {
                        return null;
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("id", id);
        helper.startGetting("/mobi/v6/background/set_chat_times.json", params);
    }

    void getData(final Callback callback) {
        NHttpRequestHelper helper = new NHttpRequestHelper<List<TalkBackgroundListItemEntity>>(activity,
                new NHttpRequestHelper.Callback<List<TalkBackgroundListItemEntity>>() {
                    @Override
                    public void onSuccess(List<TalkBackgroundListItemEntity> list) {
                        // This guard keeps the list screen from being updated after it has begun
                        // to finish.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onError(int errorCode, JSONObject response) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        callback.onError();
                    }

                    @Override
                    public List<TalkBackgroundListItemEntity> doParse(JSONObject response) throws JSONException {
                        return parseBackgroundList(response);
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        helper.startGetting("/mobi/v6/background/chat_list.json", params);
    }

    private List<TalkBackgroundListItemEntity> parseBackgroundList(JSONObject response) throws JSONException {
        List<TalkBackgroundListItemEntity> list = new ArrayList<TalkBackgroundListItemEntity>();
        // getJSONArray throws JSONException when data is absent or not an array, so the whole
        // parse fails rather than giving a partial list.
        JSONArray arr = response.getJSONArray("data");
        for (int i = 0; i < arr.length(); i++) {
            // getJSONObject throws when an element is not an object, which again fails the whole
            // list.
            JSONObject object = arr.getJSONObject(i);
            list.add(parseBackgroundItem(object));
        }
        return list;
    }

    private TalkBackgroundListItemEntity parseBackgroundItem(JSONObject object) throws JSONException {
        // Entity order follows the array order, and the grid keeps that order after the default
        // entry.
        String id = JsonUtil.getString(object, "id");
        String preImg = JsonUtil.getString(object, "prePicUrl");
        String img = JsonUtil.getString(object, "picUrl");

        return new TalkBackgroundListItemEntity(id, preImg, img);
    }

}
