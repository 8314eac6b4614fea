/*
 * Static helpers for sharing to QQ and WeChat through the platform library, and for picking a
 * random line from a string-array resource.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentShareToQqParam;
import com.obrabex.libs.platform.tencent.WxShareParam;

import java.util.Random;

import org.json.JSONObject;

public class ShareHelper {

    /**
     * Builds the Tencent platform from the app's Tencent configuration and shares a link with
     * title, image and summary; a null listener is replaced by one that only logs.
     */
    public static void shareToQQ(Activity activity, String title, String jumpUrl, String summary, String imgUrl, IPlatformListener listener) {

        // platform 1 is Tencent
        PlatformTencent platformTencent = (PlatformTencent) PlatformFacotry.createPlatform(activity,
                1, PlatformCfg.getTencentCfg());
        TencentShareToQqParam shareToQqParam = new TencentShareToQqParam(jumpUrl, title, imgUrl);
        shareToQqParam.setSummary(summary);

        platformTencent.shareToQq(activity, shareToQqParam, listener == null ? getPlatformListener() : listener);
    }

    public static void shareTextToWX(final Activity activity, final String text, boolean toCircle) {

        // Only the text and the toCircle flag vary here; the other fields are passed as null.
        WxShareParam wxShareParam = new WxShareParam("YOUR_WX_APP_ID", null, text, null, null, toCircle);
        PlatformTencent.shareTextToWx(activity, wxShareParam);
    }

    /**
     * 随机提取文案
     */
    public static String getFeedFromArray(Context context, int resId) {

        String[] array = context.getResources().getStringArray(resId);
        int size = array.length;
        if(null == array || size < 1){
            return null;
        }
        // nextInt(size) yields an index from 0 to size-1, so each entry is equally likely.
        int index = new Random().nextInt(size);

        return array[index];
    }
    /**
     * The default listener for shareToQQ logs an error, success or cancel and does nothing else.
     */
    private static IPlatformListener getPlatformListener() {

        return new IPlatformListener() {

            @Override
            public void onError() {
                SwitchLogger.e("ShareHelper", "IPlatformListener  share error!!!");
            }

            @Override
            public void onComplete(JSONObject response) {
                SwitchLogger.d("ShareHelper", "IPlatformListener  share succ");
            }

            @Override
            public void onCancel() {
                SwitchLogger.d("ShareHelper", "IPlatformListener  share cancel");
            }
        };

    }

}
