/*
 * Schedules one repeating RTC_WAKEUP alarm that starts PeriodPushSevice, taking its first trigger
 * time and its repeat interval from PeriodPushCondition; registerAll is the public entry point and
 * registers only this alarm.
 */
package com.obrabex.apps.guimiquan.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.period.push.PeriodPushCondition;
import com.obrabex.apps.guimiquan.period.push.PeriodPushSevice;

public class AlarmNotificationRegistrar {

	public static void registerAll(Context context) {
		registerPeriodAlarm(context);
	}
	
	private static void registerPeriodAlarm(Context context) {
		Intent intent = new Intent(context, PeriodPushSevice.class);
		// Request code 0 plus FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this
		// service, so calling registerAll again leaves just one schedule.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, PeriodPushCondition.getNotifyTimeFirst(), PeriodPushCondition.getNotifyTimeInterval(), pendingIntent);
	}

}
