/*
 * Queries the server's video-permission endpoint with the logged-on account's auth and pauth
 * values and keeps the answer as a "whiteList" flag in the inherited storage. request sends the
 * query, the callback's doParse stores the result, and isInWhiteList reads that stored flag later.
 */
package com.obrabex.apps.guimiquan.common.appEnterRequester;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPermissionRequester extends AppEnterRequester{
	
	public VideoPermissionRequester(Context context) {
		super(context,AppEnterRequesterKeyNameCfg.VIDEO_PERMISSION_UNIQUE_KEY);
	}

	@Override
	public void request(Handler handler) {
        // The login check runs only when a context is present; with no context the request goes
        // ahead without it.
        if(context != null){
            if (!LoginBusiness.getInstance().isLogon()) {
                return;
            } 
        }
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
		NHttpRequestHelper.Callback callback = new NHttpRequestHelper.Callback<Object>(){

			@Override
			public void onError(int what, JSONObject json) {
			}

			@Override
			public void onSuccess(Object obj) {
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				// Expects a body like {"data":{"isWhite":n}}, and a missing key throws
				// JSONException out of doParse. Only 1 stores true, so 0 or 2 both store false.
				// onError and onSuccess are empty, so this stored flag is the callback's only
				// effect.
				json = json.getJSONObject("data");
				int isWhite = json.getInt("isWhite");
				storage.putBoolean("whiteList", isWhite == 1);
				return null;
			}
			
		};
		NHttpRequestHelper httpHelper = new NHttpRequestHelper<Object>(context, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        String relativeUrl = "/mobi/v6/daily/vali_video_permission.json";
        httpHelper.startGetting(relativeUrl, params);
	}
	
	/**
	 * Returns what doParse last stored under "whiteList".
	 */
	public boolean isInWhiteList(){
		return storage.getBoolean("whiteList");
	}

}
