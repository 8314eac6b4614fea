/*
 * Fetches paged topic lists for a classification and keeps the classification list config. Topic
 * requests send the classification id, a track cursor and, when logged on, auth values; the
 * response's track and hasMore are read during parsing and passed to the Callback along with the
 * list. The config lives in the topic_classification_config preferences. checkConfig fetches it
 * when the stored date sorts below the current getDate(0) string, and loadConfig stores the raw
 * response with that date. getClassificationItems reads the config, falling back to the bundled
 * asset, after clearConfigIfUpgrade drops it on a version code increase.
 */
package com.obrabex.apps.guimiquan.topic.classification;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicClassificationModel{
	private SharedPreferences sharedPreferences;

	void getData(final Activity activity,final String groupId,String track,final Callback callback){
		NHttpRequestHelper<List<TopicItemEntity>> request = new NHttpRequestHelper<List<TopicItemEntity>>(activity, new NHttpRequestHelper.Callback<List<TopicItemEntity>>() {
			// Filled by doParse and read by onSuccess of the same request.
			private String track = "";
			private boolean hasMore = true;
			
			@Override
			public void onSuccess(List<TopicItemEntity> list) {
				// Results that arrive for a finishing activity are dropped instead of reaching its
				// views.
				if(activity == null || activity.isFinishing()){
					return;
				}
				
				callback.onSuccess(list,track,hasMore);
			}

			@Override
			public void onError(int errorCode, JSONObject obj) {
				if(activity == null || activity.isFinishing()){
					return;
				}
				callback.onError();
			}

			@Override
			public List<TopicItemEntity> doParse(JSONObject obj)
					throws JSONException {
				track = JsonUtil.getString(obj, "track");
				hasMore = JsonUtil.getBoolean(obj, "hasMore");
				return parseTopicList(obj);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		LoginBusiness _loginBusiness = LoginBusiness.getInstance();
		// auth and pauth are sent only when logged on, which is why the activity resets paging
		// when the login state changes.
		if (_loginBusiness.isLogon()) {
			params.put("auth", _loginBusiness.getAccount().getAuth());
			params.put("pauth", _loginBusiness.getAccount().getPauth());
		}
		params.put("groupId", groupId);
		params.put("track", track);
		// Nothing is sent for a finishing activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		request.startGetting("/mobi/v6/topic/group_topic_list.json", params);
	}
	
	private List<TopicItemEntity> parseTopicList(JSONObject obj) throws JSONException{
		List<TopicItemEntity> list = new ArrayList<TopicItemEntity>();
		// A response without a data array throws out of doParse.
		JSONArray jsonArray = obj.getJSONArray("data");
		for(int i=0;i<jsonArray.length();i++){
			list.add(CommonItemParser.parseTopic(jsonArray.getJSONObject(i)));
		}
		return list;
	}
	
	public List<TopicClassificationItemEntity> getClassificationItems(Activity activity){
		clearConfigIfUpgrade(activity);
		
		// Stored server config takes precedence; the bundled asset is the fallback
		String defaultItemsJson = GmqUtil.getStringFromAssetsFile(activity, "topic_classification_config.json");
		List<TopicClassificationItemEntity> list = parseClassificationItems(getSharedPreferences(activity)
				.getString("items", defaultItemsJson));
		// A stored config that parses to no items, such as a malformed response, falls back to the
		// asset.
		return list.size() == 0 ? parseClassificationItems(defaultItemsJson) : list;
	}
	
	private void clearConfigIfUpgrade(Activity activity){
		SharedPreferences sp = getSharedPreferences(activity);
		int oldVer = sp.getInt("config_version", 0);
		int curVer = GmqUtil.getVersionCode(activity);
		// Example: the first run reads 0, so any positive version code clears the stored items and
		// their update date, which checkConfig then treats as missing.
		if(oldVer < curVer){
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("items");
            editor.remove("items_update_date");
            editor.putInt("config_version", curVer);
            editor.commit();
		}
	}
	
	private List<TopicClassificationItemEntity> parseClassificationItems(String itemsJson){
		try {
			List<TopicClassificationItemEntity>list = new ArrayList<TopicClassificationItemEntity>();
			// Expects {data: {topic_group: [{id, name}, ...]}}. Any error, including null input or
			// a missing field, returns an empty list and discards items already read.
			JSONArray topicGroupJArr = new JSONObject(itemsJson).getJSONObject("data").getJSONArray("topic_group");
			int len = topicGroupJArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject  item = topicGroupJArr.getJSONObject(i);
				String id = item.getString("id");
				String name =item.getString("name");
				TopicClassificationItemEntity classificationEntity = new TopicClassificationItemEntity(id,name);
				list.add(classificationEntity);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<TopicClassificationItemEntity>();
		}
	}
	
	boolean checkConfig(Activity activity) {
		SharedPreferences sp = getSharedPreferences(activity);
		String updateDate = sp.getString("items_update_date", "0");
		// String.compareTo is lexicographic, so a fetch starts when the current getDate(0) string
		// sorts after the stored date, or after "0" when none is stored. The return value says a
		// fetch began, not that it succeeded.
		if (GmqUtil.getDate(0).compareTo(updateDate) > 0) {
			loadConfig(activity);
			return true;
		}
		return false;
	}
	
	private SharedPreferences getSharedPreferences(Activity activity){
		// Cached per model instance; later calls ignore the activity they pass.
		if(sharedPreferences ==null ){
			sharedPreferences = activity.getSharedPreferences("topic_classification_config", Activity.MODE_PRIVATE);
		}
		return sharedPreferences;
	}
	
	private void loadConfig(final Activity activity) {
		NHttpRequestHelper<JSONObject> request = new NHttpRequestHelper<JSONObject>(
				activity, new NHttpRequestHelper.Callback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject obj) {
						// doParse yields null for a nonzero ret, so such responses store nothing
						// and leave the date unchanged, and a later checkConfig retries.
						if (obj == null) {
							return;
						}
						SharedPreferences sp = getSharedPreferences(activity);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("items", obj.toString());
						editor.putString("items_update_date", GmqUtil.getDate(0));
						editor.commit();
					}

					// Errors store nothing, so the old date remains and a later checkConfig tries
					// again.
					@Override
					public void onError(int errorCode, JSONObject obj) {
					}

					@Override
					public JSONObject doParse(JSONObject resObj)
							throws JSONException {
						int ret = JsonUtil.getInt(resObj, "ret");
						return (ret == 0) ? resObj : null;
					}
				});

		final String TYPE = "8192";
		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", GmqUtil.getInstallChannel(activity));
		params.put("version", ActivityUtil.getCurrentVersionName(activity));
		params.put("type", TYPE);
		request.startGetting("/mobi/v4/config/latest.json", params);
	}
	
	/**
	 * track is the cursor to pass back for the next page, and hasMore tells whether such a page
	 * exists.
	 */
	interface Callback{
		void onSuccess(List<TopicItemEntity> list, String track, boolean hasMore);
		void onError();
	}
}
