/*
 * Sends new forum threads and pre-checks their content against the server, using one shared
 * instance. Both public methods first call isReady, which reloads the auth and pauth fields from
 * the current account and tests the network. They then build a string map of form parameters and
 * hand it to an NHttpRequestHelper with a callback. The helper's doParse turns the response's data
 * object into a result, and onSuccess or onError then reports to the caller's callback. The public
 * methods are synchronized on the instance, and the coins field carries the coin count from the
 * add request's parse step to its success step.
 */
package com.obrabex.apps.guimiquan.threads;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadsModel {
    
    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance.
     */
    private static ThreadsModel postModel = null;
    /**
     * Sent as the type in place of 2 when a type 2 post has an empty title.
     */
    private final int THREADS_TYPE_VALUE_NORMAL_NULL = 0;     //图文卡片中没有文字和话题详情  type为0  论坛
    /**
     * Refreshed by every isReady call and read when the parameter maps are built, so isReady must
     * run before those maps are made.
     */
    private String auth = null;
    private String pauth = null; 
    /**
     * Written by the add request's doParse from data.coin and read by that request's onSuccess.
     */
    private int coins = 0;
    
    private ThreadsModel() {
        
    }
    
    public static synchronized ThreadsModel getInstance() {
        if(postModel == null) {
            postModel = new ThreadsModel();
        }
        return postModel;
    }
    
    /**
     * Reads the account's auth values on every call, even when it then returns false because there
     * is no connection.
     */
    private boolean isReady(Context context){
        LoginBusiness business = new LoginBusiness(context);
        auth = business.getAccount().getAuth();
        pauth = business.getAccount().getPauth();
        return NetUtil.isConnected(context);
    }
    
    public synchronized void sendAddThreads(final Context context, final ThreadsEntity entity, final PostCommonCallbacks.ThreadsAddCallback callback){
    	// Without a network the request is never sent and the callback gets -1 at once.
    	if(!isReady(context)){
			if(callback !=null) {
			    callback.onThreadsFail(-1) ;
			}
    		return;
    	}
    	final Map<String, String>  params = threadsAddParams(entity);
    	NHttpRequestHelper<TextItemEntity> helper = new NHttpRequestHelper<TextItemEntity>(context , new NHttpRequestHelper.Callback<TextItemEntity>() {

			@Override
			public void onSuccess(TextItemEntity response) {
				// A null parsed result, such as from a type with no parser, is routed to onError
				// with -1.
				if(response == null) {
				    onError(-1 , null);
				    return;
				}
				
				if(callback!=null) {
				    callback.onThreadsSuccess(coins ,response);
				}
			}

			@Override
			public void onError(int ret, JSONObject jsonObject) {
				if(callback !=null) {
                    callback.onThreadsFail(ret) ;
                }
			}

			@Override
			public TextItemEntity doParse(JSONObject jsonObject) throws JSONException {
				JSONObject obj = jsonObject.getJSONObject("data");
				coins = JsonParamAnalyze.getInt(obj, "coin");
				JSONObject threadObj = obj.getJSONObject("thread");
				TextItemEntity threadEntity = null;
				// Parsing follows the entity's own type, not the remapped one sent to the server,
				// so a type 2 post without a title is still parsed as text; types other than 2, 3,
				// 4 and 5 return null.
				int type = entity.getThreadsType();
				switch (type) {
				case 2://图文
					threadEntity = CommonItemParser.parsePostText(threadObj);
					break;
				case 4://图集
					threadEntity = CommonItemParser.parsePostPhoto(threadObj);
					break;
				case 3://投票
					threadEntity = CommonItemParser.parsePostVote(threadObj);
					break;
				case 5://视频
					threadEntity = CommonItemParser.parsePostVideo(threadObj);
					break;
				}
				return threadEntity;
			}
		});
		helper.startGetting("/mobi/v6/stream/threads_add.json", params);
    }
    
    /**
     * Uses the auth and pauth loaded by the preceding isReady call. The at, image, video, address
     * and sticker keys are added only when their conditions hold, while title is always put, even
     * when null or empty.
     */
    private Map<String, String> threadsAddParams(ThreadsEntity entity){
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("pauth", pauth);
		params.put("content", entity.getPostContent());
		params.put("classid", entity.getTypeId()); // 发帖类型
		params.put("isanonymous", entity.getAnoymous()); // 是否匿名
		params.put("tid", entity.getId()); // 帖子id编号
		int type = entity.getThreadsType();		//type为类型
		String title = entity.getTopicTitle();		//title
		// Example: type 2 with title "" is sent as type 0; type 2 with a title, or any other type,
		// is sent unchanged.
		if(type == 2 && TextUtils.isEmpty(title)) {
			type = THREADS_TYPE_VALUE_NORMAL_NULL;
		}
		params.put("type" , type + ""); 
		// Friends are attached only to non-anonymous posts; getAnoymous() must be non-null here
		// because equals is called on it.
		if(entity.getAnoymous().equals("0")){
			String at = atFriendsString(entity.getAtFriendsList()); // 好友字符串
			params.put("at", at);
		}
		params.put("title", title);
		if(!TextUtils.isEmpty(entity.getImagesInfo())) {	//imageInfo
			params.put("imagesInfo", entity.getImagesInfo());
		}
		if(!TextUtils.isEmpty(entity.getVideoInfo())) {			//videoInfo
			params.put("video", entity.getVideoInfo());
			// rotate is sent only together with video.
			params.put("rotate", entity.getRotate());
		}
		if(entity.isTransferAddr()){
			if(entity.getCity()!=null){
				params.put("city", entity.getCity());
			}
			if(entity.getAddress()!=null){
				params.put("addr", entity.getAddress());
			}
			// Coordinates go in as a pair or not at all.
			if(entity.getLat()!=null && entity.getLng()!=null){
				params.put("lat", entity.getLat());
				params.put("lng", entity.getLng());
			}
		}
		//贴纸ID
		String stickerId = entity.getStickerId();
		if(!TextUtils.isEmpty(stickerId)){
			params.put("stickerId",stickerId);
		}
		return params;
	}

	/**
	 * Joins the names with commas and no trailing comma: [a, b, c] gives "a,b,c", [a] gives "a",
	 * and a null or empty list gives "". The counter i reaches the list size on the last element,
	 * which is appended bare before the loop stops.
	 */
	private String atFriendsString(List<String> friendsList){
		StringBuffer sb = new StringBuffer();
		int i = 1;
		if(friendsList!=null && friendsList.size()>0){
			for(String friend : friendsList){
				if(i >= friendsList.size()){
					sb.append(friend);
					break;
				}
				sb.append(friend + ",") ;
				i++;
			}
			return sb.toString();
		}
		return sb.toString();
	}
    
	/**
	 * 验证帖子标题和长度是否合法
	 */
	public synchronized void postContentVerify(final Context context, final ThreadsEntity entity, final PostCommonCallbacks.ThreadsVerifyCallback callback){
    	if(!isReady(context)){
			if(callback !=null) {
			    callback.verifyFail(-1 ,0) ;
			}
    		return;
    	}
        // Unlike the add request, title is sent only when non-empty, and isBusiness is fixed to 0.
        Map<String, String>  params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("content", entity.getPostContent());
        params.put("isBusiness", "0");
        String title = entity.getTopicTitle();		//title
        int type = entity.getThreadsType();
        if(type == 2 && TextUtils.isEmpty(title)) {
			type = THREADS_TYPE_VALUE_NORMAL_NULL;
		}
        params.put("type" , type + "");
        if(!TextUtils.isEmpty(title)) {
            params.put("title", title);
        }
        NHttpRequestHelper<String> helper = new NHttpRequestHelper<String>(context , new NHttpRequestHelper.Callback<String>() {

            @Override
            public void onSuccess(String response) {
                if(callback !=null) {
                    callback.verifysuccess(response) ;
                }
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                int leftTime =0;
                // Error code 74 carries a leftTime value in the error JSON, which is passed as the
                // second argument; for other codes it stays 0.
                if (ret==74) {
                    try {
                        leftTime = JsonParamAnalyze.getInt(jsonObject, "leftTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callback !=null) {
                            callback.verifyFail(ret ,0) ;
                        }
                    }
                }
                if(callback !=null) {
                    callback.verifyFail(ret ,leftTime) ;
                }
            }

            @Override
            public String doParse(JSONObject jsonObject) throws JSONException {
                // The validated thread id is read from data.tid and handed to verifysuccess as a
                // string.
                JSONObject obj = jsonObject.getJSONObject("data");
                String id = obj.getString("tid");
                return id;
            }
        });
        helper.startGetting("/mobi/v3/stream/validate_threads_add.json", params);
    }

}
