/*
 * Asks the server to close the broadcaster's live room: a GET to the close endpoint carrying the
 * auth string, with the reply handed to the caller's callback.
 */
package com.obrabex.apps.guimiquan.live.anchor;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class LiveAnchorModel {

	// 关闭直播
	public static void close(Context context, String authStr, NHttpRequestHelper.Callback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", authStr);
		
		String url = "/mobi/v6/liveroom/close.json";
		NHttpRequestHelper httpRequestHelper = new NHttpRequestHelper(context, callback);
		httpRequestHelper.startGetting(url, params);
	}
	
}
