// Stand-in for Umeng common SDK's StatLogger (com.umeng.commonsdk.statistics.common): its debug log.
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public class StatLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
