// Stand-in for the WNS SDK's com.tencent.wns.client.data.Option (not served by any registry): the client's small persisted settings (SharedPreferences "wns_option").
package com.tencent.wns.client.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;

public final class Option {

    private static SharedPreferences.Editor editor;

    private Option() {
    }

    private static SharedPreferences prefs() {
        return Global.getContext().getSharedPreferences("wns_option", Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs().edit();
        }
        return editor;
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static SharedPreferences.Editor putLong(String key, long value) {
        return edit().putLong(key, value);
    }

    public static SharedPreferences.Editor putString(String key, String value) {
        return edit().putString(key, value);
    }

    public static SharedPreferences.Editor remove(String key) {
        return edit().remove(key);
    }

    public static boolean commit() {
        return edit().commit();
    }
}
