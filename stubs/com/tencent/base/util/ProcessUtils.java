// Stand-in for the WNS base library's com.tencent.base.util.ProcessUtils: whether this is the app's main
// process (its name equals the package name).
package com.tencent.base.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public final class ProcessUtils {

    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        if (name == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int pid = android.os.Process.myPid();
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        name = info.processName;
                    }
                }
            }
        }
        return name == null || name.equals(context.getPackageName());
    }
}
