/*
 * Finds the current Android process name by matching its pid among the ActivityManager's running
 * processes. It compares that name with the application's declared process name to tell whether
 * the code runs in the main process. After the first lookup that yields a non-null answer, both
 * results are cached in volatile static fields, each guarded by its own lock, so later calls skip
 * the system service. A lookup that yields null is not cached and is retried on the next call.
 */
package com.obrabex.libs.wns;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    private static volatile Boolean sMainProcess;
    private static Object mainProcessLock = new Object();
    private static volatile String sProcessName;

    private static Object processNameLock = new Object();

    /**
     * A null context or an unknown process name returns false without caching, so a later call
     * with a usable context can still return true.
     */
    public static boolean isMainProcess(Context context) {
        boolean result;
        if (sMainProcess != null) {
            result = sMainProcess;
        } else {
            synchronized (mainProcessLock) {
                if (context != null) {
                    String curProcName = myProcessName(context);
                    if (curProcName == null)
                        result = false;
                    else {
                        // The main process is the one whose name equals
                        // applicationInfo.processName from the manifest, which defaults to the
                        // package name.
                        sMainProcess = curProcName.equals(context.getApplicationInfo().processName);
                        result = sMainProcess;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public static String myProcessName(Context context) {
        String result;

        // The fast path reads the volatile cache without locking; once the name is set, it is
        // returned whatever context is passed.
        if (sProcessName != null) {
            result = sProcessName;
        } else {
            synchronized (processNameLock) {
                sProcessName = obtainProcessName(context);
                result = sProcessName;
            }
        }
        return result;
    }

    private static String obtainProcessName(Context context) {
        String result = null;
        if (context == null) {
            return result;
        }

        // Any exception here, for example from a null ActivityManager, is printed and leaves the
        // result null.
        try {
            int currentPid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();

            if (apps != null && apps.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo processInfo : apps) {
                    if (processInfo != null && processInfo.pid == currentPid) {
                        result = processInfo.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
