// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.PushRegisterResult (not served by any registry): the service's result of a PushRegister request, sent back as a Bundle.
package com.tencent.wns.ipc.data;

import android.os.Bundle;

public class PushRegisterResult {

    private final Bundle data = new Bundle();

    public void setWnsCode(int code) {
        data.putInt("wnsCode", code);
        data.putInt("wnsSubCode", code);
    }

    public void setBizCode(int code) {
        data.putInt("bizCode", code);
    }

    public void setErrMsg(String msg) {
        data.putString("errMsg", msg);
    }

    public Bundle toBundle() {
        return data;
    }
}
