/*
 * Fetches the splash configuration by GET, sending the app's version name as "version"; the
 * caller's callback parses the reply into a Boolean telling whether to show the ad splash.
 */
package com.obrabex.apps.guimiquan.splashscreen;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashScreenModel {
    public static void getSplashConfig(Context context, NHttpRequestHelper.Callback callback) {
        NHttpRequestHelper<Boolean> request = new NHttpRequestHelper<Boolean>(context, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", GmqUtil.getVersionName(context));
        request.startGetting("/mobi/v1/config/splash_screen_config.json", params);
    }
}
