/*
 * Condition checked by AlarmReceiver: whether to notify, the due time in epoch milliseconds, and
 * the notification data.
 */
package com.obrabex.apps.guimiquan.alarm;

import android.os.Bundle;

public interface AlarmTriggerCondition {
	/**
	 * 是否触发通知
	 * @return true 触发通知；false 不触发通知 
	 */
	boolean isTrigger();
	
	/**
	 *	 获取触发通知的时间 
	 */
	long getTime();
	
	Bundle getData();
}
