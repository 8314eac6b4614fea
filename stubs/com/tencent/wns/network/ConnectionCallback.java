// Stand-in for the WNS SDK's com.tencent.wns.network.ConnectionCallback (not served by any registry): what a connection tells its session, on the connection's own thread.
package com.tencent.wns.network;

public interface ConnectionCallback {

    /** Called first on the connection's thread when it starts. */
    boolean getBusiData();

    boolean onConnectResult(boolean success, int errorCode);

    boolean onDisconnect();

    boolean onError(int socketStatus);

    boolean onTimeOut(int seqNo, int reason);

    boolean onRecv(byte[] data);

    boolean canSend(int seqNo);

    boolean onSent(int seqNo);
}
