/*
 * Loads the topics a user can pick as friend topics and parses the responses into entities.
 * getFriendTopicData stores the own topic id and starts the request. parseFriendTopic uses that
 * stored id to drop the own topic, so it must run after getFriendTopicData. parseFriendTopicList
 * turns a separate array into small TopicInfoFriendTopicEntity items.
 */
package com.obrabex.apps.guimiquan.topic.info.friendtopic;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoFriendTopicEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendTopicLogic {

    private FriendTopicActivity mFriendTopicActivity;

    /**
     * Written by getFriendTopicData and read by parseFriendTopic.
     */
    private String mMyTopicId = "";

    public FriendTopicLogic(FriendTopicActivity friendTopicActivity) {
        this.mFriendTopicActivity = friendTopicActivity;
    }

    /**
     * trackInfo is sent unchanged as the "track" parameter.
     */
    public void getFriendTopicData(String myTopicId, String trackInfo, NHttpRequestHelper.Callback<List<FriendTopicEntity>> callback) {
        this.mMyTopicId = myTopicId;
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id",myTopicId);
        params.put("auth",loginBusiness.getAccount().getAuth());
        params.put("pauth",loginBusiness.getAccount().getPauth());
        params.put("track",trackInfo);
        new NHttpRequestHelper<List<FriendTopicEntity>>(mFriendTopicActivity, callback)
                .startGetting("/mobi/v6/my/topic_feed_with_friendship_topic.json", params);
    }

    /**
     * getJSONArray throws JSONException when "data" is missing or is not an array.
     */
    public List<FriendTopicEntity> parseFriendTopic(JSONObject jsonObj) throws JSONException {
        List<FriendTopicEntity> friendTopicEntityList = new ArrayList<FriendTopicEntity>();
        JSONArray friendTopicJsonArray = jsonObj.getJSONArray("data");
        int size = friendTopicJsonArray.length();
        JSONObject friendTopicJSON;
        TopicItemEntity topicItemEntity;
        // 1：友情圈子
        int friendStatus;
        for (int i = 0; i < size; i++) {
            friendTopicJSON = friendTopicJsonArray.getJSONObject(i);
            topicItemEntity = CommonItemParser.parseTopic(friendTopicJSON);
            // optInt gives 0 when the field is absent, so the entry is not a friend topic; only
            // exactly 1 marks it as one.
            friendStatus = friendTopicJSON.optInt("friendshipStatus");
            friendTopicEntityList.add(new FriendTopicEntity(topicItemEntity, (friendStatus == 1)));
        }

        //去掉我自己的圈子
        size = friendTopicEntityList.size();
        // Removes at most one entry, the first whose id equals the own topic id. The break also
        // stops the loop from indexing past the list, which has shrunk after the removal.
        for (int i = 0; i < size; i++) {
            if (friendTopicEntityList.get(i)
                    .getTopicItemEntity().getId().equals(mMyTopicId)) {
                friendTopicEntityList.remove(i);
                break;
            }
        }

        return friendTopicEntityList;
    }

    /**
     * Reads the array under the key "frindshipTopicList" and keeps only the id, title and image of
     * each parsed topic, in JSON order.
     */
    public List<TopicInfoFriendTopicEntity> parseFriendTopicList(JSONObject jsonObj) throws JSONException {
        List<TopicInfoFriendTopicEntity> friendTopicList = new ArrayList<TopicInfoFriendTopicEntity>();
        JSONArray friendTopicJSONArray = jsonObj.getJSONArray("frindshipTopicList");
        int size = friendTopicJSONArray.length();
        JSONObject friendTopicJSON;
        TopicItemEntity topicItemEntity;
        for (int i = 0; i < size; i++) {
            friendTopicJSON = friendTopicJSONArray.getJSONObject(i);
            topicItemEntity = CommonItemParser.parseTopic(friendTopicJSON);
            friendTopicList.add(new TopicInfoFriendTopicEntity(topicItemEntity.getId(),
                    topicItemEntity.getTopicTitle(), topicItemEntity.getTopicImg()));
        }
        return friendTopicList;
    }
}
