/*
 * Gives the two values a daily repeating AlarmManager schedule needs: the first trigger in epoch
 * milliseconds and the repeat interval.
 */
package com.obrabex.apps.guimiquan.period.push;

import android.app.AlarmManager;

import java.util.Calendar;

/**
 * When PeriodPushSevice runs: once a day at 10:00 local time.
 */
public class PeriodPushCondition {
	private static final int NOTIFY_HOUR = 10;

	/** The next 10:00, today if it has not passed yet, else tomorrow. */
	public static long getNotifyTimeFirst() {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, NOTIFY_HOUR);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// With <=, exactly 10:00:00.000 counts as passed: called at 10:00 sharp it returns
		// tomorrow, at 09:59 it returns today.
		if (c.getTimeInMillis() <= now) {
			// Adding a calendar day keeps 10:00 local time across a clock change.
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	public static long getNotifyTimeInterval() {
		// AlarmManager.INTERVAL_DAY is 24 hours in milliseconds.
		return AlarmManager.INTERVAL_DAY;
	}
}
