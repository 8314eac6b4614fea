/*
 * Keeps the host's service-sent settings up to date. On an extra-map event it merges the map into
 * the shared `configStore` of `WnsServiceHost`, then copies the two bind wait limits into
 * `Option`, where `getServiceOrWait` reads them on its next wait. All other event methods do
 * nothing.
 */
package ralraro.dispatch;

import android.os.Message;

import com.tencent.wns.client.data.Option;

import java.util.Map;

class ConfigObserver extends WnsEventObserver {
	final WnsServiceHost owner;
	ConfigObserver(WnsServiceHost owner) {
		this.owner = owner;
	}
	@Override
	public void onExtraMapEvent(Map arg0) {
		this.owner.configStore.update(arg0);
		// When the key is missing, the defaults are 20 s and 120 s, the same values
		// `WnsServiceHost` starts with. Both puts are persisted by the single `commit` that
		// follows.
		Option.putLong("BindWaitTimeMin", this.owner.configStore.getLong("BindWaitTimeMin", 20 * 1000));
		Option.putLong("BindWaitTimeMax", this.owner.configStore.getLong("BindWaitTimeMax", 120 * 1000));
		Option.commit();
	}
	@Override
	public void onStateReset() {

	}
	@Override
	public void onStatusChanged(int arg0) {

	}
	@Override
	public void onStateChanged(int arg0, int arg1) {

	}

	@Override
	public void onValueChanged(int key, long value) {

	}

	@Override
	public void onMessageEvent(int id, String value) {
	}

	@Override
	public void onDetailEvent(int arg0, String arg1, String arg2) {
	}

	@Override
	public void onLongEvent(long key) {
	}

	@Override
	public void onLongIntEvent(long arg0, int arg1) {
	}

	@Override
	public void onNamedEvent(String key, int id) {
	}

	@Override
	public void onRawMessage(Message msg) {
	}
	@Override
	public void onTaggedEvent(long key, int id, String tag) {
	}
}
