/*
 * Detects MIUI by reading a system property through reflection, once per process, and caches the
 * answer in a lazily created singleton.
 */
package com.obrabex.apps.guimiquan.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * What the device's system is; push uses the Xiaomi channel alone on MIUI.
 */
public class DevicePlatformInfo {

	private static DevicePlatformInfo instance;

	private Boolean isMIUI;

	public static synchronized DevicePlatformInfo getInstance() {
		if (instance == null) {
			instance = new DevicePlatformInfo();
		}
		return instance;
	}

	private DevicePlatformInfo() {
	}

	/** MIUI sets the system property ro.miui.ui.version.name. */
	public synchronized boolean isMIUI(Context context) {
		// The Boolean stays null until the first call. After that the cached answer is returned
		// without reading the property again.
		if (isMIUI == null) {
			isMIUI = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
		}
		return isMIUI;
	}

	private static String getSystemProperty(String key) {
		// SystemProperties is reached by reflection. Any failure yields null, which isMIUI counts
		// as not MIUI.
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			return null;
		}
	}
}
