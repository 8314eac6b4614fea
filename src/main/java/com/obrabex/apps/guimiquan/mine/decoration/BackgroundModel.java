/*
 * Builds the background-related server requests and parses their JSON replies. Each request method
 * creates an HttpRequestHelper bound to the caller's activity and callback, fills a parameter map,
 * and starts a GET on a fixed path. Results come back only through that callback. The parse
 * methods turn a response object into entities: lists come from the data and pins arrays, and each
 * array element is mapped field by field.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundModel {
	
	public static void getBackgroundList(Activity activity, LoginBusiness loginBusiness, 
			String track, HttpRequestHelper.Callback callback) {
		
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		// Credentials come from the logged-in account, so getAccount must return an account when
		// this is called.
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		
		// A null or blank track is left out, which asks for the first page. Any other value is
		// sent as given to ask for the next page.
		if (track != null && !track.trim().equals("")) {
			params.put("track", track);
		}
		
		helper.startGetting("/mobi/v6/background/list.json", params);
	}
	
	/**
	 * Sends only the banner id, with no account credentials.
	 */
	public static void reportBannerClick(Activity activity, String id, HttpRequestHelper.Callback callback) {
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("id", id);
		
		helper.startGetting("/mobi/v6/banner/click_report.json", params);
	}
	
	/**
	 * Same parameters and paging rule as getBackgroundList, but requests the user's own
	 * backgrounds.
	 */
	public static void getMyBackgroundList(Activity activity, LoginBusiness loginBusiness, 
			String track, HttpRequestHelper.Callback callback) {
		
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		
		if (track != null && !track.trim().equals("")) {
			params.put("track", track);
		}
		
		helper.startGetting("/mobi/v6/background/my_list.json", params);
	}
	
	/**
	 * Sends the chosen background id together with the account credentials.
	 */
	public static void setBackground(Activity activity, LoginBusiness loginBusiness, 
			String id, HttpRequestHelper.Callback callback) {
		
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("id", id);
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		
		helper.startGetting("/mobi/v6/background/use.json", params);
	}
	
	/**
	 * Same parameters as setBackground, sent to the permission path.
	 */
	public static void getBackgroundPermission(Activity activity, LoginBusiness loginBusiness, 
			String id, HttpRequestHelper.Callback callback) {
		
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("id", id);
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		
		helper.startGetting("/mobi/v6/background/auth.json", params);
	}
	
	/**
	 * Sends only the id, with no account credentials.
	 */
	public static void getBackgroundDetail(Activity activity, String id, HttpRequestHelper.Callback callback) {
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("id", id);
		
		helper.startGetting("/mobi/v6/background/detail.json", params);
	}
	
	/**
	 * Reads both lists from the same response object; a missing array yields an empty list.
	 */
	public static BackgroundEntity parseBackground(JSONObject json) throws JSONException {
		BackgroundEntity entity = new BackgroundEntity();
		
		entity.setAdvertItemList(parseAdvertItemList(json));
		entity.setItemList(parseItemList(json));
		
		return entity;
	}
	
	public static List<BackgroundAdvertItemEntity> parseAdvertItemList(JSONObject json) throws JSONException {
		List<BackgroundAdvertItemEntity> list = new ArrayList<BackgroundAdvertItemEntity>();
		
		// A missing pins key yields an empty list. A pins value that is not an array, or an
		// element that is not an object, makes org.json throw JSONException.
		if (json.has("pins")) {
			JSONArray array = json.getJSONArray("pins");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonItem = array.getJSONObject(i);
				list.add(parseAdvertItemEntity(jsonItem));
			}
		}
		
		return list;
	}
	
	public static List<BackgroundItemEntity> parseItemList(JSONObject json) throws JSONException {
		List<BackgroundItemEntity> list = new ArrayList<BackgroundItemEntity>();
		
		// The same rule holds for the data key; each element goes through parseItemEntity, keeping
		// the server's order.
		if (json.has("data")) {
			JSONArray array = json.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonItem = array.getJSONObject(i);
				list.add(parseItemEntity(jsonItem));
			}
		}
		
		return list;
	}
	
	private static BackgroundAdvertItemEntity parseAdvertItemEntity(JSONObject json) throws JSONException {
		BackgroundAdvertItemEntity entity = new BackgroundAdvertItemEntity();
		
		entity.setId(JsonUtil.getString(json, "id"));
		entity.setImg(JsonUtil.getString(json, "img"));
		entity.setLink(JsonUtil.getString(json, "link"));
		
		return entity;
	}
	
	public static BackgroundItemEntity parseItemEntity(JSONObject json) throws JSONException {
		BackgroundItemEntity entity = new BackgroundItemEntity();
		
		entity.setId(JsonUtil.getString(json, "id"));
		entity.setTitle(JsonUtil.getString(json, "title"));
		entity.setDescription(JsonUtil.getString(json, "description"));
		entity.setPicUrl(JsonUtil.getString(json, "picUrl"));
		// The grid adapter uses level as a 1-based index into its ten level drawables.
		entity.setLevel(JsonUtil.getInt(json, "level"));
		// The grid adapter shows a tag image only for obtainWay 1 or 2.
		entity.setObtainWay(JsonUtil.getInt(json, "obtainWay"));
		entity.setActivityUrl(JsonUtil.getString(json, "activityUrl"));
		entity.setStatus(JsonUtil.getInt(json, "status"));
		// isNew arrives as a number; any nonzero value, not only 1, counts as new.
		entity.setIsNew(JsonUtil.getInt(json, "isNew") != 0);
		
		return entity;
	}
}
