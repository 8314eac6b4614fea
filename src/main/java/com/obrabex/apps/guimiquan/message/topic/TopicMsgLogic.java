/*
 * Builds authenticated requests for a user's topic notices and parses the JSON responses into
 * entities. Each request method puts the account's auth and pauth into a new parameter map and
 * adds any call-specific keys. It then passes the map and a relative endpoint path to a new helper
 * bound to the activity. The list request uses NHttpRequestHelper typed for a list of
 * TopicMsgEntity, while clear, accept and ignore use HttpRequestHelper. parseTopicMsgList turns
 * the data array of a response into entities, choosing the transfer or normal parser for each
 * item.
 */
package com.obrabex.apps.guimiquan.message.topic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicMsgLogic {
	
	private Activity _activity;
    private Account _account;
    
    /**
     * Relative endpoint paths, each passed as the first argument of startGetting together with the
     * parameter map.
     */
    private String TOPIC_MESSAGE_LIST = "/mobi/v6/my/topic_notice_list.json";
    private String TOPIC_TRANSFER_ACCEPT_URL =  "/mobi/v6/my/topic_transfer_accept.json";
    private String TOPIC_TRANSFER_IGNORE_URL = "/mobi/v6/my/topic_transfer_notice_ignore.json";
    private String TOPIC_MSG_CLEAR_URL = "/mobi/v6/my/topic_notice_clean.json";
	
	/**
	 * The account is fetched from LoginBusiness once here and reused by every request, but getAuth
	 * and getPauth are called each time a request is built.
	 */
	public TopicMsgLogic(Activity activity){
		_activity = activity;
		_account = LoginBusiness.getInstance().getAccount();
	}
	
	/**
	 * Unlike the other request methods, this one has no connectivity or login check and always
	 * starts the request; track is passed through unchanged.
	 */
	public void getTopicMsgList(String track, NHttpRequestHelper.Callback<List<TopicMsgEntity>> cb){
		Map<String,String> params = new HashMap<String, String>();
        params.put("auth", _account.getAuth());
        params.put("pauth", _account.getPauth());
        params.put("track", track);
        
    	NHttpRequestHelper<List<TopicMsgEntity>> nHelper = new NHttpRequestHelper<List<TopicMsgEntity>> (_activity , cb);
    	nHelper.startGetting(TOPIC_MESSAGE_LIST, params);
	}
	
	/**
	 * getJSONArray throws JSONException if data is missing or not an array, and so does any
	 * element that is not an object; either case aborts the whole parse rather than skipping the
	 * item. An empty array gives an empty list, and the output keeps the array order.
	 */
	public List<TopicMsgEntity> parseTopicMsgList(JSONObject jsonObject) throws JSONException {
        
        List<TopicMsgEntity> msgList = new ArrayList<TopicMsgEntity>();
        
        JSONArray dataArr = jsonObject.getJSONArray("data");
        int len = dataArr.length();
        
        for(int i = 0; i < len; i++) {
            
        	TopicMsgEntity entity = null;
        	
            JSONObject dataObj = dataArr.getJSONObject(i);
            // optInt returns 0 when type is absent, so such an item takes the normal parser; an
            // item with type 7 goes to parseTopicMsgTransfer, and one with type 3 goes to
            // parseTopicMsgNormal.
            if(dataObj.optInt("type") == 7) {
            	entity = parseTopicMsgTransfer(dataObj);
            } else {
                entity = parseTopicMsgNormal(dataObj);
            }
            
            if(entity != null) {
                msgList.add(entity);
            }
        }
        
        return msgList;
    }
	
	/**
	 * Missing scalar fields fall back to the org.json opt defaults, but the nested topic object is
	 * required: getJSONObject throws JSONException without it, and the exception leaves
	 * parseTopicMsgList.
	 */
	private TopicMsgEntity parseTopicMsgNormal(JSONObject dataObj) throws JSONException {
        String id = dataObj.optString("id");
        int type = dataObj.optInt("type");
        long dateLine = dataObj.optLong("dateline");
        String content = dataObj.optString("content");
        
        JSONObject topicObj = dataObj.getJSONObject("topic");
        String msaTopicId = topicObj.optString("id");
        String msgTopicTitle = topicObj.optString("title");
        String msgTopicImg = topicObj.optString("icon");
        
        TopicMsgEntity entity = new TopicMsgEntity(id , type , dateLine , content , msaTopicId , msgTopicTitle , msgTopicImg);
        
        return entity;
    }
	
	/**
	 * Reads the same base fields as parseTopicMsgNormal, then the required ext object and its
	 * nested fromUser object. If either is missing, a JSONException is thrown.
	 */
	private TopicMsgEntity parseTopicMsgTransfer(JSONObject dataObj) throws JSONException {
        String id = dataObj.optString("id");
        int type = dataObj.optInt("type");
        long dateLine = dataObj.optLong("dateline");
        String content = dataObj.optString("content");
        
        JSONObject topicObj = dataObj.getJSONObject("topic");
        String msaTopicId = topicObj.optString("id");
        String msgTopicTitle = topicObj.optString("title");
        String msgTopicImg = topicObj.optString("icon");
        
        JSONObject extObj = dataObj.getJSONObject("ext");
        int transferType = extObj.optInt("type");
        // When status is absent it becomes -1, and TopicMsgTransferView then shows no action
        // buttons; homeStatus instead defaults to 0.
        int status = extObj.optInt("status", -1);
        
        JSONObject fromUserObj = extObj.getJSONObject("fromUser");
        String userId = JsonUtil.getString(fromUserObj, "id");
        String nickName = JsonUtil.getString(fromUserObj, "nickname");
        String icon = JsonUtil.getString(fromUserObj, "icon");
        int homeStatus = fromUserObj.optInt("homeStatus",0);
        int lv = JsonUtil.getInt(fromUserObj,"level");
        boolean isBiz = JsonUtil.getBoolean(fromUserObj,"isBusiness");
        PostAuthorEntity authorEntity = new PostAuthorEntity(userId , nickName , icon , lv , homeStatus , isBiz);
        
        TopicMsgTransferEntity entity = new TopicMsgTransferEntity(id , type , dateLine , content , msaTopicId , msgTopicTitle , msgTopicImg 
        		, authorEntity , transferType , status);
        
        return entity;
    }
	
	/**
	 * When offline or not logged on, this returns without sending anything and without invoking
	 * cb. acceptTopicTransfer and ignoreTopicTransfer use the same guards in the same order.
	 */
	public void clearTopicMsgNotice(HttpRequestHelper.Callback cb) {
        
        if(!NetUtil.isConnected(_activity)) {
            return;
        }
        if(!_account.isLogon()) {
            return;
        }
    
        Map<String,String> params = new HashMap<String, String>();
        params.put("auth", _account.getAuth());
        params.put("pauth", _account.getPauth());
        
        HttpRequestHelper requestHelper = new HttpRequestHelper(_activity,cb);
        requestHelper.startGetting(TOPIC_MSG_CLEAR_URL, params);
    }
	
	/**
	 * Accept and ignore differ only in the endpoint path, and neither changes the entity's status
	 * itself.
	 */
	public void acceptTopicTransfer(String noticeId,
            HttpRequestHelper.Callback callback) {
        
        if(!NetUtil.isConnected(_activity)) {
            return;
        }
        if(!_account.isLogon()) {
            return;
        }
        
        Map<String,String> params = new HashMap<String, String>();
        params.put("auth", _account.getAuth());
        params.put("pauth", _account.getPauth());
        params.put("noticeId", noticeId);
        
        HttpRequestHelper requestHelper = new HttpRequestHelper(_activity, callback);
        requestHelper.startGetting(TOPIC_TRANSFER_ACCEPT_URL, params);
    }
	
	public void ignoreTopicTransfer(String noticeId,
            HttpRequestHelper.Callback callback) {
        
        if(!NetUtil.isConnected(_activity)) {
            return;
        }
        if(!_account.isLogon()) {
            return;
        }
        
        Map<String,String> params = new HashMap<String, String>();
        params.put("auth", _account.getAuth());
        params.put("pauth", _account.getPauth());
        params.put("noticeId", noticeId);
        
        HttpRequestHelper requestHelper = new HttpRequestHelper(_activity, callback);
        requestHelper.startGetting(TOPIC_TRANSFER_IGNORE_URL, params);
    }
}
