/*
 * Fetches the signed-in account's topic feed and hands at most its first four topics to a
 * CallBack. getFourFocusTopics sends a GET request with the account's auth, pauth and device id.
 * The request helper calls doParse, which turns the JSON into a MineTopicEntity through
 * parseTopicEntity. It then reports through onSuccess or onError. parseTopicEntity walks the data
 * array and calls parseTopicItemEntity for each element, and that method delegates the topic
 * fields to CommonItemParser.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.IdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsFocusTopicModel {
    
    public static final String TAG = "GmsFocusTopicModel";
    
    /**
     * Receives the result of getFourFocusTopics. onEmpty is called instead of onSuccess when the
     * feed has no topics, so onSuccess is only given a list of one to four entries.
     */
    public interface CallBack {
        
        public void onSuccess(List<GmsFocusTopicEntity> gmsFocusTopicEntityList);
        
        public void onEmpty();
        
        /**
         * Gets the request helper's ret code and raw response unchanged.
         */
        public void onError(int ret, JSONObject response);
    }
    
    public void getFourFocusTopics(final Activity activity, final CallBack callBack) {
        NHttpRequestHelper.Callback<MineTopicEntity> callback = new NHttpRequestHelper.Callback<MineTopicEntity>() {
            
            @Override
            public void onSuccess(MineTopicEntity entity) {
                List<MineTopicItemEntity> itemList = entity.getTopicList();
                // An empty feed stops here, so no empty list is ever passed to onSuccess.
                if (itemList.size() == 0) {
                    callBack.onEmpty();
                    return;
                }
                List<GmsFocusTopicEntity> gmsFocusTopicEntityList = new ArrayList<GmsFocusTopicEntity>();
                // Caps the result at four and keeps the feed's order, e.g. 7 topics give items 0
                // to 3, and 2 topics give both.
                int length = Math.min(4, itemList.size());
                GmsFocusTopicEntity gmsFocusTopicEntity = null;
                for (int i = 0; i < length; i++) {
                    MineTopicItemEntity mineTopicItemEntity = itemList.get(i);
                    gmsFocusTopicEntity = new GmsFocusTopicEntity(mineTopicItemEntity);
                    gmsFocusTopicEntityList.add(gmsFocusTopicEntity);
                }
                callBack.onSuccess(gmsFocusTopicEntityList);
            }
            
            @Override
            public MineTopicEntity doParse(JSONObject response) throws JSONException {
                // false means each element of the data array wraps its topic under a "topic" key.
                return parseTopicEntity(response, false);
            }

            @Override
            public void onError(int ret, JSONObject response) {
                callBack.onError(ret, response);
            }
        };
        NHttpRequestHelper<MineTopicEntity> requestHelper = new NHttpRequestHelper<MineTopicEntity>(activity, callback);
        LoginBusiness business = LoginBusiness.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        // Credentials are read from the LoginBusiness singleton when the request is built, so an
        // account change only affects later calls.
        params.put("auth", business.getAccount().getAuth());
        params.put("pauth", business.getAccount().getPauth());
        params.put("deviceId", IdUtil.getDeviceUniqueId(activity));
        requestHelper.startGetting("/mobi/v6/my/topic_feed.json", params);
    }
    
    /**
     * 解析话题实体，ret 不为 0 时返回 null
     */
    private MineTopicEntity parseTopicEntity(JSONObject jsonObject, boolean isRj) 
            throws JSONException {
        MineTopicEntity theTopicBoxEntity = null;
        // getInt throws JSONException when "ret" is missing or not a number, so a response without
        // it fails parsing instead of returning null.
        int ret = jsonObject.getInt("ret");
        
        // Any non-zero ret skips parsing and returns null, as the method's own comment states.
        if(ret == 0){
            String track = JsonUtil.getString(jsonObject, "track");
            boolean hasMore = JsonUtil.getBoolean(jsonObject, "hasMore");
            // The data array is required; getJSONArray throws when it is absent, while track and
            // hasMore are read through JsonUtil.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            
            List<MineTopicItemEntity> theTopicList = new ArrayList<MineTopicItemEntity>();
            JSONObject itemJsonObject;
            // Items keep the server's order, which the four-item cap in getFourFocusTopics relies
            // on.
            for(int i = 0 ; i < jsonArray.length() ; i++){
                itemJsonObject = jsonArray.getJSONObject(i);
                MineTopicItemEntity theTopicItemEntity = parseTopicItemEntity(itemJsonObject, isRj);
                theTopicList.add(theTopicItemEntity);
            }
            
            theTopicBoxEntity = new MineTopicEntity(theTopicList);
            theTopicBoxEntity.setTrack(track, hasMore);
        }
        return theTopicBoxEntity;
    }

    /**
     * 解析单个话题项
     */
    private MineTopicItemEntity parseTopicItemEntity(JSONObject jsonObject, boolean isRj) throws JSONException{
        // count and isNewVote are always read from the outer element, whichever object holds the
        // topic.
        int count = JsonUtil.getInt(jsonObject, "count");
        boolean isVoteRefresh = JsonUtil.getBoolean(jsonObject, "isNewVote");
        JSONObject topicJson = jsonObject;
        // With isRj true the element itself is parsed as the topic, and no nested "topic" object
        // is expected.
        if (!isRj) {
            topicJson = jsonObject.getJSONObject("topic");
        }
        TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(topicJson);
        MineTopicItemEntity theTopicItemEntity = new MineTopicItemEntity(topicItemEntity);
        theTopicItemEntity.setCount(count);
        theTopicItemEntity.setVoteRefresh(isVoteRefresh);
        return theTopicItemEntity;
    }
}
