/*
 * Mirrors the bind retry for unbinding. A reply with a non-zero sub-code that WnsError.canRetry
 * accepts causes the same unbind request to be resent once via sendBindRequest, and
 * UnbindRetryResultHandler takes the second reply. Any other reply goes straight to
 * onUnbindFinished.
 */
package ralraro.dispatch;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.ipc.callback.ResponseCallback;
import com.tencent.wns.ipc.data.BindRequest;
import com.tencent.wns.ipc.data.BindResponse;
import com.tencent.wns.ipc.data.RemoteResponse;

class UnbindRetryHandler extends ResponseCallback {

	final WnsClientService owner;
	final BindRequest unbindRequest;
	final IWnsCallback.WnsUnbindCallback unbindCallback;
	
	UnbindRetryHandler(WnsClientService owner, BindResponse unbindResponsePrototype, BindRequest unbindRequest, IWnsCallback.WnsUnbindCallback unbindCallback) {
		super(unbindResponsePrototype);
		this.owner = owner;
		this.unbindRequest = unbindRequest;
		this.unbindCallback = unbindCallback;
	}
	
	@Override
	public void onResponse(RemoteResponse response) {
		handleUnbindResponse((BindResponse) response);
	}
	
	public void handleUnbindResponse(BindResponse unbindResponse) {

		// The non-zero test comes first, so a successful reply never reaches canRetry.
		if(unbindResponse.getWnsSubCode() != 0
				&& WnsError.canRetry(unbindResponse.getWnsSubCode())) {
			
			// Unbind uses the same sendBindRequest path as bind; only the request's bind flag, set
			// to false, tells them apart.
			owner.sendBindRequest(unbindRequest, 
					new UnbindRetryResultHandler(this, new BindResponse()));
		} else {
		
			this.unbindCallback.onUnbindFinished(unbindResponse);
		}
	}
	
}
