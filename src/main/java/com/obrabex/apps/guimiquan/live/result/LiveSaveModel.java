/*
 * Sends the save request for the live stream. The only parameter is the auth token under the key
 * "auth", sent to the fixed stream_save path, and the outcome is reported through the caller's
 * callback.
 */
package com.obrabex.apps.guimiquan.live.result;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;

public class LiveSaveModel {
	//保存直播视频
	public static void save(Context ctx,String auth,NHttpRequestHelper.Callback callback){
		NHttpRequestHelper<Object> httpHelper = new NHttpRequestHelper<Object>(ctx, callback);
		HashMap<String,String> params = new HashMap<String,String>(1);
		params.put("auth", auth);
		String apiPath = "/mobi/v6/liveroom/stream_save.json";
		httpHelper.startGetting(apiPath, params);
	}
}
