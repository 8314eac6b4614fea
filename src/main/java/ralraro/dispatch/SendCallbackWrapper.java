/*
 * Same bridge as SendCallbackAdapter, created by WnsClientService.sendRequest. The transfer
 * response goes to the caller's onTransferFinished and the request is ignored.
 */
package ralraro.dispatch;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.ipc.callback.TransferCallback;
import com.tencent.wns.ipc.data.TransferRequest;
import com.tencent.wns.ipc.data.TransferResponse;

class SendCallbackWrapper extends TransferCallback {

	final WnsClientService outer;
	final IWnsCallback.WnsTransferCallback callback;
	
	SendCallbackWrapper(WnsClientService client, IWnsCallback.WnsTransferCallback callback) {
		this.outer = client;
		this.callback = callback;
	}

	@Override
	public void onTransferDone(TransferRequest sendData, TransferResponse rspData) {

		callback.onTransferFinished(rspData);
	}
	
}
