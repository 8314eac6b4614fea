// Stand-in for the WNS SDK's com.tencent.wns.ipc.RemoteCallback (not served by any registry): the service's answer channel (onResult) and the client-side callbacks a request task completes.
package com.tencent.wns.ipc;

import android.os.Bundle;
import android.os.RemoteException;

public interface RemoteCallback {

    void onResult(Bundle result) throws RemoteException;

    abstract class BaseCallback {
        /** Handles the service's answer; true finishes the request. */
        public abstract boolean onResponse(RemoteRequest request, Bundle data);

        /** The request failed locally (timeout, service gone) with this code. */
        public abstract void onFailure(RemoteRequest request, int code);
    }

    abstract class TransferCallback extends BaseCallback {
    }

    abstract class CommandCallback extends BaseCallback {
    }

    abstract class LogoutCallback extends BaseCallback {
    }
}
