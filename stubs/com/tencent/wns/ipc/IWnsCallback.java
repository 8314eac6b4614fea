// Stand-in for the WNS SDK's com.tencent.wns.ipc.IWnsCallback (not served by any registry): the binder the client gives the service to answer one request on.
package com.tencent.wns.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IWnsCallback extends IInterface {

    void onResponse(Bundle data);

    abstract class Stub extends Binder implements IWnsCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
