/*
 * Handler callback that declines every message by returning false, so the Handler falls back to
 * its own handleMessage.
 */
package ralraro.dispatch;

import android.os.Handler;
import android.os.Message;

/**
 * The timeout monitor runs posted tasks only; it consumes no message.
 */
class TimeoutCallback implements Handler.Callback {
	final WnsServiceHost owner;

	TimeoutCallback(WnsServiceHost owner) {
		this.owner = owner;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
