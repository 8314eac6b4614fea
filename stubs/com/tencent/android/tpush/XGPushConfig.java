// Stand-in for the XG push SDK's XGPushConfig (com.tencent.android.tpush). No push service: there is
// no device token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    /**
     * Both arguments are ignored, so no debug logging is turned on, unlike the XG SDK.
     */
    public static void enableDebug(Context context, boolean debug) {
    }

    public static String getToken(Context context) {
        return null;
    }
}
