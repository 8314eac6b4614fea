/*
 * Writes warnings straight to android.util.Log, skipping AppLog's logger, and only while
 * Global.isDebug() returns true.
 */
package ralraro.log;

import android.util.Log;

import com.tencent.base.Global;

/**
 * 在debug模式下输出warn日志
 * 
 */
public class DebugLog {
    @SuppressWarnings("unused")
    private static final DebugLog instance = new DebugLog();

    public static void warn(String tag, String msg, Throwable t) {
        if ( Global.isDebug() ) {
            Log.w(tag, msg, t);
        }
    }

    public static void perf(String msg) {
        warn("wnsPerf",msg,null);
    }

}
