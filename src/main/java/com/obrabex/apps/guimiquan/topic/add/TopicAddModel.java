/*
 * Sends two GET requests for topic creation through NHttpRequestHelper. One fetches topics whose
 * titles match the typed text; the other asks whether a title already exists. Each request turns
 * the JSON response into a typed value in doParse, then passes that value or the error code to the
 * caller's callback, which may be null. The keyword field links the two halves of the match
 * request: its parser writes the field and its success handler reads it.
 */
package com.obrabex.apps.guimiquan.topic.add;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchEntity;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAddModel {
	public static interface Callback {
		public void onSucc(List<ThreadsTopicSearchEntity> topicList,String keyword);
		public void onFail(int errorCode);
	}
	
	public static interface CheckTitleCallback {
		public void onSucc(boolean isExists);
		public void onFail(int errorCode);
	}
	
	/**
	 * Holds the "keyword" string from the most recently parsed match response. Because there is
	 * only one field, overlapping match requests share it, and it carries whichever parse ran
	 * last.
	 */
	private String keyword;
	
	public void loadMatchTopics(Activity activity,final String content, final Callback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", content);
		
		NHttpRequestHelper<List<ThreadsTopicSearchEntity>> helper = 
				new NHttpRequestHelper<List<ThreadsTopicSearchEntity>>(activity, new NHttpRequestHelper.Callback<List<ThreadsTopicSearchEntity>>() {
			
			@Override
			public void onSuccess(List<ThreadsTopicSearchEntity> data) {
				if (callback != null) {
					callback.onSucc(data,keyword);
				}
			}
			
			@Override
			public void onError(int errorCode, JSONObject dataObj) {
				if (callback != null) {
					callback.onFail(errorCode);
				}
			}
			
			@Override
			public List<ThreadsTopicSearchEntity> doParse(JSONObject dataObj) throws JSONException {
				return parseTopic(dataObj);
			}
		});
		helper.startGetting("/mobi/v7/topic/autocomplete.json", params);
	}

	/**
	 * Builds one entity for each element of the "data" array. That array must be present, or
	 * getJSONArray throws JSONException. Missing fields inside an item fall back to optString and
	 * optInt defaults. For example, an item with only an id and a title yields follows 0 and
	 * focuses 0.
	 */
	private List<ThreadsTopicSearchEntity> parseTopic(JSONObject dataObj) throws JSONException {
		keyword = dataObj.optString("keyword");
		JSONArray arr = dataObj.getJSONArray("data");
		List<ThreadsTopicSearchEntity> list = new ArrayList<ThreadsTopicSearchEntity>();
		int length = arr.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = arr.getJSONObject(i);
			String id = obj.optString("id");
			String title = obj.optString("title");
			int follows = obj.optInt("follows");
			int focuses = obj.optInt("focuses");
			String content = obj.optString("content");
			String imgs = obj.optString("imgs");
			
			list.add(new ThreadsTopicSearchEntity(id, imgs, title,follows,focuses, content));
		}
		return list;
	}
	
	public void checkTopicTitle(Activity activity,final String title,final CheckTitleCallback callback){
		Map<String, String> params = new HashMap<String, String>();
		// This expects LoginBusiness to hold an account, because its auth and pauth are sent along
		// with the title.
		Account account = LoginBusiness.getInstance().getAccount();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		params.put("title", title);
		
		NHttpRequestHelper<Boolean> helper = 
				new NHttpRequestHelper<Boolean>(activity, new NHttpRequestHelper.Callback<Boolean>() {
			@Override
			public void onSuccess(Boolean data) {
				if (callback != null) {
					callback.onSucc(data);
				}
			}
			
			@Override
			public void onError(int errorCode, JSONObject dataObj) {
				if (callback != null) {
					callback.onFail(errorCode);
				}
			}
			
			@Override
			public Boolean doParse(JSONObject dataObj) throws JSONException {
				return parseTopicTitleCheck(dataObj);
			}
		});
		helper.startGetting("/mobi/v3/topic/validate_title.json", params);
	}
	
	private Boolean parseTopicTitleCheck(JSONObject dataObj) throws JSONException{
		JSONObject data = dataObj.getJSONObject("data");
		// isExists is true only when the field equals 1, so any other number gives false. A
		// missing "data" object or "isExists" field throws JSONException.
		boolean isExists = (data.getInt("isExists") == 1);
		return isExists;
	}
}
