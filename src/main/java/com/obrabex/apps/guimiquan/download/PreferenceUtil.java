/*
 * Keeps one SharedPreferences instance for the apk_download file in a static field, shared by
 * FileLoader and FileDownloadReceiver for the download-id flags.
 */
package com.obrabex.apps.guimiquan.download;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	
	public static SharedPreferences getPreference(Context context) {
		// The first caller's context opens the file; later calls return the cached instance
		// whatever context they pass.
		if (null != preferences) {
			return preferences;
		}
		preferences = context.getSharedPreferences("apk_download",
				Context.MODE_PRIVATE);

		return preferences;
	}
	
	public static SharedPreferences.Editor getEditor(Context context) {
		if (null != editor) {
			return editor;
		}
		SharedPreferences preference = getPreference(context);
		// edit() gives a new editor on every call, so each caller must commit its own changes.
		return preference.edit();
	}
}
