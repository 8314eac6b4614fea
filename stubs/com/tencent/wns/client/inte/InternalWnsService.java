// Stand-in for the WNS SDK's com.tencent.wns.client.inte.InternalWnsService (not served by any registry): the client variant that sends for a named uid.
package com.tencent.wns.client.inte;

public interface InternalWnsService extends WnsService {

    int sendRequest(String uid, String cmd, int timeout_ms, byte[] buff, byte[] extTransferInfo,
            IWnsCallback.WnsTransferCallback callback);
}
