/*
 * Reports connectivity from the active network's info. isConnected gives a yes or no, and
 * getConnectedType sorts a connected network into WIFI or Mobile. Both treat a missing
 * ConnectivityManager or no active network as not connected.
 */
package com.obrabex.apps.guimiquan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is connected over.
 */
public class NetworkUtil {

	public enum NetType {
		WIFI, Mobile, Unknown
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** WIFI or Mobile for a connected network, Unknown for none or another kind. */
	public static NetType getConnectedType(Context context) {
		NetworkInfo info = activeNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NetType.Unknown;
		}
		// Other connected types, such as Ethernet or Bluetooth, fall through to Unknown.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetType.WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NetType.Mobile;
		}
		return NetType.Unknown;
	}

	private static NetworkInfo activeNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
