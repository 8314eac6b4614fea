/*
 * Registers with the push service only when the code runs in the app's main process, then routes
 * the push library's log output to SwitchLogger under one tag. shouldInit finds the running
 * process whose pid matches this one and checks that its name equals the package name, so the
 * app's other processes skip registration.
 */
package com.obrabex.apps.guimiquan.sdk;

import android.app.ActivityManager;
import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushSdk {
	
	private static final String TAG = "MiPushSdk";

    public static  void  init(Context context) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        // The logger is installed in every process, including those where registration was
        // skipped.
        Logger.setLogger(context, new LoggerInterface() {

        	public void log(String content, Throwable t) {
        		// String concatenation turns a null Throwable into the text "null" added to the
        		// message.
        		String msg = content+t;
        		SwitchLogger.d(TAG,  msg);
        	}

        	public void log(String content) {
        		SwitchLogger.d(TAG,  content);
        	}
        });
    }

    // 仅在主进程中注册推送
    private static boolean  shouldInit(Context context) {
        ActivityManager am = ( ActivityManager ) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        // Also reached when no running process entry carries both this pid and the package name.
        return false;
    }	
}
