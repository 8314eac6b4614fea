/*
 * Static helpers that shift a day by whole days and count the days of a month with
 * java.util.Calendar in the default time zone. They take months as 1..12 and convert to Calendar's
 * 0-based months inside.
 */
package com.obrabex.apps.guimiquan.period.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic for the period pages; months run 1..12, long times are milliseconds.
 */
public class DateUtil {
	/**
	 * 24 * 60 * 60 * 1000 = 86400000; the long literal keeps the product in long.
	 */
	static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * The millisecond time goes through java.util.Date into VDate.
	 */
	public static VDate getVDate(long time) {
		return new VDate(new Date(time));
	}

	/** The day that lies days after the given one. */
	public static Date getDateLast(int year, int month, int day, int days) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time of day and other fields, so the result is midnight of the
		// computed day.
		c.clear();
		c.set(year, month - 1, day);
		// Calendar rolls over months and years: day 30 of month 1 plus 5 days gives day 4 of month
		// 2.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** The day that lies days before the given one. */
	public static Date getDateBefore(int year, int month, int day, int days) {
		return getDateLast(year, month, day, -days);
	}

	public static long getDateLast(long time, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Adding calendar days, not DAY_MILLIS, keeps the clock time across daylight-saving
		// changes.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	public static long getDateBefore(long time, int days) {
		return getDateLast(time, -days);
	}

	/** Number of days of the month before the given one. */
	public static int getLastMonthMaxDay(int year, int month) {
		// January wraps to December of the year before, so month 1 always gives 31.
		return month == 1 ? getMonthMaxDay(year - 1, 12) : getMonthMaxDay(year, month - 1);
	}

	static int getMonthMaxDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// getActualMaximum counts leap years, so month 2 gives 29 in a leap year and 28 otherwise.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String getFormatTime(Date date) {
		// A new formatter on each call means no SimpleDateFormat is shared between threads; the
		// pattern gives a zero-padded year-month-day text.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
