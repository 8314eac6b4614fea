// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.RemoteResponse (not served by any registry): an answer from the service, read from its Bundle.
package com.tencent.wns.ipc.data;

import android.os.Bundle;

public class RemoteResponse {

    protected Bundle data = new Bundle();

    public void fromBundle(Bundle bundle) {
        data = bundle == null ? new Bundle() : bundle;
    }

    public int getWnsCode() {
        return data.getInt("wnsCode");
    }

    public void setWnsCode(int code) {
        data.putInt("wnsCode", code);
    }

    /** The service's own error code, 0 on success. */
    public int getWnsSubCode() {
        return data.getInt("wnsSubCode", data.getInt("wnsCode"));
    }

    public void setWnsSubCode(int code) {
        data.putInt("wnsSubCode", code);
    }

    public String getErrorMessage() {
        return data.getString("errMsg");
    }

    public void setErrorMessage(String msg) {
        data.putString("errMsg", msg);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + data;
    }
}
