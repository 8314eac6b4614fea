/*
 * Builds the parameters for the profile page's server calls: fetching a user's info and post list,
 * setting a friend's remark, and adding or removing a blacklist entry. Each method first checks
 * isReady(context). It then puts the inherited auth and pauth values and its own fields into a new
 * map, and hands the path and map to a new HttpRequestHelper or HttpPostHelper. When not ready, it
 * reports an error to the callback or listener if one was given.
 */
package com.obrabex.apps.guimiquan.zone;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpPostHelper;

import java.util.HashMap;
import java.util.Map;

public class ZoneDataMaker extends BaseDataMaker{
	/**
	 * 获取个人主页信息
	 */
	public void getZoneInfo(Context context, String uid, HttpRequestHelper.Callback requestCallback){
		// When not ready, no request is made and a non-null callback gets error code -1 instead.
		if( isReady(context) ){
			String subUrl = "/mobi/v7/home/user_info.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			// The two profile calls send the target user as userId, while the remark and blacklist
			// calls below send it as uid.
			params.put("userId", uid);
			
			HttpRequestHelper request = new HttpRequestHelper(context, requestCallback);
			request.startGetting(subUrl, params);
		} else if(requestCallback != null) {
			requestCallback.onError(-1);
		}
	}
	
	/**
	 * 获取个人主页主题列表
	 */
	public void getZonePostList(Context context, String uid, HttpRequestHelper.Callback requestCallback, String track){
		if( isReady(context) ){
			String subUrl = "/mobi/v6/home/user_threads.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("userId", uid);
			// track is put into the map unchanged, and HashMap accepts a null value here as well.
			params.put("track", track);
			
			HttpRequestHelper request = new HttpRequestHelper(context, requestCallback);
			request.startGetting(subUrl, params);
		} else if(requestCallback != null) {
			requestCallback.onError(-1);
		}
	}
	
	/**
	 * 修改好友备注
	 * @param strMarkName 备注名
	 */
	public void renameFriend(Context context, String ouid, HttpListener listener, String strMarkName) {
		if (isReady(context)) {
			String subUrl = "/mobi/v3/friend/remark.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("uid", ouid);
			params.put("remark", strMarkName);
			
			// These calls report through an HttpListener, whose onError takes no code, instead of
			// HttpRequestHelper.Callback.
			HttpPostHelper request = new HttpPostHelper(context, listener);
			request.startGetting(subUrl, params);
		} else if(listener != null) {
			listener.onError();
		}
	}
    
    /**
     * Same shape as removeBlackName below, differing only in the path.
     */
    public void addBlackName(Context context, String ouid, HttpListener listener){
        if( isReady(context) ){
            String subUrl = "/mobi/v3/blacklist/add.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", ouid);
            
            HttpPostHelper request = new HttpPostHelper(context, listener);
            request.startGetting(subUrl, params);
        }else if(listener != null){
            listener.onError();
        }
    }
    
    public void removeBlackName(Context context, String ouid, HttpListener listener){
        if( isReady(context) ){
            String subUrl = "/mobi/v3/blacklist/del.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", ouid);
            
            HttpPostHelper request = new HttpPostHelper(context, listener);
            request.startGetting(subUrl, params);
        }else if(listener != null){
            listener.onError();
        }
    }
}
