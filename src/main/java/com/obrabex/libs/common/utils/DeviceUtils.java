/*
 * Static helpers that report device facts and keep no state. They read screen size in pixels from
 * the application's display metrics, the build model, the telephony device id, the CPU ABI through
 * the getprop shell command, and a count of CPU entries under sysfs.
 */
package com.obrabex.libs.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    @Deprecated
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        // A null id and an empty id both come back as an empty string.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return deviceId;
    }

    public static String getCpuAbi() {
        return getSystemProp("ro.product.cpu.abi");
    }

    private static String getSystemProp(String propName){
        String line;
        BufferedReader input;
        try {
            // Runs getprop as a child process and keeps only the first line it prints. An
            // IOException returns the literal text "null", while readLine yields a real null when
            // nothing is printed.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
             return "null";
        }
        return line;
    }

    public static int getCPUCount() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // listFiles returns null when the directory cannot be read; the resulting
            // NullPointerException is caught below, and 1 is returned.
            File[] files = dir.listFiles();
            int count = 0;
            for (File file : files) {
                // Pattern.matches must match the whole name, so entries such as cpufreq or cpuidle
                // are not counted.
                if (Pattern.matches("cpu[0-9]", file.getName())) {
                    count++;
                }
            }
            return count;

        } catch (Exception e) {
            return 1;
        }
    }
}
