/*
 * Adds a transfer that carries a uid. sendRequest packs uid, command, timeout, payload and extra
 * info into a TransferRequest, wraps any callback in SendCallbackAdapter and sends through the
 * inherited sendRequestWithId. The inherited four-argument sendRequest is overridden to always
 * throw.
 */
package ralraro.dispatch;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.InternalWnsService;
import com.tencent.wns.ipc.callback.TransferCallback;
import com.tencent.wns.ipc.data.TransferRequest;

public class InternalWnsClient 
extends WnsClientService implements InternalWnsService {

	@Override
	public int sendRequest(String uid, String cmd,
			int timeout_ms, byte[] buff,
			byte[] extTransferInfo, IWnsCallback.WnsTransferCallback callback) {

		TransferRequest request = new TransferRequest();
		request.setUid(uid);
		request.setCommand(cmd);
		request.setTimeout(timeout_ms);
		request.setPayload(buff);
		request.setExtraInfo(extTransferInfo);
		
		// A null callback leaves the wrapper null, so the request is sent with no reply handler.
		// This method checks none of its arguments before sending.
		TransferCallback wrapper = null;
		if(callback != null) {
			wrapper = new SendCallbackAdapter(this, callback);
		}
		
		return this.sendRequestWithId(request, wrapper);
	}

	@Override
	public int sendRequest(String cmd, int timeout_ms, byte[] buff,
			IWnsCallback.WnsTransferCallback callback) {
		throw new UnsupportedOperationException("please use sendRequest(String uid, String cmd, int timeout_ms, byte[] buff, WnsTransferCallback callback) instead");
	}

}
