// Stand-in for the WNS SDK's com.tencent.wns.ipc.callback.TransferCallback (not served by any registry): hands a transfer's answer (or local failure) to the caller as a TransferResponse.
package com.tencent.wns.ipc.callback;

import android.os.Bundle;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteRequest;
import com.tencent.wns.ipc.data.TransferRequest;
import com.tencent.wns.ipc.data.TransferResponse;

public abstract class TransferCallback extends RemoteCallback.TransferCallback {

    public abstract void onTransferDone(TransferRequest request, TransferResponse response);

    @Override
    public boolean onResponse(RemoteRequest request, Bundle data) {
        TransferResponse response = new TransferResponse();
        response.fromBundle(data);
        onTransferDone((TransferRequest) request, response);
        return true;
    }

    @Override
    public void onFailure(RemoteRequest request, int code) {
        TransferResponse response = new TransferResponse();
        response.setWnsCode(code);
        response.setWnsSubCode(code);
        response.setErrorMessage(WnsError.getErrorMessage(code));
        onTransferDone((TransferRequest) request, response);
    }
}
