// Stand-in for Umeng common SDK's MLog (com.umeng.commonsdk.statistics.common): its error log.
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public class MLog {
    public static void e(String msg) {
        Log.e("MobclickAgent", msg);
    }
}
