// Stand-in for the WNS base library's com.tencent.base.Global (not served by any registry): holds the
// application context and forwards the context calls the client makes.
package com.tencent.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.tencent.wns.client.inte.WnsService;

public final class Global {

    private static Context context;
    private static WnsService.GlobalListener globalListener;

    private Global() {
    }

    public static void init(Application app) {
        context = app;
    }

    public static void init(Application app, WnsService.GlobalListener listener) {
        context = app;
        globalListener = listener;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public static WnsService.GlobalListener getGlobalListener() {
        return globalListener;
    }

    public static Looper getMainLooper() {
        return context.getMainLooper();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return context.bindService(service, conn, flags);
    }

    public static void unbindService(ServiceConnection conn) {
        context.unbindService(conn);
    }

    public static ComponentName startService(Intent service) {
        return context.startService(service);
    }

    public static boolean stopService(Intent service) {
        return context.stopService(service);
    }

    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
            Handler scheduler) {
        return context.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
