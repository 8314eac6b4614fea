/*
 * Supplies device identifiers. getDeviceUniqueId stores its result in private shared preferences,
 * so after the first call later calls read back the same value.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class IdUtil {
	public static String getDeviceId(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}
	
	public static String getUUID() {
		UUID uuidObj = UUID.randomUUID(); 
		// The 36-character UUID string, minus its four dashes, gives 32 hex characters.
		return uuidObj.toString().replace("-", "");
	}
	
	public static String getDeviceUniqueId(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("com.obrabex.libs.common.util.IdUtil", Context.MODE_PRIVATE);
		String key = "unique_id";
		String deviceUniqueId = sharedPref.getString(key, "");
		// An empty stored value means no ID exists yet. The telephony ID is tried first and a
		// random UUID is used if it is null or empty; commit then writes it synchronously.
		if (deviceUniqueId.equals("")) {
			deviceUniqueId = getDeviceId(context);
			if (deviceUniqueId == null || "".equals(deviceUniqueId)) {
				deviceUniqueId = getUUID();
			}
			sharedPref.edit().putString(key, deviceUniqueId).commit();
		}
		return deviceUniqueId;
	}
}
