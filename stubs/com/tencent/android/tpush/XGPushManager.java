// Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush). No push service:
// registering does nothing, and an activity is never started from a notification click.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context) {
    }

    public static void registerPush(Context context, String account) {
    }

    public static void unregisterPush(Context context) {
    }

    /**
     * No tag is set, and no onSetTagResult follows, unlike the XG SDK.
     */
    public static void setTag(Context context, String tagName) {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
