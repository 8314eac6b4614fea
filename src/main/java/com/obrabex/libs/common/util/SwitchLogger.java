/*
 * The switch starts off, so nothing reaches Logcat until setPrintLog(true) is called. d, i, w and
 * e map to the same android.util.Log levels.
 */
package com.obrabex.libs.common.util;

import android.util.Log;

/**
 * Log wrapper that prints only while logging is switched on (setPrintLog).
 */
public class SwitchLogger {

	private static boolean _printLog = false;

	public static void setPrintLog(boolean printLog) {
		_printLog = printLog;
	}

	public static boolean isPrintLog() {
		return _printLog;
	}

	public static void d(String tag, String msg) {
		if (_printLog) {
			// String.valueOf turns a null message into "null", which Log would otherwise reject.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (_printLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (_printLog) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (_printLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		if (_printLog && e != null) {
			// Throwables are logged under a fixed tag with their full stack trace.
			Log.e("SwitchLogger", Log.getStackTraceString(e));
		}
	}
}
