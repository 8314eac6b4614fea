// Stand-in for the MTA analytics SDK's StatConfig (com.tencent.stat): keeps the settings it is given
// and sends nothing; installs no crash handler.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    private static boolean debugEnable;
    private static boolean autoExceptionCaught;
    private static boolean smartReporting = true;
    private static StatReportStrategy strategy = StatReportStrategy.APP_LAUNCH;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setAutoExceptionCaught(boolean caught) {
        autoExceptionCaught = caught;
    }

    public static void setEnableSmartReporting(boolean enable) {
        smartReporting = enable;
    }

    public static void setStatSendStrategy(StatReportStrategy sendStrategy) {
        strategy = sendStrategy;
    }

    public static void initNativeCrashReport(Context context, String dir) {
    }

    /** The device id the service would hand out; the stand-in has none. */
    public static String getMid(Context context) {
        return "0";
    }
}
