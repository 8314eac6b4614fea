// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): page-time tracking. Records
// and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
