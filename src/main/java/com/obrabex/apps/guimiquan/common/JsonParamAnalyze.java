/*
 * Lenient readers for JSON fields that return 0, "" or false when the key is absent, instead of
 * throwing. Numeric fields are read as strings and then parsed, so both 12 and "12" give 12.
 */
package com.obrabex.apps.guimiquan.common;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamAnalyze {
	private static final String TAG = JsonParamAnalyze.class.getSimpleName();
	public static long getLong(JSONObject json,String paramName)throws JSONException {
		long result = 0;
		if(json.has(paramName)){
			String temp = json.getString(paramName);
			try {
				// A value that cannot be parsed, such as "1.5" or "abc", is logged and read as 0.
				result = Long.parseLong(temp);
			} catch (Exception e) {
				SwitchLogger.e(e);
				SwitchLogger.e(TAG, "String \"" + temp + "\"can not be parsed to long.");
			}
		}
		return result;
	}
	
	
	public static int getInt(JSONObject json,String paramName)throws JSONException {
		int result = 0;
		if(json.has(paramName)){
			String temp = json.getString(paramName);
			try {
				result = Integer.parseInt(temp);
			} catch (Exception e) {
				SwitchLogger.e(e);
				SwitchLogger.e(TAG, "String \"" + temp + "\"can not be parsed to int.");
			}
		}
		return result;
	}

	public static String getString(JSONObject json,String paramName)throws JSONException {
		String result = "";
		if(json.has(paramName)){
			result = json.getString(paramName);
		}
		return result;
	}
	public static boolean getBoolean(JSONObject json,String paramName)throws JSONException {
		boolean result = false;
		if(json.has(paramName)){
			String temp = json.getString(paramName).trim();
			// Only "1" or "true", after trimming, count as true; comparison is case-sensitive, so
			// "TRUE" or "yes" give false.
			if(temp.equals("1")||temp.equals("true"))
				result = true;
		}
		return result;
	}

}
