// Stand-in for the WNS SDK's com.tencent.wns.service.PushDelivery (not served by any registry): hands push messages to the app as the push broadcast its PushReceiver listens for.
package com.tencent.wns.service;

import android.content.Intent;

import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.ipc.PushReceiver;

public final class PushDelivery {

    private PushDelivery() {
    }

    public static void deliver(PushData[] pushes) {
        if (pushes == null || pushes.length == 0 || Global.getContext() == null) {
            return;
        }
        Intent intent = new Intent(PushReceiver.PUSH_ACTION);
        intent.setPackage(Global.getPackageName());
        intent.putExtra("push.type", 1);
        PushData.toIntent(intent, pushes);
        Global.getContext().sendBroadcast(intent, PushReceiver.PUSH_PERMISSION);
    }
}
