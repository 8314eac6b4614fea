/*
 * Decides whether a device is blocked from the gdt channel. It compares the SDK version, device
 * model and launcher package against fixed lists, and blocks only when all three match. The result
 * is logged before it is returned.
 */
package com.elrara.dsp.dtdsp.config;

import android.content.Context;
import android.os.Build;

import com.elrara.dsp.dtdsp.util.AppInfo;
import com.elrara.dsp.dtdsp.util.Logger;

/**
 * 手机平台屏蔽
 */
public class PhonePlatformFilter {
    // sdk版本、设备型号、桌面包名全部匹配时屏蔽
    public static final int[] sdkVersions = {Build.VERSION_CODES.JELLY_BEAN_MR2};
    public static final String[] deviceModels = {"A0001"};
    public static final String[] launcherPackages = {"com.oppo.launcher"};

    public static boolean isFilteredDevice(Context context) {
        boolean isMatchSdk = false;
        boolean isMatchDevice = false;
        boolean isMatchLauncher = false;

        int sdkVersion = AppInfo.getSdkVersion();
        for (int version : sdkVersions) {
            if (sdkVersion == version) {
                isMatchSdk = true;
                break;
            }
        }
        String deviceModel = AppInfo.getDeviceModel();
        for (String device : deviceModels) {
            // The model string from AppInfo is the receiver of equals, so it must not be null. The
            // same holds for the launcher name below.
            if (deviceModel.equals(device)) {
                isMatchDevice = true;
                break;
            }
        }

        String launcherName = AppInfo.getLauncherPackage(context);
        for (String launcher : launcherPackages) {
            if (launcherName.equals(launcher)) {
                isMatchLauncher = true;
                break;
            }
        }

        Logger.i("PhonePlatformFilter", String.format("isFilteredDevice: versionSdk:%d,deviceModel:%s,launcherName:%s", sdkVersion, deviceModel, launcherName));
        // Example: SDK 18 (JELLY_BEAN_MR2) with model A0001 but a different launcher gives false,
        // so a gdt reply still sets the channel to 1.
        return isMatchSdk && isMatchDevice && isMatchLauncher;
    }


}
