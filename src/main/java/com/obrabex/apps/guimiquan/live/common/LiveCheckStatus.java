/*
 * Asks the server whether a live room is closed, and parses the reply's data.isClosed integer for
 * the callback.
 */
package com.obrabex.apps.guimiquan.live.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCheckStatus {

    public static void check(Context context, String auth, String liveId,
            NHttpRequestHelper.Callback<Integer> callback) {

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("auth", auth);
        paramMap.put("liveId", liveId);
        new NHttpRequestHelper<Integer>(context, callback).startGetting(
                "/mobi/v6/liveroom/status.json", paramMap);

    }

    /**
     * Throws JSONException when data or isClosed is missing; callers treat 0 as open and any other
     * value as closed.
     */
    public static int parse(JSONObject obj) throws JSONException {

        JSONObject dataObj = obj.getJSONObject("data");
        int isClosed = dataObj.getInt("isClosed");

        return isClosed;
    }
}
