/*
 * Adapts a caller's transfer callback to the TransferCallback type that sendRequestWithId takes.
 * Only the response reaches onTransferFinished; the request passed back is dropped.
 */
package ralraro.dispatch;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.ipc.callback.TransferCallback;
import com.tencent.wns.ipc.data.TransferRequest;
import com.tencent.wns.ipc.data.TransferResponse;

class SendCallbackAdapter extends TransferCallback {

	final InternalWnsClient outer;
	final IWnsCallback.WnsTransferCallback callback;
	
	SendCallbackAdapter(InternalWnsClient client, IWnsCallback.WnsTransferCallback callback) {
		this.outer = client;
		this.callback = callback;
	}
	
	@Override
	public void onTransferDone(TransferRequest sendData, TransferResponse rspData) {

		callback.onTransferFinished(rspData);
	}
	
}
