/*
 * Searches topics by keyword over HTTP and turns the JSON reply into a flat list of section
 * headers and topic entries for display. searchTopic reads credentials from the current account,
 * checks the network, and sends a GET with the keyword and paging track. Its parse step stores the
 * reply's track and suggested words in this singleton's fields, and the success callback then
 * passes them on with the list. A blank track means a fresh search, so section headers are added.
 * A non-blank track means a further page, whose items are checked against the list already shown
 * so none appear twice.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSearchModel {
	public interface TopicSearchCallback {
		public void onSuccess(List<ThreadsTopicSearchEntity> searchTopicList, String[] sugTopics, String track);
		public void onFail(int errorCode);
	}
	/**
	 * Shared instance, created on the first getInstance call; every search shares the fields
	 * below.
	 */
	private static TopicSearchModel topicSearchModel;
	private String auth = null;
	private String pauth = null;
	/**
	 * Written while a reply is parsed and read in onSuccess. When the "other" array is empty, the
	 * parse returns before reaching the word list, so this keeps the words from the previous
	 * reply.
	 */
	private String[] _words;
	private String searchTrack = "";
	/**
	 * One header object is reused for every page, so a next-page parse can tell from the list
	 * already shown whether this header is there.
	 */
	private ThreadsTopicSearchEntity topicSearchTitleEntity = new ThreadsTopicSearchEntity(true, "搜索到的圈子");
	
	private TopicSearchModel(){
	}
	
	public static TopicSearchModel getInstance(){
		if(topicSearchModel == null){
			topicSearchModel = new TopicSearchModel();
		}
		return topicSearchModel;
	}
	
	/**
	 * Reloads auth and pauth from the current account before each search. The return value reports
	 * only whether the network is connected.
	 */
	private boolean initLoginBusiness(Activity activity){
		Account account = LoginBusiness.getInstance().getAccount();
		auth = account.getAuth();
		pauth = account.getPauth();
		
		return NetUtil.isConnected(activity);
	}
	
	@SuppressWarnings("unchecked")
	protected List<String> getSearchHistoryList(Activity topicSearchActivity){
		return new SolifyArrayList<String>(topicSearchActivity, "topic_search_history", 3);
	}
	
	/**
	 * Keeps at most three keys, newest first. For example, with [a, b, c] and key b, removing b
	 * gives [a, c], and adding at the front gives [b, a, c]. With key d, nothing matches, so the
	 * size-three check drops c and the result is [d, a, b].
	 */
	protected void addSearchHistory(List<String> topicSearchHistoryList, String key) {
		if(topicSearchHistoryList.contains(key)) {
			topicSearchHistoryList.remove(key);
		}
		if(topicSearchHistoryList.size() >= 3) {
			topicSearchHistoryList.remove(topicSearchHistoryList.size() - 1);
		}
		topicSearchHistoryList.add(0, key);
	}
	
	/**
	 * Failure code 1 is used both when there is no network and when parsing produces null data.
	 */
	public synchronized void searchTopic(final Activity activity,String key,String track,List<ThreadsTopicSearchEntity> topicList, final TopicSearchCallback callback){
		final List<ThreadsTopicSearchEntity> searchEntityList = topicList;
		// An empty or null track marks a first page, which decides whether parseSearchTopic adds
		// section headers and whether it removes duplicates already shown.
		final boolean isRefresh = TextUtils.isEmpty(track) ? true : false;
		if(!initLoginBusiness(activity)){
			if(callback != null){
				callback.onFail(1);
			}
			return;
		}
		final String keyWord = key;
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("auth", auth);
		param.put("pauth", pauth);
		param.put("track", track);
		param.put("keyword", keyWord);
		param.put("byTitle", "1");
		
		NHttpRequestHelper.Callback<List<ThreadsTopicSearchEntity>> nCallback = new NHttpRequestHelper.Callback<List<ThreadsTopicSearchEntity>>() {

			@Override
			public void onSuccess(List<ThreadsTopicSearchEntity> data) {
				// Null data becomes a failure with code 1. If callback is null, neither branch
				// calls anything.
				if(data == null && callback != null) {
					callback.onFail(1);
				} else {
					if(callback != null) {
						callback.onSuccess(data, _words, searchTrack);
					}
				}
			}

			@Override
			public void onError(int errorCode, JSONObject ret) {
				if(callback != null){
					callback.onFail(errorCode);
				}
			}

			@Override
			public List<ThreadsTopicSearchEntity> doParse(JSONObject obj) throws JSONException { 
				// The track is saved before parsing so that it is already set when onSuccess hands
				// it to the caller.
				searchTrack = JsonParamAnalyze.getString(obj, "track");
				return parseSearchTopic(obj, isRefresh, searchEntityList);
			}
		};
		new NHttpRequestHelper<List<ThreadsTopicSearchEntity>>(activity, nCallback).startGetting(
				"/mobi/v7/search/topic_only.json", param);
		
	}
	
	private List<ThreadsTopicSearchEntity> parseSearchTopic(JSONObject obj, boolean isRefresh,
			List<ThreadsTopicSearchEntity> searchEntityList) throws JSONException {
		// Builds the "own" section first and then the "other" section. Items in "other" are
		// dropped when their id already appears earlier, so a topic both owned and found appears
		// once.
		JSONObject dataObj = obj.getJSONObject("data");
		List<ThreadsTopicSearchEntity> topicList = new ArrayList<ThreadsTopicSearchEntity>();
		if(dataObj.has("own")) {
			JSONArray myTopicArray = dataObj.getJSONArray("own");
			if(myTopicArray != null && myTopicArray.length() > 0) {
				if(isRefresh) {
					topicList.add(new ThreadsTopicSearchEntity(true, "我的圈子"));
				}
				parseArraySearchTopic(myTopicArray, topicList);
			}
		}
		
		
		if(dataObj.has("other")) {
			JSONArray searchTopicArray = dataObj.getJSONArray("other");
			if(searchTopicArray != null && searchTopicArray.length() > 0) {
				if(isRefresh) {
					boolean isAdd = true;
					for(int i = 0; i < searchTopicArray.length(); i++) {
						ThreadsTopicSearchEntity topicEntity = parseItem(searchTopicArray.getJSONObject(i));
						// The header goes in only just before the first kept item. If every
						// "other" item duplicates an owned one, no header appears.
						if(topicEntity != null && !isExistInList(topicList,topicEntity)) {
							if(isAdd) {
								topicList.add(topicSearchTitleEntity);
								isAdd = false;
							}
							topicList.add(topicEntity);
						}
					}
				} else {
					// On a next page the header is added unless the shown list already contains
					// it, even if every item turns out to be a duplicate.
					if(!searchEntityList.contains(topicSearchTitleEntity)) {
						topicList.add(topicSearchTitleEntity);
					}
					for(int i = 0; i < searchTopicArray.length(); i++) {
						ThreadsTopicSearchEntity topicEntity = parseItem(searchTopicArray.getJSONObject(i));
						if(topicEntity != null && !isExistInList(topicList,topicEntity) && !isExistInList(searchEntityList, topicEntity)) {
							topicList.add(topicEntity);
						}
					}
				}
				
			} else {
				// An empty "other" array ends parsing here, so the word list is not read.
				return topicList;
			}
		}
		
		// getJSONArray throws when "wordList" is missing, which fails the whole parse.
		JSONArray wordArray = obj.getJSONArray("wordList");
		_words = new String[wordArray.length()];
		for(int i = 0; i < wordArray.length(); i++) {
			_words[i] = wordArray.getString(i);
		}
		
		return topicList;
	}
	
	
	
	/**
	 * Matches topics by id only. Entries with a null id, including section headers if their id is
	 * null, never count as a match.
	 */
	private boolean isExistInList(List<ThreadsTopicSearchEntity> topicList, ThreadsTopicSearchEntity topicEntity) {
		if(topicList == null || topicEntity == null) {
			return false;
		}
		Iterator<ThreadsTopicSearchEntity> iterator = topicList.iterator();
		while(iterator.hasNext()) {
			ThreadsTopicSearchEntity topic = iterator.next();
			if(topic != null && topicEntity.getId() != null &&
					topic.getId() != null && topic.getId().equals(topicEntity.getId())) {
				return true;
			}
		}
		return false;
	}
	
	
	private void parseArraySearchTopic(JSONArray searchTopicArray, List<ThreadsTopicSearchEntity> topicList) throws JSONException {
		for(int i = 0; i < searchTopicArray.length(); i++) {
			ThreadsTopicSearchEntity topicEntity = parseItem(searchTopicArray.getJSONObject(i));
			
			if(topicEntity != null) {
				topicList.add(topicEntity);
			}
		}
	}

	/**
	 * "extra" is required. getJSONObject throws if it is absent, so one malformed item fails the
	 * whole parse.
	 */
	private ThreadsTopicSearchEntity parseItem(JSONObject jsonObject) throws JSONException {
		String topicId = JsonParamAnalyze.getString(jsonObject, "tid");
		String topicTitle = JsonParamAnalyze.getString(jsonObject, "content");
		JSONObject extraObj = jsonObject.getJSONObject("extra");
		String topicTag = JsonParamAnalyze.getString(extraObj, "topic");
		String topicImg = JsonParamAnalyze.getString(extraObj, "img");
		long focusNum = JsonParamAnalyze.getLong(extraObj, "focuses");
		long followNum = JsonParamAnalyze.getLong(extraObj, "follows");
		return new ThreadsTopicSearchEntity(topicId, topicImg, topicTag, followNum, focusNum, topicTitle);
	}
}
