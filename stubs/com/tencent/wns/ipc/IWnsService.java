// Stand-in for the WNS SDK's com.tencent.wns.ipc.IWnsService (not served by any registry): the WNS service's binder interface; the service runs in the app's process, so asInterface hands back the local binder.
package com.tencent.wns.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.Map;

public interface IWnsService extends RemoteService, IInterface {

    boolean ping();

    int setClientInfo(Bundle extras);

    void setExtra(String key, String value);

    long getWid();

    String getStatus();

    Map getServiceMap();

    final class Stub {
        private Stub() {
        }

        public static IWnsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(IWnsService.class.getName());
            // Remote binders give null here; AIDL-generated asInterface would return a proxy for
            // them.
            return local instanceof IWnsService ? (IWnsService) local : null;
        }
    }
}
