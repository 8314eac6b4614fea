/*
 * Reads typed values from a JSONObject without failing on missing keys or malformed text. Each
 * getter checks has(key), reads the value as a string and parses it. It falls back to 0, 0.0,
 * false or "" when the key is absent or parsing fails. Parse failures are logged rather than
 * thrown.
 */
package com.obrabex.apps.guimiquan.util;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = JsonUtil.class
            .getSimpleName();

    public static int getInt(JSONObject json, String key) throws JSONException {
        int result = 0;
        if (json.has(key)) {
            // Reading through getString lets numeric JSON values and quoted numbers parse the same
            // way; a decimal such as "3.5" fails parseInt and yields 0.
            String text = json.getString(key);
            try {
                result = Integer.parseInt(text);
            } catch (Exception e) {
                SwitchLogger.e(e);
                SwitchLogger.w(TAG,
                        "String \"" + text + "\"can not be parsed to int.");
            }
        }
        return result;
    }

    public static double getDouble(JSONObject json, String key)
            throws JSONException {
        double result = 0;
        if (json.has(key)) {
            String text = json.getString(key);
            try {
                result = Double.parseDouble(text);
            } catch (Exception e) {
                SwitchLogger.e(e);
                SwitchLogger.w(TAG,
                        "String \"" + text
                                + "\"can not be parsed to double.");
            }
        }
        return result;
    }
    
    public static String getString(JSONObject json, String key)
            throws JSONException {
        String result = "";
        if (json.has(key)) {
            // Unlike the other getters, nothing is parsed; the stored value comes back in its
            // string form.
            result = json.getString(key);
        }
        return result;
    }
    
    public static boolean getBoolean(JSONObject json, String key)
            throws JSONException {
        boolean result = false;
        if (json.has(key)) {
            String text = json.getString(key);
            // Only "1" or "true" after trimming count as true, compared case-sensitively, so
            // "True" or "yes" give false.
            if(text.trim().equals("1") || text.trim().equals("true")){
                result = true;
            }
        }
        return result;
    }

    public static long getLong(JSONObject json, String key)
            throws JSONException {
        long result = 0;
        if (json.has(key)) {
            String text = json.getString(key);
            try {
                result = Long.parseLong(text);
            } catch (Exception e) {
                SwitchLogger.e(e);
                SwitchLogger.w(TAG, "String \"" + text
                        + "\"can not be parsed to long.");
            }
        }
        return result;
    }
}
