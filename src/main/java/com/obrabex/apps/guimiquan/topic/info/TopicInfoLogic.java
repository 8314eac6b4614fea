/*
 * Fetches a topic's profile and turns the JSON reply into a TopicInfoEntity. getTopicInfoData
 * sends a GET through NHttpRequestHelper, using the activity as context, and hands the result to
 * the caller's callback. parseTopicInfo reads required objects with getJSONObject/getJSONArray,
 * which throw JSONException when a key is missing. Optional values are read with optInt/optString,
 * which yield 0 or an empty string. It then passes the counts into the entity constructor in its
 * fixed argument order.
 */
package com.obrabex.apps.guimiquan.topic.info;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfoLogic {

    /**
     * Used as the Context for each request.
     */
    private TopicInfoActivity mTopicInfoActivity;
    
    public TopicInfoLogic(TopicInfoActivity topicInfoActivity) {
        mTopicInfoActivity = topicInfoActivity;
    }
    
    /**
     * Always sends the topic id. The account tokens are added only for a signed-in user.
     */
    public void getTopicInfoData(String topicId, NHttpRequestHelper.Callback<TopicInfoEntity> callBack) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> getParams = new HashMap<String, String>();
        getParams.put("id", topicId);
        
        if(loginBusiness.isLogon()) {
            getParams.put("auth" , loginBusiness.getAccount().getAuth());
            getParams.put("pauth", loginBusiness.getAccount().getPauth());
        }
        
        new NHttpRequestHelper<TopicInfoEntity>(mTopicInfoActivity, callBack).startGetting("/mobi/v6/topic/profile_get.json", getParams);
    }

    public TopicInfoEntity parseTopicInfo(JSONObject json) throws JSONException {
        // Counts, friend topics and the QR code are read from data, and a missing data object
        // throws.
        JSONObject dataJsonObject = json.getJSONObject("data");
        
        // The topic object is read from the top-level json, not from data.
        JSONObject topicItemJsonObject = json.getJSONObject("topic");
        TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(topicItemJsonObject);
        
        JSONObject countsJsonObject = dataJsonObject.getJSONObject("counts");
        
        // These stay 0 when counts has no user block.
        int myTopicHeatNum = 0;
        int myTopicPostNum = 0;
        int myTopicLikeNum = 0;
        int myTopicReplyNum = 0;
        
        if(countsJsonObject.has("user")) {
            JSONObject myTopicItemJsonObject = countsJsonObject.getJSONObject("user");
            myTopicHeatNum = myTopicItemJsonObject.optInt("heats");
            // The key mapping is follows to the post count, posts to the reply count and goods to
            // the like count.
            myTopicPostNum = myTopicItemJsonObject.optInt("follows");
            myTopicReplyNum = myTopicItemJsonObject.optInt("posts");
            myTopicLikeNum = myTopicItemJsonObject.optInt("goods");
        }
        
        // counts.topic is required. Each count inside it defaults to 0 if absent.
        JSONObject allTopicItemJsonObject = countsJsonObject.getJSONObject("topic");
        int todayTopicHeatNum = allTopicItemJsonObject.optInt("newHeats");
        int totalTopcHeatNum = allTopicItemJsonObject.optInt("heats");
        int todayTopicFocusNum = allTopicItemJsonObject.optInt("newFocuses");
        int todayTopicPostNum = allTopicItemJsonObject.optInt("newFollows");
        int totalTopicFocusNum = allTopicItemJsonObject.optInt("focuses"); 
        int totalTopicPostNum = allTopicItemJsonObject.optInt("follows"); 
        
        // friendTopics is required. An empty array gives an empty list, not null.
        JSONArray friendTopicArray = dataJsonObject.getJSONArray("friendTopics");
        List<TopicInfoFriendTopicEntity> topicInfoFriendTopicEntityList = new ArrayList<TopicInfoFriendTopicEntity>();
        
        for(int i = 0, count = friendTopicArray.length(); i < count; i++) {
            JSONObject friendTopicObject = friendTopicArray.getJSONObject(i);
            String topicId = friendTopicObject.optString("id");
            String topicTitle = friendTopicObject.optString("title");
            String topicImg = friendTopicObject.optString("img");
            topicInfoFriendTopicEntityList.add(new TopicInfoFriendTopicEntity(topicId, topicTitle, topicImg));
        }

        // This is an empty string when qrcode is absent.
        String topicQRCodeUrl = dataJsonObject.optString("qrcode");
        return new TopicInfoEntity(
                topicItemEntity, 
                myTopicHeatNum,
                myTopicPostNum,
                myTopicReplyNum,
                myTopicLikeNum,
                todayTopicHeatNum,
                totalTopcHeatNum,
                todayTopicFocusNum,
                todayTopicPostNum,
                totalTopicFocusNum, 
                totalTopicPostNum,
                topicInfoFriendTopicEntityList,
                topicQRCodeUrl);  
    }
}
