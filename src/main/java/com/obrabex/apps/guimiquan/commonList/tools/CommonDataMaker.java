/*
 * Builds authenticated GET requests for list screens: a tracked fetch of any URL, and adding or
 * removing focus on a topic. Each method first asks the inherited isReady. If it passes, the
 * method adds the inherited auth and pauth values to the parameters and hands them to a new
 * HttpRequestHelper with the caller's callback.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.IdUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonDataMaker extends BaseDataMaker {
    
    public void getTrackData(Context ctx, String url, Map<String,String> params, HttpRequestHelper.Callback callback, String trackUrl){
        // params is written into directly, so it must be non-null and mutable, and the caller's
        // map keeps these keys afterwards; keys of the same name already present are overwritten.
        if(isReady(ctx)){
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("track", trackUrl);
            params.put("deviceId", IdUtil.getDeviceUniqueId(ctx));
            params.put("channel", GmqUtil.getInstallChannel(ctx));
            HttpRequestHelper helper = new HttpRequestHelper(ctx, callback);
            helper.startGetting(url, params);
        } else {
            // When not ready, no request is made; a non-null callback gets onError(-1) instead,
            // and with a null callback the call does nothing.
            if(null != callback) {
                callback.onError(-1);
            }
        }
    }
    
    public void showFocus(Context ctx, String topicId, HttpRequestHelper.Callback callback){
        if(isReady(ctx)){
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("id", topicId);
            HttpRequestHelper helper = new HttpRequestHelper(ctx, callback);
            // Only the endpoint differs from cancelFocus; both send the topic id under the key id.
            helper.startGetting("/mobi/v3/topic/focus_add.json", params);
        } else {
            if(null != callback) {
                callback.onError(-1);
            }
        }
    }
    
    public void cancelFocus(Context ctx, String topicId, HttpRequestHelper.Callback callback){
        if(isReady(ctx)){
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("id", topicId);
            HttpRequestHelper helper = new HttpRequestHelper(ctx, callback);
            helper.startGetting("/mobi/v3/my/topic_focus_del.json", params);
        } else {
            if(null != callback) {
                callback.onError(-1);
            }
        }
    }

}
