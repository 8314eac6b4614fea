/*
 * Holds a calendar day with a 1-based month and converts between it, java.util.Date, second-based
 * timestamps and Calendar, always in the default time zone. create checks the fields before using
 * the private constructor. compare orders days and getDuration measures them. getTime and
 * getDuration both build their Calendar through toCalendar, at midnight.
 */
package com.obrabex.apps.guimiquan.period.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * One calendar day (year, 1-based month, day). getTime and the long constructor use seconds, the
 * unit the period records and user state store.
 */
public class VDate implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _year;
	private int _month;
	private int _day;

	public VDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		_year = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based; adding 1 makes January 1.
		_month = c.get(Calendar.MONTH) + 1;
		_day = c.get(Calendar.DAY_OF_MONTH);
	}

	public VDate(long time) {
		// time is in seconds, e.g. 86400 becomes 86,400,000 ms, one day after the epoch.
		this(new Date(time * 1000L));
	}

	private VDate(int year, int month, int day) {
		_year = year;
		_month = month;
		_day = day;
	}

	/**
	 * Returns null when the day does not exist, e.g. month 13 or February 30.
	 */
	public static VDate create(int year, int month, int day) {
		// getMonthMaxDay is reached only with month in 1..12, since || stops at the first true
		// test.
		if (month < 1 || month > 12 || day < 1 || day > DateUtil.getMonthMaxDay(year, month)) {
			return null;
		}
		return new VDate(year, month, day);
	}

	/**
	 * Days between the two dates, whichever comes first.
	 */
	public static int getDuration(VDate date1, VDate date2) {
		// Rounded, so that a daylight-saving hour does not cut a day off.
		long millis = date2.toCalendar().getTimeInMillis() - date1.toCalendar().getTimeInMillis();
		// The division gives a fractional day count, e.g. a 23-hour span is about 0.96 of a day
		// and rounds to 1.
		return (int) Math.abs(Math.round(millis / (double) DateUtil.DAY_MILLIS));
	}

	/**
	 * Negative when this date is earlier, 0 on the same day, positive when later.
	 */
	public int compare(VDate date) {
		if (_year != date._year) {
			// Returns the field difference rather than -1 or 1, e.g. a year 3 earlier gives -3.
			return _year - date._year;
		}
		if (_month != date._month) {
			return _month - date._month;
		}
		return _day - date._day;
	}

	public int getYear() {
		return _year;
	}

	public int getMonth() {
		return _month;
	}

	public int getDay() {
		return _day;
	}

	/** Start of the day in seconds. */
	public long getTime() {
		// Integer division drops milliseconds, which clear() has already zeroed.
		return toCalendar().getTimeInMillis() / 1000L;
	}

	private Calendar toCalendar() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes hour, minute, second and millisecond, so the result is midnight, not the
		// current time of day.
		c.clear();
		// Calendar takes a 0-based month, hence _month - 1.
		c.set(_year, _month - 1, _day);
		return c;
	}
}
