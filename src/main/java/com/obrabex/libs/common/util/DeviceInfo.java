/*
 * Thin static reads of display metrics, Build fields, ActivityManager, StatFs and
 * ConnectivityManager. A logging helper joins the main ones into one debug line.
 */
package com.obrabex.libs.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Screen, system, storage and network facts of the device.
 */
public class DeviceInfo {

	public static int getScreenWidth(Context context) {
		// Taken from the current display metrics, so width and height swap when the orientation
		// changes.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		// Scale factor from dp to pixels, 1.0 at 160 dpi.
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getVersionSDK() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceId(Context context) {
		return IdUtil.getDeviceUniqueId(context);
	}

	/** Heap size limit of one app, in MB. */
	public static int getVmHeapSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass();
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on external storage, 0 when it is not mounted. */
	public static long getExternalAvailableSize() {
		if (!isSDCardAvailable()) {
			return 0;
		}
		return availableSize(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getInternalAvailableSize() {
		// Free bytes on the data partition, counting only blocks available to apps.
		return availableSize(Environment.getDataDirectory().getPath());
	}

	public static long getInternalAllSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are long, so the product does not overflow on large partitions; 1,000,000
		// blocks of 4096 bytes gives 4,096,000,000.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * Available blocks times block size. Available blocks exclude those reserved for the system,
	 * so the result can be below the free block count.
	 */
	private static long availableSize(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** Type name of the active network ("WIFI", "MOBILE" …), "" when there is none. */
	public static String getNetworkInfoTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public static void printDeviceInfo(Context context, String tag) {
		// Printed only while SwitchLogger is switched on, but the string and every value in it are
		// computed on each call.
		SwitchLogger.d(tag, "model=" + getDeviceModel() + ",release=" + getVersionRelease() + ",sdk=" + getVersionSDK()
				+ ",screen=" + getScreenWidth(context) + "x" + getScreenHeight(context) + ",density=" + getDensity(context)
				+ ",vmHeap=" + getVmHeapSize(context) + "M,net=" + getNetworkInfoTypeName(context));
	}
}
