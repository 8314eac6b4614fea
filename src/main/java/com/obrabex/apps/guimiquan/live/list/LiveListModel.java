/*
 * Builds and sends two GET requests to the app's relative API paths: one for a page of a user's
 * live-show list and one for a single live room. Each request goes through a new
 * NHttpRequestHelper, which delivers the reply to the caller's callback.
 */
package com.obrabex.apps.guimiquan.live.list;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;

public class LiveListModel {


    /**
     * Each call puts track, userId and auth into a new map, so a value passed as null is stored as
     * null.
     */
    public static void getLiveList(Context context, String track, String userId, String auth, NHttpRequestHelper.Callback callback) {
        final String url = "/mobi/v6/user/liveshow_threads_list.json";
        NHttpRequestHelper helper = new NHttpRequestHelper(context, callback);
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("track", track);
        hashMap.put("userId", userId);
        hashMap.put("auth", auth);
        helper.startGetting(url, hashMap);
    }

    public static void getLiveDetail(Context context, String auth, String liveId, NHttpRequestHelper.Callback callback) {
        final String url = "/mobi/v6/liveroom/get.json";
        NHttpRequestHelper helper = new NHttpRequestHelper(context, callback);
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("liveId", liveId);
        hashMap.put("auth", auth);
        helper.startGetting(url, hashMap);
    }


}
