/*
 * Connects a status listener to the event observer stream. Of all the hooks it reacts only to
 * state changes: it maps the old and new raw states through the owner's toSdkStatus, then calls
 * onWnsStateUpdate. Every other hook has an empty body. WnsClientService.setStatusCallback creates
 * and registers it.
 */
package ralraro.dispatch;

import android.os.Message;

import com.tencent.wns.client.inte.WnsService;

import java.util.Map;

class StatusListenerObserver extends WnsEventObserver {

	final WnsClientService owner;
	final WnsService.WnsSDKStatusListener listener;
	
	StatusListenerObserver(WnsClientService owner, WnsService.WnsSDKStatusListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public void onStateReset() {
	}

	@Override
	public void onStatusChanged(int newStatus) {
	}

	@Override
	public void onStateChanged(int oldState, int newState) {
		// Example: a raw change from 1 to 2 reports Connecting, then Connected. Any raw value
		// outside 0 to 2 is reported as Disconnected.
		listener.onWnsStateUpdate(owner.toSdkStatus(oldState), owner.toSdkStatus(newState));
	}

	@Override
	public void onValueChanged(int type, long value) {
	}

	@Override
	public void onMessageEvent(int type, String message) {
	}

	@Override
	public void onDetailEvent(int type, String message, String detail) {
	}

	@Override
	public void onLongEvent(long type) {
	}

	@Override
	public void onLongIntEvent(long data, int detail) {
	}

	@Override
	public void onTaggedEvent(long data, int detail, String tag) {
	}

	@Override
	public void onRawMessage(Message msg) {
	}

	@Override
	public void onNamedEvent(String event, int detail) {
	}

	@Override
	public void onExtraMapEvent(Map data) {
	}

}
