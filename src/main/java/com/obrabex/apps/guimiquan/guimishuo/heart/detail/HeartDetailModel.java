/*
 * Loads one article's details from the server and turns the JSON into a HeartDetailEntity.
 * getHeartDetail() sends the id, plus auth values when logged in. NHttpRequestHelper then runs
 * doParse(), which calls parseHeartDetail(), and passes the result to onSuccess. Success and
 * failure are forwarded to the caller's Callback only when it is non-null. The content array is
 * parsed block by block, and blocks of unknown type are dropped.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentGifItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentPictureItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentTextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentVideoItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartDetailModel {

	/**
	 * Receives either the parsed entity or an error code; getHeartDetail() accepts a null Callback
	 * and then reports nothing.
	 */
	interface Callback {
		public void onSucc(HeartDetailEntity entity);
		public void onFail(int errCode);
	}
	
	// 获取心情详情	
	public static void getHeartDetail(final Activity activity, 
										final String id, final Callback callback) {
		NHttpRequestHelper<HeartDetailEntity> helper = new NHttpRequestHelper<HeartDetailEntity>(activity, 
				new NHttpRequestHelper.Callback<HeartDetailEntity>() {

					@Override
					public void onSuccess(HeartDetailEntity result) {
						if (callback != null) {
							callback.onSucc(result);
						}
					}

					@Override
					public void onError(int errCode, JSONObject data) {
						if (callback != null) {
							callback.onFail(errCode);
						}
					}

					@Override
					public HeartDetailEntity doParse(JSONObject object)
							throws JSONException {
						
						// The entity takes its id from the request argument, not from the
						// response.
						return parseHeartDetail(id, object);
					}
			
		});
		
		Map<String, String> params  = new HashMap<String, String>();
		LoginBusiness       business= LoginBusiness.getInstance();
		// Auth values are added only for logged-in users, so the detail can also be fetched
		// anonymously.
		if (business.isLogon()) {
			params.put("auth", business.getAccount().getAuth());
			params.put("pauth", business.getAccount().getPauth());
		}
		params.put("id", id);
		helper.startGetting("/mobi/v7/hearthole/article_detail.json", params);
	}
	
	/**
	 * getString and getInt throw JSONException when a key is missing, which fails the whole parse.
	 * Keys read with optString or optInt fall back to "" or 0 instead.
	 */
	private static HeartDetailEntity parseHeartDetail(String id, JSONObject object) throws JSONException {
		HeartDetailEntity entity = new HeartDetailEntity();
		entity.setId(id);
		JSONObject data = object.getJSONObject("data");
		entity.setTitle(data.getString("title"));		
		entity.setReadCount(data.getString("read"));
		entity.setFrom(data.getString("from"));
		entity.setFromLink(data.getString("fromurl"));
		entity.setLinkType(data.getString("urltype"));
		entity.setCategory(data.getString("category"));
		// A missing iscollect becomes "", which setCollectView() shows as not collected.
		entity.setIsCollect(data.optString("iscollect"));
		entity.setShareImg(data.optString("shareImg"));
		entity.setReplyCount(data.getInt("postCount"));
		
		JSONArray content = data.getJSONArray("content");
		List<BaseContentItemEntity> contentEntityList = new ArrayList<BaseContentItemEntity>();
		int len = content.length();
		for(int i = 0; i < len; i++){
			JSONObject obj = content.getJSONObject(i); 
			BaseContentItemEntity contentEntity = parseContentEntity(obj);
			// Blocks of unknown type come back as null and are skipped, so the list holds only
			// recognised blocks.
			if(contentEntity != null)
				contentEntityList.add(contentEntity);
		}
		entity.setContentEntityList(contentEntityList);
		return entity;
	}

	private static BaseContentItemEntity parseContentEntity(JSONObject object)
			throws JSONException {
		if(null == object)
			return null;
		BaseContentItemEntity contentEntity = null;
		
		// Type 0 is text, 1 is an image and 2 is a video; any other type returns null.
		int type = object.getInt("type");		
		if (type == 0) {
			// text		
			String title = object.getString("detail");
			contentEntity = new HeartContentTextItemEntity(title);
		} else if (type == 1) {
			// picture					
			String link = object.getString("link");
			String linkType = object.getString("linkType");
			String detail  = object.getString("detail");
			int width  = object.getInt("width");
			int height  = object.getInt("height");	
			
			// An image whose detail URL ends in ".gif" becomes a GIF entity. The check is
			// case-sensitive, so ".GIF" is treated as a plain picture.
			if (detail.endsWith(".gif")){
				contentEntity = new HeartContentGifItemEntity(link,linkType,detail,width,height);
			}else{
				contentEntity = new HeartContentPictureItemEntity(link,linkType,detail,width,height);
			}
		} else if (type == 2) {
			// video
			String link = object.getString("detail");
			int width  = object.getInt("width");
			int height  = object.getInt("height");	
			String cover = object.getString("cover");
			int duration = object.optInt("duration");
			contentEntity = new HeartContentVideoItemEntity(link,width,height,cover,duration);
		} 
		return contentEntity;
	}
	
}
