// Stand-in for the WNS SDK's com.tencent.wns.data.ServerState (not served by any registry): the server's last "busy" flag from a downstream frame.
package com.tencent.wns.data;

public final class ServerState {

    private static final ServerState INSTANCE = new ServerState();
    private volatile boolean flag;

    public static ServerState getInstance() {
        return INSTANCE;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
