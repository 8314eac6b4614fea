/*
 * Passes the reply of a resent unbind request directly to the original unbind callback, whatever
 * its sub-code. The retry chain therefore ends after one resend.
 */
package ralraro.dispatch;

import com.tencent.wns.ipc.callback.ResponseCallback;
import com.tencent.wns.ipc.data.BindResponse;
import com.tencent.wns.ipc.data.RemoteResponse;

class UnbindRetryResultHandler extends ResponseCallback {

	final UnbindRetryHandler retryHandler;
	
	
	UnbindRetryResultHandler(UnbindRetryHandler retryHandler, BindResponse prototype) {
		super(prototype);
		this.retryHandler = retryHandler;
	}
	
	@Override
	public void onResponse(RemoteResponse response) {
		handleRetryResponse((BindResponse) response);
	}
	
	public void handleRetryResponse(BindResponse response) {
		retryHandler.unbindCallback.onUnbindFinished(response);
	}
	
}
