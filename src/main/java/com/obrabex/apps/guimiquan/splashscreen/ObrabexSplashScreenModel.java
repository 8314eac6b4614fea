/*
 * Requests splash screen data for a given image size by GET and turns the JSON reply into a
 * SplashScreenEntity that is handed to the callback.
 */
package com.obrabex.apps.guimiquan.splashscreen;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObrabexSplashScreenModel {
    
    public static void getSplashScreen(Context context, String size, NHttpRequestHelper.Callback<SplashScreenEntity> callback) {
        NHttpRequestHelper<SplashScreenEntity> request = new NHttpRequestHelper<SplashScreenEntity>(context, callback);
        Map<String, String> params = new HashMap<String, String>();
        // The size is the "high", "middle" or "low" string chosen by ObrabexSplashScreenLogic.
        params.put("size", size);
        request.startGetting("/mobi/v5/config/splash_screen.json", params);
    }
    
    public static SplashScreenEntity parseSplashScreen(JSONObject json) throws JSONException {
        SplashScreenEntity data;
        // Missing keys inside "data" become empty strings or 0; with no "data" at all the entity
        // is empty with expiration 0, which the splash logic treats as expired.
        if(json.has("data")) {
            JSONObject dataJson = json.getJSONObject("data");
            String btnDesc = dataJson.optString("btnDesc");
            String btnLink = dataJson.optString("btnLink");
            String imgUrl = dataJson.optString("img");
            long time = dataJson.optLong("endTimestamp");
            data = new SplashScreenEntity(btnDesc, btnLink, imgUrl, time);
        } else {
            data = new SplashScreenEntity("", "", "", 0);
        }
        return data;
    }
}
