/*
 * Notification callback, Serializable so that AlarmReceiver can receive an instance as an intent
 * extra and call it.
 */
package com.obrabex.apps.guimiquan.alarm;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

public interface AlarmNotifier extends Serializable{
	/**
	 * 显示通知 
	 * @param context
	 * @param data 业务数据
	 */
	void showNotification(Context context, Bundle data);
}
