/*
 * Takes the first reply to a bind request. When the reply's sub-code is non-zero and
 * WnsError.canRetry accepts it, the same request is resent once through the owning service, and a
 * BindRetryResultHandler waits for the second reply. Any other reply goes to the caller's bind
 * callback.
 */
package ralraro.dispatch;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.ipc.callback.ResponseCallback;
import com.tencent.wns.ipc.data.BindRequest;
import com.tencent.wns.ipc.data.BindResponse;
import com.tencent.wns.ipc.data.RemoteResponse;

class BindRetryHandler extends ResponseCallback {

	final WnsClientService owner;
	final BindRequest bindRequest;
	final IWnsCallback.WnsBindCallback bindCallback;
	
	BindRetryHandler(WnsClientService owner, BindResponse bindResponsePrototype, BindRequest bindRequest, IWnsCallback.WnsBindCallback bindCallback) {
		super(bindResponsePrototype);
		this.owner = owner;
		this.bindRequest = bindRequest;
		this.bindCallback = bindCallback;
	}
	
	@Override
	public void onResponse(RemoteResponse response) {
		handleBindResponse((BindResponse) response);
	}
	
	public void handleBindResponse(BindResponse bindResponse) {

		// A zero sub-code skips canRetry and goes straight to the callback. The resent request's
		// reply is delivered as it comes, so a bind is resent at most once.
		if(bindResponse.getWnsSubCode() != 0
				&& WnsError.canRetry(bindResponse.getWnsSubCode())) {
			
			owner.sendBindRequest(bindRequest, 
					new BindRetryResultHandler(this, new BindResponse()));
		} else {
		
			this.bindCallback.onBindFinished(bindResponse);
		}
	}
	
}
