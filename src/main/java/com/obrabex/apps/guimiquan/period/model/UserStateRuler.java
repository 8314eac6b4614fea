/*
 * Static validators for user input, returning false or a nonzero code when input is rejected and
 * true or 0 when it is accepted.
 */
package com.obrabex.apps.guimiquan.period.model;

import java.util.Date;

public class UserStateRuler {
	public static boolean checkLastPeriod( Date date ) {
		VDate selectDate = new VDate(date);
		// Today passes; only a day after today is rejected.
		if (isFuctureDate(selectDate)) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isFuctureDate(VDate selectDate) {
		return (selectDate.compare(new VDate(new Date())) > 0);
	}

	public static int checkPeriod( int duration, int circle ) {
		// The cycle is checked first, so a cycle of 10 with a duration of 20 returns 1, not 2.
		int state = checkCyclePeriod(circle);
		if (state != 0)
			return state;
		
		state = checkDuration(duration);
		if (state != 0)
			return state;

		return 0;
	}
	
	public static int checkExpectedBirth(VDate selectDate) {
		Date today = new Date();
		// A day before today returns 18, and a day beyond the limit DateUtil.getDateLast derives
		// from today and 352 returns 19.
		if (selectDate.compare( DateUtil.getVDate(today.getTime())) < 0) {
			return 18;
		}
		long last = DateUtil.getDateLast( today.getTime(), 352 );
		if (selectDate.compare( DateUtil.getVDate(last) ) > 0) {   
			return	19;
		}
		return 0;
	}
	
	/**
	 * 
	 * @param selectDate
	 * @return true  宝宝出世时间<=今天 合法
	 *         false 宝宝出世时间>今天  非法
	 */
	public static boolean checkBabyBirth( Date selectDate ) {
		VDate today = DateUtil.getVDate( new Date().getTime() );
		return (DateUtil.getVDate( selectDate.getTime() ).compare(today) <= 0);
	}

	public static int checkCyclePeriod( int cyclePeriod ) {
		// Bounds are inclusive: 15 and 100 both pass.
		if (cyclePeriod < 15 || cyclePeriod > 100)
			return 1;
		else {
			return 0;
		}
	}

	public static int checkDuration( int duration ) {
		if ((duration < 2) || (duration > 15))
			return 2;
		else {
			return 0;
		}
	}
}
