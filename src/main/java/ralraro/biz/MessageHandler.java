/*
 * Dispatches messages posted by BizServant on the invoker thread: OPEN_SESSION runs ensureLogin,
 * while SET_PUSH_ENABLE and SET_BIND unpack the bundle and callback and call doPushRegister or
 * doBind.
 */
package ralraro.biz;

import android.os.Handler;
import android.os.Message;

import com.tencent.wns.ipc.RemoteCallback;

class MessageHandler implements Handler.Callback {

	final BizServant owner;

	MessageHandler(BizServant bizServant) {
		owner = bizServant;
	}

	public static final int OPEN_SESSION = 0x000;
	public static final int SET_PUSH_ENABLE = 0x001;
	public static final int SET_BIND = 0x002;

	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case OPEN_SESSION: {
				owner.ensureLogin();
			}
			break;
			case SET_PUSH_ENABLE: {
				final boolean enable = msg.getData().getBoolean("push_enable");
				owner.doPushRegister(enable, (RemoteCallback) msg.obj);
				break;
			}
			case SET_BIND: {
				final String cmd = msg.getData().getString("cmd");
				final String uid = msg.getData().getString("uid");
				owner.doBind(cmd, uid, (RemoteCallback) msg.obj);
				break;
			}
		}
		// Returning false lets the Handler's own handleMessage also run, per the Handler.Callback
		// contract.
		return false;
	}
}
