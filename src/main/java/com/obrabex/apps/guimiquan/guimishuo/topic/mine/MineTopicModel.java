/*
 * Sends the feed and guess-you-like requests and parses both responses into MineTopicEntity
 * objects. Each request sends auth, pauth, deviceId and track through NHttpRequestHelper, and
 * callbacks are skipped once the activity is null or finishing. A non-zero ret parses to null,
 * which reaches the caller's onSuccess.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.IdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineTopicModel {
    
    private static MineTopicModel mineTopicModel;
    
    /**
     * A single shared instance is created on the first call.
     */
    public static MineTopicModel getInstance(){
        if(mineTopicModel == null){
            mineTopicModel = new MineTopicModel();
        }
        return mineTopicModel;
    }
    
    protected void getData(final Activity activity, final String track, final boolean isPull, final MineTopicCallback callback){
        NHttpRequestHelper<MineTopicEntity> requestHelper = new NHttpRequestHelper<MineTopicEntity>(activity, new NHttpRequestHelper.Callback<MineTopicEntity>() {
            
            @Override
            public MineTopicEntity doParse(JSONObject json) throws JSONException {
                return parseTopicEntity(json, false);
            }

            @Override
            public void onSuccess(MineTopicEntity result) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errCode, JSONObject json) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                callback.onError(errCode, json);
            }
        });
        
        //获取参数
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("deviceId", IdUtil.getDeviceUniqueId(activity));
        
        // On a pull by a logged-in user the track is sent empty so the feed starts over; logged
        // out, the stored recommend track is sent even on a pull, and paging always sends the
        // given track.
        if(isPull){
            params.put("track", loginBusiness.isLogon() ? "" : track);
        }else {
            params.put("track", track);
        }
        
        // Checked again after the parameters are built, so no request starts for a finishing
        // activity.
        if(activity == null || activity.isFinishing()){
            return;
        }
        requestHelper.startGetting("/mobi/v6/my/topic_feed.json", params);
    }
    
    protected void refreshGuessYouLike(final Activity activity, final String track, final String num, final MineTopicCallback callback){
        NHttpRequestHelper<MineTopicEntity> requestHelper = new NHttpRequestHelper<MineTopicEntity>(activity, new NHttpRequestHelper.Callback<MineTopicEntity>() {
            
            @Override
            public MineTopicEntity doParse(JSONObject json) throws JSONException {
                return parseTopicEntity(json, true);
            }

            @Override
            public void onSuccess(MineTopicEntity result) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errCode, JSONObject json) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                callback.onError(errCode, json);
            }
        });
        
        //获取参数
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("deviceId", IdUtil.getDeviceUniqueId(activity));
        params.put("track", track);
        // num is sent only when given; the caller passes "3" after a refresh and "1" after a
        // follow.
        if(num != null){
            params.put("num", num);
        }
        
        if(activity == null || activity.isFinishing()){
            return;
        }
        requestHelper.startGetting("/mobi/v6/recommend/topic_guess_you_like.json", params);
    }
    
    /**
     * getInt and getJSONArray throw JSONException when "ret" or "data" is missing; track and
     * hasMore are read through JsonUtil.
     */
    private MineTopicEntity parseTopicEntity(JSONObject json, boolean isTopicGuessYouLike) throws JSONException{
        int ret;
        MineTopicEntity mineTopicEntity;
        List<MineTopicItemEntity> topicList;
        String track;
        boolean hasMore;
        JSONArray dataJA;
        
        ret = json.getInt("ret");
        if(ret != 0){
            return null;
        }
        
        track = JsonUtil.getString(json, "track");
        hasMore = JsonUtil.getBoolean(json, "hasMore");
        dataJA = json.getJSONArray("data");
        
        topicList = new ArrayList<MineTopicItemEntity>();
        for(int i = 0; i < dataJA.length(); i++){
            topicList.add(parseTopicItemEntity(dataJA.getJSONObject(i), isTopicGuessYouLike));
        }
        
        mineTopicEntity = new MineTopicEntity(topicList);
        mineTopicEntity.setTrack(track, hasMore);
        
        return mineTopicEntity;
    }
    
    /**
     * Feed items nest the topic under "topic", while guess-you-like items are the topic object
     * itself; count and isNewVote are read from the outer object in both cases.
     */
    private MineTopicItemEntity parseTopicItemEntity(JSONObject json, boolean isTopicGuessYouLike) throws JSONException{
        MineTopicItemEntity mineTopicItem;
        JSONObject topicItemJO, topicJO;
        
        int count = JsonUtil.getInt(json, "count");
        boolean isVoteRefresh = JsonUtil.getBoolean(json, "isNewVote");
        
        if(!isTopicGuessYouLike){
            topicItemJO = json.getJSONObject("topic");
        }else {
            topicItemJO = json;
        }
        
        topicJO = topicItemJO;
        TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(topicJO);
        
        mineTopicItem = new MineTopicItemEntity(topicItemEntity);
        mineTopicItem.setCount(count);
        mineTopicItem.setVoteRefresh(isVoteRefresh);

        return mineTopicItem;
    }
    
    /**
     * Results arrive here only while the activity is alive, and onSuccess may receive null.
     */
    public interface MineTopicCallback {
        public void onSuccess(MineTopicEntity mineTopicEntity);
        public void onError(int errCode, JSONObject errJson);
    }
}
