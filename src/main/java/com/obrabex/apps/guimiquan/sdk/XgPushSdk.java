/*
 * Registers the device for push at startup, with no account in release builds and bound to the
 * given account in debug builds. It then adds a shared tag and logs the token. Library debug
 * output is on in both modes.
 */
package com.obrabex.apps.guimiquan.sdk;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.obrabex.libs.common.util.SwitchLogger;

public class XgPushSdk {

    public static  void  init(Context context, boolean is_debug, String account) {

        SwitchLogger.d("XgPushSdk", "XgPushSdk.init()");

        XGPushConfig.enableDebug(context, true);

        if(is_debug == false) {
            XGPushManager.registerPush(context);
        } else {
            XGPushManager.registerPush(context,  account);
        }

        XGPushManager.setTag(context,  "GMQ_TAG_ALL");

        SwitchLogger.e("XgPushSdk", "XG Push token = " + XGPushConfig.getToken(context));

    }

}
