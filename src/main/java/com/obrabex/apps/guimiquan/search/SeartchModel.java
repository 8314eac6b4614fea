/*
 * Runs keyword searches against four server endpoints and turns each JSON response into a flat
 * list of entity objects. Every search method sends the account's auth and pauth tokens with the
 * keyword (and a track value for the user, topic and post searches), starts a GET through
 * NHttpRequestHelper, and converts the response in that request's doParse. onSuccess then hands
 * the list on together with the _words and _trackId fields, which doParse writes on this shared
 * instance. The multi search groups users, topics and posts into one list with header and "more"
 * markers; the other three searches return a single kind of entity.
 */
package com.obrabex.apps.guimiquan.search;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchMoreEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchTagEntity;
import com.obrabex.apps.guimiquan.search.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeartchModel {
	
	/**
	 * words comes from the response's "wordList" array; trackId is "" for the multi search.
	 * onError passes on only the helper's error code and drops the error JSON.
	 */
	public interface Callback {
		public void onSucc(List<Object> list, String[] words, String trackId);
		public void onError(int ret);
	}
	
	private static final String URL_MUTILSEARCH = "/mobi/v7/search/multi.json";
	private static final String URL_TOPIC_SEARCH = "/mobi/v6/search/topic_only.json";
	private static final String URL_POST_SEARCH = "/mobi/v7/search/thread_only.json";
	private static final String URL_USER_SEARCH = "/mobi/v6/search/user.json";
	
	/**
	 * Only the user, topic and post searches replace this list, so getList returns their latest
	 * result or the initial empty list, never the grouped multi result.
	 */
	private List<Object> _list = new ArrayList<Object>();
	/**
	 * Null until a parse has filled it from "wordList".
	 */
	private String[] _words;
	/**
	 * Set only from the "track" field of the single-type searches; the multi search neither reads
	 * nor changes it.
	 */
	private String _trackId;
	
	public List<Object> getList() {
		return _list;
	}
	
	public void search(final Context context, final String searchString, final Callback callback) {
		Map<String,String> params = new HashMap<String,String>();
		LoginBusiness login = new LoginBusiness(context);
		params.put("auth", login.getAccount().getAuth());
		params.put("pauth", login.getAccount().getPauth());
		params.put("keyword", searchString);
		NHttpRequestHelper<List<Object>> nRequestHelper = new NHttpRequestHelper<List<Object>>(context, new NHttpRequestHelper.Callback<List<Object>>() {

			@Override
			public void onSuccess(List<Object> result) {
				if(callback != null) {
					// The multi response is never read for a track, so "" is passed in its place.
					callback.onSucc(result, _words, "");
				}
			}

			@Override
			public void onError(int errorCode, JSONObject obj) {
				if(callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public List<Object> doParse(JSONObject jsonObject) throws JSONException {
				// Here "data" is an object holding three arrays plus moreTopic, moreThread and
				// moreUser ints; getJSONArray and getInt throw JSONException when a key is
				// missing, so a partial response fails the whole parse.
				JSONObject jsonObj = jsonObject.getJSONObject("data");
				JSONArray userArray = jsonObj.getJSONArray("userList");
				JSONArray PostArray = jsonObj.getJSONArray("threadList");
				JSONArray TopicArray = jsonObj.getJSONArray("topicList");
				
				List<Object> topicList = parseTopic(TopicArray);
				List<Object> postList = parsePost(PostArray);
				List<Object> userList = paraseUserList(userArray);
				boolean moreTopic = false;
				boolean moreThread = false;
				boolean moreUser = false;
				
				// Only the value 1 sets a flag; 0 or any other integer leaves it false.
				if(jsonObj.getInt("moreTopic") == 1) {
					moreTopic = true;
				}
				if(jsonObj.getInt("moreThread") == 1) {
					moreThread = true;
				}
				if(jsonObj.getInt("moreUser") == 1) {
					moreUser = true;
				}
				
				// The word list sits at the top level of the response, beside "data", not inside
				// it.
				JSONArray wArray = jsonObject.getJSONArray("wordList");
				_words = new String[wArray.length()];
				for(int i = 0; i < wArray.length(); ++i) {
					_words[i] = wArray.getString(i);
				}
				// Arguments go in parameter order (users, posts, topics); the display order is
				// decided inside parseMultiList.
				return parseMultiList(userList, postList, topicList,moreUser,moreThread,moreTopic);
			}
		});
		nRequestHelper.startGetting( URL_MUTILSEARCH, params);
	}
	
	public void searchUser(final Context context, final String searchString, final String trackId, final Callback callback) {
		Map<String,String> params = new HashMap<String,String>();
		LoginBusiness login = new LoginBusiness(context);
		params.put("auth", login.getAccount().getAuth());
		params.put("pauth", login.getAccount().getPauth());
		params.put("keyword", searchString);
		// The caller's trackId is sent to the server, but the value handed to onSucc is the
		// "track" read back from the response.
		params.put("track", trackId);
		NHttpRequestHelper<List<Object>> nRequestHelper = new NHttpRequestHelper<List<Object>>(context, new NHttpRequestHelper.Callback<List<Object>>() {

			@Override
			public void onSuccess(List<Object> result) {
				if(callback != null) {
					callback.onSucc(result, _words, _trackId);
				}
			}

			@Override
			public void onError(int errorCode, JSONObject errorObject) {
				if(callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public List<Object> doParse(JSONObject jsonObject) throws JSONException {
				// Unlike the multi search, "data" is the array of results itself.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				_list = paraseUserList(jsonArray);
				
				JSONArray wArray = jsonObject.getJSONArray("wordList");
				_words = new String[wArray.length()];
				for(int i = 0; i < wArray.length(); ++i) {
					_words[i] = wArray.getString(i);
				}
				// getString throws if "track" is absent, failing the parse.
				_trackId = jsonObject.getString("track");
				return _list;
			}
		});
		nRequestHelper.startGetting( URL_USER_SEARCH, params);
	}
	
	public void searchTopic(final Context context, final String searchString, final String trackId, final Callback callback) {
		Map<String,String> params = new HashMap<String,String>();
		LoginBusiness login = new LoginBusiness(context);
		params.put("auth", login.getAccount().getAuth());
		params.put("pauth", login.getAccount().getPauth());
		params.put("keyword", searchString);
		params.put("track", trackId);
		NHttpRequestHelper<List<Object>> nRequestHelper = new NHttpRequestHelper<List<Object>>(context, new NHttpRequestHelper.Callback<List<Object>>() {

			@Override
			public void onSuccess(List<Object> result) {
				if(callback != null) {
					callback.onSucc(result, _words, _trackId);
				}
			}

			@Override
			public void onError(int errorCode, JSONObject errorObject) {
				if(callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public List<Object> doParse(JSONObject jsonObject) throws JSONException {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Same response shape as the user search, parsed as topics.
				_list = parseTopic(jsonArray);
				
				JSONArray wArray = jsonObject.getJSONArray("wordList");
				_words = new String[wArray.length()];
				for(int i = 0; i < wArray.length(); ++i) {
					_words[i] = wArray.getString(i);
				}
				_trackId = jsonObject.getString("track");
				return _list;
			}
		});
		nRequestHelper.startGetting( URL_TOPIC_SEARCH, params);
	}
	
	public void searchPost(final Context context, final String searchString, final String trackId, final Callback callback) {
		Map<String,String> params = new HashMap<String,String>();
		LoginBusiness login = new LoginBusiness(context);
		params.put("auth", login.getAccount().getAuth());
		params.put("pauth", login.getAccount().getPauth());
		params.put("keyword", searchString);
		params.put("track", trackId);
		NHttpRequestHelper<List<Object>> nRequestHelper = new NHttpRequestHelper<List<Object>>(context, new NHttpRequestHelper.Callback<List<Object>>() {

			@Override
			public void onSuccess(List<Object> result) {
				if(callback != null) {
					callback.onSucc(result, _words, _trackId);
				}
			}

			@Override
			public void onError(int errorCode, JSONObject errorObject) {
				if(callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public List<Object> doParse(JSONObject jsonObject) throws JSONException {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Same response shape again, with the entries parsed as posts.
				_list = parsePost(jsonArray);
				
				JSONArray wArray = jsonObject.getJSONArray("wordList");
				_words = new String[wArray.length()];
				for(int i = 0; i < wArray.length(); ++i) {
					_words[i] = wArray.getString(i);
				}
				_trackId = jsonObject.getString("track");
				return _list;
			}
		});
		nRequestHelper.startGetting( URL_POST_SEARCH, params);
	}
	
	/**
	 * Entries for which CommonItemParser.parseTopic returns null are skipped, so the list can be
	 * shorter than the array; an element that is not an object makes getJSONObject throw.
	 */
	private List<Object> parseTopic(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
    	for(int i = 0; i < array.length(); ++i) {
    		JSONObject jsonObject = array.getJSONObject(i);
    		TopicItemEntity entity = CommonItemParser.parseTopic(jsonObject);
    		if(entity != null) {
    			list.add(entity);
    		}
    	}
    	return list;
    }
    
	/**
	 * Same as parseTopic but through parseEntity, so the list holds BaseItemEntity objects.
	 */
	private List<Object> parsePost(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
    	for(int i = 0; i < array.length(); ++i) {
    		JSONObject jsonObject = array.getJSONObject(i);
    		BaseItemEntity entity = CommonItemParser.parseEntity(jsonObject);
    		if(entity != null) {
    			list.add(entity);
    		}
    	}
    	return list;
    }
    
    /**
     * Each element yields one UserEntity with no filtering: id, name, icon and about are required
     * and throw when missing, while guimiId defaults to "" and homeStatus to 0.
     */
    private List<Object> paraseUserList(JSONArray jsonArray) throws JSONException {
    	List<Object> list = new ArrayList<Object>();
    	for(int i = 0; i < jsonArray.length(); ++i) {
    		JSONObject json = jsonArray.getJSONObject(i);
    		list.add(new UserEntity(json.getString("id"), json.getString("name"), json.getString("icon"), json.getString("about"), json.optString("guimiId", ""), json.optInt("homeStatus", 0)));
    	}
    	return list;
    }
    
    // Section order: users, topics, posts; "more" types: 0 user, 2 topic, 1 post
    private List<Object> parseMultiList(List<Object> userList, List<Object> postList, List<Object> topicList, boolean moreUser, boolean morePost, boolean moreTopic) {
    	List<Object> list = new ArrayList<Object>();
    	if(userList != null && userList.size() > 0) {
    		list.add(new SearchTagEntity("蜜友"));
    		list.addAll(userList);
    		if(moreUser) {
    			list.add(new SearchMoreEntity(0));
    		}
    	}
    	
    	if(topicList != null && topicList.size() > 0) {
    		list.add(new SearchTagEntity("话题圈"));
    		list.addAll(topicList);
    		if(moreTopic) {
    			list.add(new SearchMoreEntity(2));
    		}
    	}
    	
    	if(postList != null && postList.size() > 0) {
    		list.add(new SearchTagEntity("帖子"));
    		list.addAll(postList);
    		if(morePost) {
    			list.add(new SearchMoreEntity(1));
    		}
    	}
    	return list;
    }
}
