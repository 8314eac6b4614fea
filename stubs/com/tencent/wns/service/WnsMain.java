// Stand-in for the WNS SDK's com.tencent.wns.service.WnsMain (not served by any registry): the WNS service the client binds (by this name); it runs in the app's process and hands out its WnsBinder.
package com.tencent.wns.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.base.Global;

public class WnsMain extends Service {

    private static WnsBinder binder;

    static synchronized WnsBinder binder() {
        if (binder == null) {
            binder = new WnsBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Global.getContext() == null) {
            Global.init(getApplication());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return intent == null ? START_STICKY : intent.getIntExtra("onStartCommandReturn", START_STICKY);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder();
    }
}
