/*
 * Passes the reply of a resent bind request straight to the bind callback held by the originating
 * BindRetryHandler. The sub-code is not checked here, so no further resend follows.
 */
package ralraro.dispatch;

import com.tencent.wns.ipc.callback.ResponseCallback;
import com.tencent.wns.ipc.data.BindResponse;
import com.tencent.wns.ipc.data.RemoteResponse;

class BindRetryResultHandler extends ResponseCallback {

	final BindRetryHandler retryHandler;
	
	
	BindRetryResultHandler(BindRetryHandler retryHandler, BindResponse prototype) {
		super(prototype);
		this.retryHandler = retryHandler;
	}
	
	@Override
	public void onResponse(RemoteResponse response) {
		handleRetryResponse((BindResponse) response);
	}
	
	public void handleRetryResponse(BindResponse response) {
		retryHandler.bindCallback.onBindFinished(response);
	}
	
}
