/*
 * Reads today's year, month and day from a fresh Calendar in the default time zone, and gets a
 * month's length or first weekday by pointing a Calendar at that month's first day.
 */
package com.obrabex.libs.Calendar;

import java.util.Calendar;

/**
 * Today's date and month facts; months run 1..12.
 */
public class CalendarUtil {

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getMonth() {
		// Calendar.MONTH counts from 0, so January comes back as 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDate() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** Number of days of the month. */
	public static int getMonthMaxDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() above drops the current time first, so only this year, the 0-based month and day
		// 1 are set; February of a leap year then gives 29.
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Weekday of the month's first day, Calendar.DAY_OF_WEEK style: 1 Sunday .. 7 Saturday. */
	public static int getTheFirstDayOfWeek(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
