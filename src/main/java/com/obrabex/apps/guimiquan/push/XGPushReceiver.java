/*
 * Receives the push SDK's broadcast callbacks. Only onTextMessage does work, handing the message
 * content to the shared PushMsgHandler; the registration, tag, click and shown callbacks are left
 * empty.
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.obrabex.libs.common.util.SwitchLogger;

public class XGPushReceiver extends XGPushBaseReceiver{

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult result) {
		
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
		
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult result) {
		
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage msg) {
		textMessage(context, msg);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		
	}
	
	/**
	 * A null context or message is logged and dropped. Otherwise the raw content string goes to
	 * PushMsgHandler, which parses, filters and de-duplicates it before anything is shown.
	 */
	private void textMessage(Context context, XGPushTextMessage msg) {
        if (null == context || null == msg) {
            SwitchLogger.e("XGPushReceiver", "receive xg push msg: msg is null");
            return;
        }
        
        String pushMsg = msg.getContent();
        SwitchLogger.d("XGPushReceiver", "receive xg push msg:\n" + pushMsg);
        PushMsgHandler.getInstance(context).handleMessage(pushMsg);
    }
	
}
