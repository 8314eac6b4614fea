/*
 * Converts millisecond timestamps into calendar fields, Chinese date text and shifted timestamps.
 * Every method builds a fresh Calendar from getDefaultCalendar or Calendar.getInstance, so results
 * follow the device's default time zone and no state is shared between calls.
 */
package com.obrabex.apps.guimiquan.find.pregnancy;

import java.util.Calendar;

public class PregnancyTimeUtil {

    public static String convertLongToDateMonthDayWeekHourMin(long date) {
        Calendar c = getDefaultCalendar(date);
        // Calendar.MONTH counts from 0, hence the +1 here and in the other formatters.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String week = numToDayOfWeekString(c.get(Calendar.DAY_OF_WEEK));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // The hour is zero-padded to two digits and led by two spaces that separate it from the
        // weekday; 9:07 on the 5th of March falling on a Tuesday gives "3月5日  周二  09:07".
        String hourStr = hour < 10 ? "  0" + hour : "  " + hour;
        int min = c.get(Calendar.MINUTE);
        String minStr = min < 10 ? ":0" + min : ":" + min;

        return month + "月" + day + "日" + "  " + week + hourStr + minStr;
    }

    /**
     * 获得星期几
     */
    public static int getWeek(long date) {
        Calendar c = getDefaultCalendar(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获得给定时间的某个属性，如年、月、日、时、分、秒
     */
    public static int getField(long date, int field) {
        Calendar c = getDefaultCalendar(date);

        return c.get(field);
    }

    /**
     * 获得一个月的第几天
     */
    public static int getDayOfMonth(long date) {
        Calendar c = getDefaultCalendar(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(long date) {
        Calendar c = getDefaultCalendar(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long date) {
        Calendar c = getDefaultCalendar(date);
        return c.get(Calendar.MINUTE);
    }

    /**
     * Calendar.getInstance uses the default time zone, so one timestamp can yield different fields
     * on devices set to different zones.
     */
    private static Calendar getDefaultCalendar(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c;
    }

    public static String convertLongToDateYearMonthDay(long date) {
        Calendar c = getDefaultCalendar(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        return year + "年" + month + "月" + day + "日";
    }

    public static String convertLongToDateMonthDay(long date) {
        Calendar c = getDefaultCalendar(date);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        return month + "月" + day + "日";
    }


    /**
     * @param day 要加上的天数，可为负数
     *             <p>获得给定时间加减若干天后的时间</p>
     */
    public static long calcDate(long date, int day) {
        Calendar c = getDefaultCalendar(date);
        // add rolls across month and year ends, so one day before March 1 gives the last day of
        // February.
        c.add(Calendar.DAY_OF_MONTH, day);
        return c.getTimeInMillis();
    }

    /*获取两个毫秒时间间距的天数*/
    public static int getDaysBetween(long startDate, long endDate) {
        Calendar d1 = Calendar.getInstance();
        d1.setTimeInMillis(startDate);
        // Both ends are moved to the start of their day first, so only the calendar dates count:
        // 23:00 on the 1st to 01:00 on the 3rd gives 2, and a start after the end gives a negative
        // count.
        setCalendarToMidnight(d1);

        Calendar d2 = Calendar.getInstance();
        d2.setTimeInMillis(endDate);
        setCalendarToMidnight(d2);

        // Dividing each end by 1000 drops milliseconds, and the cast after dividing by 86400
        // seconds truncates toward zero.
        long between = (d2.getTimeInMillis() / 1000 - d1.getTimeInMillis() / 1000);

        return (int) (between / (24 * 60 * 60));
    }

    private static void setCalendarToMidnight(Calendar d1) {
        d1.set(Calendar.HOUR_OF_DAY, 0);
        d1.set(Calendar.MINUTE, 0);
        d1.set(Calendar.SECOND, 0);
    }

    /**
     * field is a Calendar constant; HOUR_OF_DAY with 12 keeps the date, minute and second, so
     * 08:35:10 becomes 12:35:10.
     */
    public static long changeDateTime(long date, int field, int newValue) {
        Calendar c = getDefaultCalendar(date);
        c.set(field, newValue);
        return c.getTimeInMillis();
    }

    /**
     * Maps Calendar.SUNDAY through SATURDAY to Chinese weekday names; any value outside that range
     * gives an empty string.
     */
    public static String numToDayOfWeekString(int dayOfWeek) {
        String day;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = "周日";
                break;
            case Calendar.MONDAY:
                day = "周一";
                break;
            case Calendar.TUESDAY:
                day = "周二";
                break;
            case Calendar.WEDNESDAY:
                day = "周三";
                break;
            case Calendar.THURSDAY:
                day = "周四";
                break;
            case Calendar.FRIDAY:
                day = "周五";
                break;
            case Calendar.SATURDAY:
                day = "周六";
                break;
            default:
                day = "";
        }
        return day;
    }

}
