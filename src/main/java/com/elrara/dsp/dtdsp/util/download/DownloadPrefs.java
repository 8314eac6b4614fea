/*
 * Caches the apk_download SharedPreferences in a static field and hands out editors for it; the
 * first Context passed decides which instance is cached.
 */
package com.elrara.dsp.dtdsp.util.download;

import android.content.Context;
import android.content.SharedPreferences;

class DownloadPrefs {
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        if (prefs != null) {
            return prefs;
        }
        prefs = context.getSharedPreferences("apk_download", 0);
        return prefs;
    }

    /**
     * Returns the static editor when one is set, otherwise a new editor from getPrefs on every
     * call.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        if (editor != null) {
            return editor;
        }
        SharedPreferences pref = getPrefs(context);
        return pref.edit();
    }
}
