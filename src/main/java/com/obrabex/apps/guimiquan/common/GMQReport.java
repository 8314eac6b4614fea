/*
 * Packs the type as a decimal string and the detail under fixed keys and sends them as one
 * "gmq_error" event through ReportClient, holding no state of its own.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.report.ReportClient;

import java.util.HashMap;

/**
 * Reports a fault of the app (type 2: a file upload that failed) with its detail, through the
 * app's own report channel.
 */
public class GMQReport {

	public static void report(Context context, int type, String detail) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("detail", detail);
		ReportClient.report(context, "gmq_error", params);
	}
}
