/*
 * Turns Observable notifications into typed callbacks. update accepts only android Message objects
 * and dispatches on message.what to one abstract hook. Arguments come from arg1, arg2 and the
 * message bundle's "event.extra" and "event.extra2" keys. Codes that are not listed go to
 * onRawMessage, and subclasses must implement every hook, even with an empty body.
 */
package ralraro.dispatch;

import android.os.Message;

import ralraro.log.TraceLogger;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class WnsEventObserver implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		
		// Anything that is not a Message, including null, is traced and dropped.
		if(data == null || ! (data instanceof Message)) {
			
			TraceLogger.autoTrace(4, "WnsObserver", "recv notify  data invalid " + data, null);
			return;
		}
		
		Message message = (Message) data;
		// peekData returns the bundle without creating one. Setting the class loader lets
		// serializable extras, such as the map in case 1, unmarshal with this class's loader.
		if (message.peekData() != null) {
			message.peekData().setClassLoader(getClass().getClassLoader());
		}
		
        switch (message.what) {
            case 1:
                // When the bundle is missing, the cases below pass null for strings and maps and 0
                // for longs. Case 7 is the exception: its tag falls back to "" instead of null.
                onExtraMapEvent((Map) (message.peekData() != null ? message.peekData().getSerializable("event.extra") : null));
                return;

            case 13:
                onLongIntEvent(message.peekData() != null ? message.peekData().getLong("event.extra") : 0, message.arg1);
                return;

            case 9:
                onMessageEvent(message.arg1, message.peekData() != null ? message.peekData().getString("event.extra") : null);
                return;

            case 11:
                // Both strings come from the same bundle, under the two extra keys.
                onDetailEvent(message.arg1, message.peekData() == null ? null : message.peekData().getString("event.extra"), message.peekData() != null ? message.peekData().getString("event.extra2") : null);
                return;

            case 5:
                onNamedEvent(message.peekData() != null ? message.peekData().getString("event.extra") : null, message.arg1);
                return;

            case 10:
                onLongEvent(message.peekData() != null ? message.peekData().getLong("event.extra") : 0);
                return;

            case 6:
                // arg1 and arg2 pass through unchanged; StatusListenerObserver reads them as the
                // old and new state.
                onStateChanged(message.arg1, message.arg2);
                return;

            case 14:
                onStateReset();
                return;

            case 4:
                onStatusChanged(message.arg1);
                return;

            case 7:
                int i = message.arg1;
                onTaggedEvent(message.peekData() != null ? message.peekData().getLong("event.extra") : 0, i, message.peekData() == null ? "" : message.peekData().getString("event.extra2"));
                return;

            case 8:
                onValueChanged(message.arg1, message.peekData() != null ? message.peekData().getLong("event.extra") : 0);
                return;

            // Any code not listed above hands the whole message to onRawMessage.
            default:
                onRawMessage(message);
        }
	}
	
	public abstract void onStateReset();
	
	public abstract void onStatusChanged(int status);

	public abstract void onStateChanged(int state, int reason);

	public abstract void onValueChanged(int id, long value);

	public abstract void onMessageEvent(int id, String message);

	public abstract void onDetailEvent(int id, String message, String desc);

	public abstract void onLongEvent(long id);

	public abstract void onLongIntEvent(long id, int intValue);

	public abstract void onTaggedEvent(long id, int intValue, String tag);

	public abstract void onRawMessage(Message msg);
	
	public abstract void onNamedEvent(String event, int intvalue);

	public abstract void onExtraMapEvent(Map extras);
}
