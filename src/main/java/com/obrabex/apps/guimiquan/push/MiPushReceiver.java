/*
 * Receives callbacks from the Mi push SDK. Pass-through content and notification taps are
 * forwarded to MiPushReceiveLogic when both context and message are non-null. Arrivals and command
 * results are only logged, and a successful register command triggers the alias and topic reset.
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
	private static final String TAG = "MiPushReceiver";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		SwitchLogger.d(TAG,"onReceivePassThroughMessage");
		// A null context or message is logged and dropped rather than forwarded.
		if (context != null &&  message!= null) {
			String msg = message.getContent();
			SwitchLogger.d(TAG,"recieve msg content:" + msg);
			MiPushReceiveLogic.handlerPassThroughMsg(context, msg);
		} else {
			SwitchLogger.d(TAG,"onReceivePassThroughMessage but context:" + context + ",message:" + message);
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		if (context != null &&  message!= null) {
			String msg = message.getContent();
			SwitchLogger.d(TAG,"onNotificationMessageClicked msg :" + msg);
			MiPushReceiveLogic.handlerMsgClick(context, msg);
		} else {
			SwitchLogger.d(TAG,"onNotificationMessageClicked but context:" + context + ",message:" + message);
		}
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		String msg = message.getContent();
		SwitchLogger.d(TAG,"onNotificationMessageArrived msg :" + msg + ",extra:" + message.getExtra());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Only the first argument is logged; the list must hold at least one element or get(0)
		// throws.
		String cmdArg1 = arguments.get(0);
		SwitchLogger.d(TAG,"onCommandResult : " + command + ",params:" + cmdArg1);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		SwitchLogger.d(TAG,"onReceiveRegisterResult");
		String command = message.getCommand();
		// Other commands and failed registrations are ignored, so aliases and topics are
		// reconciled only after the client has registered.
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			if ( message.getResultCode() == ErrorCode.SUCCESS) {
				MiPushReceiveLogic.handlerReigsterCommandResult(context);
			}
		}
	}
}
