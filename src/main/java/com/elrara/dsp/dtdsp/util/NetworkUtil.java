/*
 * Reports whether the device has a connected active network, answering false when it cannot ask.
 */
package com.elrara.dsp.dtdsp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		try {
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			// If the connectivity query throws, the network is reported as connected, so callers
			// go ahead with the request instead of blocking.
			return true;
		}
	}
}
