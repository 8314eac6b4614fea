/*
 * Static readers of device and host-app facts. They mostly come from android.os.Build, the secure
 * settings and the package manager. Every reader except the SDK version, the OS version and the
 * device id turns a missing value into "", so callers can concatenate or send the result without
 * null checks.
 */
package com.elrara.dsp.dtdsp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device and the host app that requests and the platform filter send or match.
 */
public class AppInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Never null: an unknown model is "".
     */
    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * Returns the secure-settings ANDROID_ID as the resolver gives it; unlike the other readers,
     * no "" fallback is applied here.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Package of the default home screen; "" when none is set or it cannot be read.
     */
    public static String getLauncherPackage(Context context) {
        // An ACTION_MAIN plus CATEGORY_HOME intent is what a home screen answers. Resolving it
        // with MATCH_DEFAULT_ONLY yields the home activity the system would launch.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Any missing link in the resolve chain gives "" rather than a null or an exception.
        if (info == null || info.activityInfo == null || info.activityInfo.packageName == null) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    /**
     * The host app's version name; "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The host app's version code; "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int and is turned into its decimal string, e.g. 120 gives "120".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * Reads this app's own package. NameNotFoundException becomes null, which both version readers
     * map to "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
