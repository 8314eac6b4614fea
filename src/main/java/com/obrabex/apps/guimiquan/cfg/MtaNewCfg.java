/*
 * Thin wrappers that log each event and forward it to the MTA StatService, keyed by event id. The
 * three count overloads differ only in the payload attached: none, one value, or a set of
 * key-value properties.
 */
package com.obrabex.apps.guimiquan.cfg;

import android.content.Context;

import com.tencent.stat.StatService;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Properties;

/**
 * Counts one user event (id "v180_xxx") with MTA, plainly, with one value, or with properties.
 */
public class MtaNewCfg {

	private static final String TAG = "MtaNewCfg";

	public static void count(Context context, String eventId) {
		SwitchLogger.d(TAG, "count " + eventId);
		StatService.trackCustomEvent(context, eventId);
	}

	public static void count(Context context, String eventId, String value) {
		SwitchLogger.d(TAG, "count " + eventId + " " + value);
		StatService.trackCustomEvent(context, eventId, value);
	}

	public static void count(Context context, String eventId, Properties properties) {
		SwitchLogger.d(TAG, "count " + eventId + " " + properties);
		// Properties go through the KV tracker, so each key becomes a separate attribute of the
		// event rather than one string value.
		StatService.trackCustomKVEvent(context, eventId, properties);
	}

	/** Counting from a service, where no activity is shown: the application context is used. */
	public static void countInService(Context context, String eventId, String value) {
		// Services have no activity to pass, so the application context is used; it carries no
		// screen and lives as long as the process.
		count(context.getApplicationContext(), eventId, value);
	}
}
