// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.TransferResult (not served by any registry): the service's result of a transfer, sent back as a Bundle.
package com.tencent.wns.ipc.data;

import android.os.Bundle;

public class TransferResult {

    private final Bundle data = new Bundle();

    public void setWnsCode(int code) {
        data.putInt("wnsCode", code);
        data.putInt("wnsSubCode", code);
    }

    public void setBizCode(int code) {
        data.putInt("bizCode", code);
    }

    public void setBusiBuffer(byte[] buffer) {
        data.putByteArray("busiBuff", buffer);
    }

    public void setErrMsg(String msg) {
        data.putString("errMsg", msg);
    }

    public void setReachOnce(boolean reachOnce) {
        data.putBoolean("reachOnce", reachOnce);
    }

    public void setReachServer(boolean reachServer) {
        data.putBoolean("reachServer", reachServer);
    }

    public Bundle toBundle() {
        return data;
    }

    @Override
    public String toString() {
        return "TransferResult" + data;
    }
}
