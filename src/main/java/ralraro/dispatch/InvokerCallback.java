/*
 * Callback for the host's invoker thread. It returns false for every message; runnables posted
 * through `postToInvoker` run directly and never reach it.
 */
package ralraro.dispatch;

import android.os.Handler;
import android.os.Message;

class InvokerCallback implements Handler.Callback {
	final WnsServiceHost owner;
	InvokerCallback(WnsServiceHost owner) {
		this.owner = owner;
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
