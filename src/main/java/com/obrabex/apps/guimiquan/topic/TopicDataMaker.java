/*
 * Sends authenticated GET requests for four topic actions: pinning a followed post, unpinning it,
 * deleting a follow post as its owner, and adding a member to a topic blacklist. Each method first
 * calls isReady(context). When that passes, it builds a new map with the inherited auth and pauth
 * values and the action's ids, then gives the map to a new HttpRequestHelper that reports to the
 * caller's callback. When isReady fails, no request is sent and the callback, if there is one,
 * gets onError(-1). The methods share only the inherited auth state and can be called in any
 * order.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper.Callback;

import java.util.HashMap;
import java.util.Map;

public class TopicDataMaker extends BaseDataMaker{
    
    /**
     * Pins the follow post followId within topic topicId; the outcome arrives only through
     * callback, which may be null.
     */
    public void setPinTopic(Context context, Callback callback, String topicId, String followId) {
        if (isReady(context)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("auth", auth);
            paramMap.put("pauth", pauth);
            paramMap.put("topicId", topicId);
            paramMap.put("followId", followId);
            
            // A new helper is made for each call, so concurrent requests from one instance do not
            // share a helper.
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context, callback);
            httpRequestHelper.startGetting("/mobi/v6/topic/topics_follow_pin_add.json", paramMap);
        } else {
            // A null callback is allowed: the not-ready case then fails silently rather than
            // throwing.
            if (callback != null) {
                callback.onError(-1);
            }
        }
    }
    
    public void cancelPinTopic(Context context, Callback callback, String topicId, String followId) {
        if (isReady(context)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("auth", auth);
            paramMap.put("pauth", pauth);
            paramMap.put("topicId", topicId);
            paramMap.put("followId", followId);
            
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context, callback);
            httpRequestHelper.startGetting("/mobi/v6/topic/topics_follow_pin_del.json", paramMap);
        } else {
            if (callback != null) {
                callback.onError(-1);
            }
        }
    }
    
    /**
     * Unlike the pin methods, the server keys here are "tid" and "id", so callers must pass the
     * topic id first and the post id second.
     */
    public void deleteTopicFollowPost(Context context, Callback callback, String tid, String id) {
        if (isReady(context)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("auth", auth);
            paramMap.put("pauth", pauth);
            paramMap.put("tid", tid);
            paramMap.put("id", id);
            
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context, callback);
            httpRequestHelper.startGetting("/mobi/v6/topic/follow_del_by_owner.json", paramMap);
        } else {
            if (callback != null) {
                callback.onError(-1);
            }
        }
    }
    
    /**
     * Blacklists memberId in the topic given by id; the put order in the map does not matter
     * because a HashMap does not keep it.
     */
    public void addTopicBlackList(Context context, Callback callback, String id, String memberId) {
        if (isReady(context)){
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("auth", auth);
            paramMap.put("pauth", pauth);
            paramMap.put("memberId", memberId);
            paramMap.put("id", id);
            
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context, callback);
            httpRequestHelper.startGetting("/mobi/v6/topic/blacklist_add.json", paramMap);
        }else{
            if (callback != null){
                callback.onError(-1);
            }
        }
    }
}
