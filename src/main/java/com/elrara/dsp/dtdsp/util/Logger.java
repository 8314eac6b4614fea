/*
 * Process-wide log switch over android.util.Log. One static flag gates the debug and info levels,
 * while warnings and errors bypass it.
 */
package com.elrara.dsp.dtdsp.util;

import android.util.Log;

/**
 * The SDK's log switch: debug, info and plain log lines are written only after setDebug(true);
 * warnings, errors and caught exceptions are always written.
 */
public class Logger {
    /**
     * Starts off, so nothing below warning level is written until setDebug(true) runs.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Alias of debug: same flag, same level.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Alias of i, gated by the same flag.
     */
    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(Throwable e) {
        Log.e("Logger", "caught exception", e);
    }
}
