// Stand-in for the WNS SDK's com.tencent.wns.ipc.callback.ResponseCallback (not served by any registry): fills a response of the caller's kind from the service's answer, or from a local failure code.
package com.tencent.wns.ipc.callback;

import android.os.Bundle;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteRequest;
import com.tencent.wns.ipc.data.RemoteResponse;

public abstract class ResponseCallback extends RemoteCallback.BaseCallback {

    private final RemoteResponse response;

    public ResponseCallback(RemoteResponse prototype) {
        this.response = prototype;
    }

    public abstract void onResponse(RemoteResponse response);

    @Override
    public boolean onResponse(RemoteRequest request, Bundle data) {
        response.fromBundle(data);
        onResponse(response);
        return true;
    }

    @Override
    public void onFailure(RemoteRequest request, int code) {
        response.fromBundle(new Bundle());
        response.setWnsSubCode(code);
        response.setErrorMessage(WnsError.getErrorMessage(code));
        onResponse(response);
    }
}
