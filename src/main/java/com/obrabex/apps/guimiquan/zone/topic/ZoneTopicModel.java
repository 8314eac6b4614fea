/*
 * Loads a user's created and followed topics from one endpoint in two modes that share parsing.
 * refresh replaces the contents of the ZoneTopicEntity given at construction. getMoreData appends
 * the next page to it and sends the track token from the last parse. parseZoneTopic stores track
 * and hasMore in fields as a side effect, so both modes share paging state, and each callback gets
 * the hasMore that parseZoneTopic last wrote. Each mode reports through its own RequestCallback,
 * and either callback may be null.
 */
package com.obrabex.apps.guimiquan.zone.topic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneTopicModel {
    private Activity activity;
    private ZoneTopicEntity zoneTopicEntity;
    private String userId;
    /**
     * Paging token written by every parse and sent only by getMoreData.
     */
    private String track = "";
    /**
     * Starts true and is overwritten by every parse.
     */
    private boolean hasMore = true;
    
    private RequestCallback refreshCallback;
    private RequestCallback getMoreDataCallback;
    
    public ZoneTopicModel(Activity activity, ZoneTopicEntity zoneTopicEntity, String userId, RequestCallback refreshCallback, RequestCallback getMoreDataCallback) {
        this.activity = activity;
        this.zoneTopicEntity = zoneTopicEntity;
        this.userId = userId;
        this.refreshCallback = refreshCallback;
        this.getMoreDataCallback = getMoreDataCallback;
    }
    
    /**
     * Sends only the uid, with no track parameter, unlike getMoreData.
     */
    public void refresh() {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("uid", userId);
        
        String url = "/mobi/v7/topic/create_adopt_focus_list.json";
        NHttpRequestHelper<ZoneTopicEntity> requestHelper = new NHttpRequestHelper<ZoneTopicEntity>(activity, new NHttpRequestHelper.Callback<ZoneTopicEntity>() {

            @Override
            public void onSuccess(ZoneTopicEntity zoneTopicEntity) {
                // Clears and refills the lists in place instead of replacing the object, so every
                // holder of this entity sees the new lists.
                ZoneTopicModel.this.zoneTopicEntity.createdTopicList.clear();
                ZoneTopicModel.this.zoneTopicEntity.focusTopicList.clear();
                ZoneTopicModel.this.zoneTopicEntity.createdTopicList.addAll(zoneTopicEntity.createdTopicList);
                ZoneTopicModel.this.zoneTopicEntity.focusTopicList.addAll(zoneTopicEntity.focusTopicList);
                if (refreshCallback != null) {
                    // The callback receives the parsed page, not the shared entity.
                    refreshCallback.onSucc(zoneTopicEntity, hasMore);
                }
            }

            @Override
            public ZoneTopicEntity doParse(JSONObject jsonObject) throws JSONException {
                return parseZoneTopic(jsonObject);
            }

            @Override
            public void onError(int netCode, JSONObject jsonObject) {
                if (refreshCallback != null) {
                    refreshCallback.onError(netCode);
                }
            }
        });
        
        requestHelper.startGetting(url, requestMap);
    }
    
    public void getMoreData() {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("uid", userId);
        // Carries the token from the most recent parse, including one made by refresh.
        requestMap.put("track", this.track);
        
        String url = "/mobi/v7/topic/create_adopt_focus_list.json";
        NHttpRequestHelper<ZoneTopicEntity> requestHelper = new NHttpRequestHelper<ZoneTopicEntity>(activity, new NHttpRequestHelper.Callback<ZoneTopicEntity>() {

            @Override
            public void onSuccess(ZoneTopicEntity zoneTopicEntity) {
                // Appends the page after the existing rows of each list.
                ZoneTopicModel.this.zoneTopicEntity.createdTopicList.addAll(zoneTopicEntity.createdTopicList);
                ZoneTopicModel.this.zoneTopicEntity.focusTopicList.addAll(zoneTopicEntity.focusTopicList);
                if (getMoreDataCallback != null) {
                    getMoreDataCallback.onSucc(zoneTopicEntity, hasMore);
                }
            }

            @Override
            public ZoneTopicEntity doParse(JSONObject jsonObject) throws JSONException {
                return parseZoneTopic(jsonObject);
            }

            @Override
            public void onError(int netCode, JSONObject jsonObject) {
                if (getMoreDataCallback != null) {
                    getMoreDataCallback.onError(netCode);
                }
            }
        });
        
        requestHelper.startGetting(url, requestMap);
    }

    private ZoneTopicEntity parseZoneTopic(JSONObject jsonObject) throws JSONException {
        // A missing data object makes getJSONObject throw JSONException, ending the parse.
        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
        track = jsonObject.optString("track");
        // Only the value 1 means more pages; a missing key reads as 0 through optInt, and any
        // value other than 1 sets false.
        if (1 == jsonObject.optInt("hasMore")) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        
        ArrayList<TopicItemEntity> createdTopicList = new ArrayList<TopicItemEntity>();
        // A missing owner or focus array yields null, which getTopics treats as adding nothing.
        JSONArray createdArr = dataJsonObject.optJSONArray("owner");
        getTopics(createdTopicList, createdArr);
        
        ArrayList<TopicItemEntity> focusTopicList = new ArrayList<TopicItemEntity>();
        JSONArray focusArr = dataJsonObject.optJSONArray("focus");
        getTopics(focusTopicList, focusArr);
        
        ZoneTopicEntity zoneTopicEntity = new ZoneTopicEntity(createdTopicList, focusTopicList);
        
        return zoneTopicEntity;
    }
    
    /**
     * Each element must be a JSON object or getJSONObject throws; each topic's fields are parsed
     * by CommonItemParser.parseTopic.
     */
    private void getTopics(List<TopicItemEntity> toList, JSONArray fromArr) throws JSONException {
        if (fromArr == null) {
            return;
        }
        int size = fromArr.length();
        for (int i = 0; i < size; ++i) {
            JSONObject topicJsonObject = fromArr.getJSONObject(i);
            TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(topicJsonObject);
            toList.add(topicItemEntity);
        }
    }
    
    /**
     * onSucc receives the parsed page and the hasMore flag; onError receives the network code.
     */
    public interface RequestCallback {

        public void onSucc(ZoneTopicEntity zoneTopicEntity, boolean hasMore);
        public void onError(int error);
    }
}
