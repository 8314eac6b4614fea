/*
 * Configures the stat library's reporting at startup. Release builds report at app launch, with
 * automatic exception capture and native crash reporting. Debug builds print debug output, leave
 * exceptions to the app, turn smart reporting off and report each event instantly. Both modes then
 * log the device mid.
 */
package com.obrabex.apps.guimiquan.sdk;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.obrabex.libs.common.util.SwitchLogger;

public class MTASdk {

    public static  void  init(Context context,  boolean is_debug) {

        SwitchLogger.d("MTASdk", "MTASdk.init()");

        if(is_debug == false) {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
            StatConfig.initNativeCrashReport(context, null);
        } else {
            // 打开debug输出
            StatConfig.setDebugEnable(true);
            StatConfig.setAutoExceptionCaught(false);
            // 关闭智能上报
            StatConfig.setEnableSmartReporting(false);
            // 实时上报
            StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
        }

        SwitchLogger.e("MTASdk", "StatConfig.getMid == " + StatConfig.getMid(context));
    }
}
