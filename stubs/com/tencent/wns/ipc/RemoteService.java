// Stand-in for the WNS SDK's com.tencent.wns.ipc.RemoteService (not served by any registry): the service's request entry: one call per client request.
package com.tencent.wns.ipc;

import android.os.Bundle;

import com.tencent.wns.data.Client;

public interface RemoteService {

    void invoke(Client client, Bundle request, IWnsCallback callback);
}
