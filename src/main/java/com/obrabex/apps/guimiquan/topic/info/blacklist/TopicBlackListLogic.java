/*
 * Builds the request for a topic's blacklist page and turns its JSON reply into entities.
 * getTopicBlackListData sends a GET to the blacklist endpoint with the topic id, the paging track
 * and, when logged in, the account's auth tokens, and hands the response to the caller's callback.
 * parseTopicBlackList is the separate step that maps the reply's data array to
 * TopicBlackListEntity objects.
 */
package com.obrabex.apps.guimiquan.topic.info.blacklist;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBlackListLogic {

    private TopicBlackListActivity mTopicBlackListActivity;
    private LoginBusiness mLoginBusiness;

    public TopicBlackListLogic(TopicBlackListActivity topicBlackListActivity) {
        super();
        mTopicBlackListActivity = topicBlackListActivity;
        mLoginBusiness = LoginBusiness.getInstance();
    }

    public void getTopicBlackListData(String topicId, String track, NHttpRequestHelper.Callback<List<TopicBlackListEntity>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Auth and pauth are sent only for a logged-in account; a guest request carries just id
        // and track.
        if (mLoginBusiness.isLogon()) {
            params.put("auth", mLoginBusiness.getAccount().getAuth());
            params.put("pauth", mLoginBusiness.getAccount().getPauth());
        }

        params.put("id", topicId);
        params.put("track", track);
        NHttpRequestHelper<List<TopicBlackListEntity>> httpRequestHelper = new NHttpRequestHelper<>(mTopicBlackListActivity, callback);
        httpRequestHelper.startGetting("/mobi/v6/topic/blacklist_list.json", params);
    }

    public List<TopicBlackListEntity> parseTopicBlackList(JSONObject jObj) throws JSONException {
        List<TopicBlackListEntity> topicBlackListEntityList = new ArrayList<TopicBlackListEntity>();

        // getJSONArray throws JSONException when data is absent or not an array, so a malformed
        // reply fails the whole parse instead of yielding an empty list.
        JSONArray jArr = jObj.getJSONArray("data");

        String userId;
        String userName;
        String userIcon;
        TopicBlackListEntity topicBlackListEntity;

        for (int i = 0, size = jArr.length(); i < size; i++) {
            JSONObject dataObj = jArr.getJSONObject(i);
            // optString returns an empty string for a missing field, so an entry without userid,
            // username or usericon still produces an entity.
            userId = dataObj.optString("userid");
            userName = dataObj.optString("username");
            userIcon = dataObj.optString("usericon");
            topicBlackListEntity = new TopicBlackListEntity(userId, userName, userIcon);
            topicBlackListEntityList.add(topicBlackListEntity);
        }

        return topicBlackListEntityList;
    }
}
