/*
 * Shows short toasts two ways. The show overloads each drop a repeat of the last string or
 * resource id within three seconds. The showAndCoverIfNeed overloads reuse one shared Toast so new
 * text replaces what is on screen.
 */
package com.obrabex.libs.common.ui;

import android.content.Context;
import android.widget.Toast;

import com.obrabex.libs.common.util.SwitchLogger;

public class Tip {
	private static long _lastMsgTime;
	private static String _lastMsg = "";
	
	private static long _lastResIdTime;
	private static int _lastResId = -1;
	
	public static void show(Context context, String msg) {
		if (msg == null || context == null) {
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		// A dropped repeat does not refresh the timestamp. For example, a message sent at 1000,
		// 3500 and 4000 ms shows at 1000 and at 4000, since 4000 − 1000 = 3000 is not under 3000.
		if (msg.equals(_lastMsg) && currentTime - _lastMsgTime < 3000L) {
			return;
		}
		
		_lastMsgTime = currentTime;
		_lastMsg = msg;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void show(Context context, int resId) {
		if (context == null) {
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		if (resId == _lastResId && currentTime - _lastResIdTime < 3000L) {
			return;
		}
		
		_lastResIdTime = currentTime;
		_lastResId = resId;
		try {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		} catch(Exception e) {
			SwitchLogger.e(e);
		}
	} 
	
	/**
	 * The Toast is made with the first caller's context. Later calls only change its text and
	 * duration, so a new message covers the current one instead of queuing behind it.
	 */
	private static Toast mToast;
	/**
	 * 覆盖显示
	 * @param context
	 * @param content
	 */
	public static void showAndCoverIfNeed(Context context,
			CharSequence content) {
		if (mToast == null) {
			mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(content);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	/**
	 * 覆盖显示
	 * @param context
	 * @param resid
	 */
	public static void showAndCoverIfNeed(Context context, int resid) {
		showAndCoverIfNeed(context, context.getResources().getText(resid));
	}
}
