// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.TransferArgs (not served by any registry): a transfer request as the service reads it from the client's Bundle.
package com.tencent.wns.ipc.data;

import android.os.Bundle;

public class TransferArgs {

    private final Bundle data;

    public TransferArgs(Bundle data) {
        this.data = data;
    }

    public String getUid() {
        return data.getString("uid");
    }

    public String getCommand() {
        return data.getString("command");
    }

    public byte[] getBusiData() {
        return data.getByteArray("payload");
    }

    public int getTimeout() {
        return data.getInt("timeout");
    }

    public boolean isNeedCompress() {
        return data.getBoolean("compress", false);
    }

    public boolean getRetryFlag() {
        return data.getBoolean("retryFlag", false);
    }

    public int getRetryCount() {
        return data.getInt("retryCount", 0);
    }

    public byte getPriority() {
        return data.getByte("priority", (byte) 0);
    }
}
