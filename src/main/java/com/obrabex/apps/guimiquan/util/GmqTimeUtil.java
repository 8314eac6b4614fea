/*
 * Turns timestamps into display strings relative to the current clock: "x seconds ago", today or
 * yesterday, weekday, or full-date styles. It also has helpers for month names, day of month and
 * mm:ss durations. The *Bysec variants take seconds and multiply by 1000 before delegating to the
 * millisecond versions. Rule1 and Rule2 follow the same decision order (future, other year, same
 * day, yesterday, last week, older) and differ in whether the time of day is appended. Today and
 * yesterday boundaries come from getTimeDayStart in the device's default time zone.
 */
package com.obrabex.apps.guimiquan.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GmqTimeUtil {

    /** 根据秒数获取默认时间显示模式 */
    public static String getGmqDefaultTimeStringBysec(long timeSec) {
        return GmqTimeUtil.getGmqDefaultTimeString(timeSec * 1000);
    }

    /* 根据秒数获取显示模式1 */
    public static String getGmqTimeStringBysecRule1(long timeSec) {
        return GmqTimeUtil.getGmqTimeStringRule1(timeSec * 1000);
    }

    /* 根据秒数获取显示模式2 */
    public static String getGmqTimeStringBysecRule2(long timeSec) {
        return GmqTimeUtil.getGmqTimeStringRule2(timeSec * 1000);
    }
    
    /** 帖子时间格式 */
    public static String getGmqPostTimeStringBysec(long timeSec) {
        // Elapsed milliseconds: only a post 1 to 60,000 ms old shows "刚刚". Future or exactly-now
        // times fall through to the default format.
        long time = System.currentTimeMillis() - timeSec * 1000;
        if (time > 0 && time <= 60 * 1000) {
            return "刚刚";
        }
        return getGmqDefaultTimeStringBysec(timeSec);
    }
    
    /**
     * 
     * 显示模式
     * 1分钟以内  x秒前
     * 1小时以内  x分钟前
     * 今天  今天HH:mm
     * 昨天  昨天HH:mm
     * 同一年  MM-dd HH:mm
     * 其他  yyyy-MM-dd HH:mm
     * 
     * @param time 毫秒时间戳
     */
    public static String getGmqDefaultTimeString(long time) {

        long currentTime = System.currentTimeMillis();
        // Whole seconds elapsed: a time in the future or less than a second old gives 0 or less
        // and is shown as a full date.
        long duration = (currentTime - time) / 1000;
        if (duration <= 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        } else if (duration <= 60) { // 1分钟以内
            return duration + "秒前";
        } else if (duration <= 60 * 60) {
            // 一小时以内
            duration = duration / 60;
            // Integer division floors the minutes, e.g. 150 seconds shows "2分钟前". Exactly 3600
            // seconds still lands here as 60 minutes.
            return duration + "分钟前";
        }

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(currentTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        // An equal day-of-month alone could match a date a month earlier, so the 24-hour bound
        // (counted in seconds here) narrows the match to today.
        if (currentCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)
                && duration <= 24 * 60 * 60) {
            // 今天分钟
            return "今天" + new SimpleDateFormat("HH:mm").format(new Date(time));
        }

        // 昨天凌晨
        long currentDayStartTime = GmqTimeUtil.getTimeDayStart(currentTime);
        // Yesterday means strictly before today's midnight and less than 24 hours before it.
        if (currentDayStartTime > time && currentDayStartTime - time < 24 * 60 * 60 * 1000) {
            return "昨天" + new SimpleDateFormat("HH:mm").format(new Date(time));
        }

        // 同一年
        if (currentCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        }
    }
    public static String getGmqTimeStringRule1(long time) {

        long currentTime = System.currentTimeMillis();
        // A future time skips the relative wording and shows only the date.
        if ((time - currentTime) > 0) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        } 

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(currentTime);

        // The year check runs first, so on the first day of a year the previous evening prints as
        // a full date, not as "昨天".
        if (currentCal.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        } else { // 同一年
            if (currentCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)
                    && (currentTime - time) <= 24 * 60 * 60 * 1000) {
                // HOUR_OF_DAY runs 0-23, so 12:30 gets 下午 and the 24-hour HH:mm is still printed
                // after the prefix.
                if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
                    return "上午 "
                            + new SimpleDateFormat("HH:mm").format(cal.getTime());
                } else {
                    return "下午 "
                            + new SimpleDateFormat("HH:mm").format(cal.getTime());
                }
            } else {

                // 昨天凌晨
                long currentDayStartTime = GmqTimeUtil.getTimeDayStart(currentTime);
                // Unlike the default format, this bound is inclusive, so exactly 24 hours before
                // today's midnight still counts as yesterday.
                if (currentDayStartTime > time
                        && currentDayStartTime - time <= 24 * 60 * 60 * 1000) {
                    return "昨天";
                } else {

                    // 最近一周内
                    if (time > (currentDayStartTime - 6 * 24 * 60 * 60 * 1000)) { 
                        // Reached for times after the midnight six days before today and before
                        // yesterday, which covers five days, shown as a weekday name. For example,
                        // viewed on a Friday, a Monday time prints 星期一.
                        return GmqTimeUtil.getTimeWeekDay(cal);
                    } else {
                        // Older times in the same year drop the year.
                        return new SimpleDateFormat("MM-dd").format(cal.getTime());
                    }

                }
            }
        }
    }

    /**
     * Makes the same decisions as getGmqTimeStringRule1, but every branch includes HH:mm,
     * including the future and other-year cases.
     */
    public static String getGmqTimeStringRule2(long time) {

        long currentTime = System.currentTimeMillis();
        if ((time - currentTime) > 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(currentTime);

        if (currentCal.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        } else { // 同一年
            if (currentCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)
                    && (currentTime - time) <= 24 * 60 * 60 * 1000) {
                if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
                    return "上午 "
                            + new SimpleDateFormat("HH:mm").format(cal.getTime());
                } else {
                    return "下午 "
                            + new SimpleDateFormat("HH:mm").format(cal.getTime());
                }
            } else {

                // 昨天凌晨
                long currentDayStartTime = GmqTimeUtil.getTimeDayStart(currentTime);
                if (currentDayStartTime > time
                        && currentDayStartTime - time <= 24 * 60 * 60 * 1000) {
                    return "昨天 "
                            + new SimpleDateFormat("HH:mm").format(cal.getTime());
                } else {

                    // 最近一周内
                    if (time > (GmqTimeUtil.getTimeDayStart(currentTime) - 6 * 24 * 60 * 60 * 1000)) { 

                        return getTimeWeekDay(cal) + " "
                                + new SimpleDateFormat("HH:mm").format(cal.getTime());
                    } else {
                        return new SimpleDateFormat("MM-dd HH:mm").format(cal.getTime());
                    }

                }
            }
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), to Chinese weekday
     * names; any other value gives an empty string.
     */
    private static String getTimeWeekDay(Calendar cal) {
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                return "星期日";
            case 2:
                return "星期一";
            case 3:
                return "星期二";
            case 4:
                return "星期三";
            case 5:
                return "星期四";
            case 6:
                return "星期五";
            case 7:
                return "星期六";
            default:
                return "";
        }
    }

    /** 获取时间戳当时凌晨的时间戳 */
    private static long getTimeDayStart(long time) {
        // Sub-second milliseconds are dropped first because only hour, minute and second are reset
        // below. For example, 10:15:30.750 becomes 10:15:30.000 and then 00:00:00.000 of that day.
        long tmpTime = time / 1000 * 1000;
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(tmpTime);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        long result = ca.getTimeInMillis();
        return result;
    }

    /**
     * 根据时间戳（毫秒），获取当前年份的月份
     * 
     * @param time
     */
    public static String getMonth(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Calendar.MONTH is zero-based, so January (0) becomes 1 before it is named.
        return GmqTimeUtil.convertMonth(cal.get(Calendar.MONTH) + 1);
    }

    /**
     * 根据时间戳（毫秒），获取当前月份的天数
     * 
     * @param time
     */
    public static int getDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Formats a length in milliseconds as [HH:]mm:ss, each part zero-padded to two digits. For
     * example, 3,725,000 ms gives "01:02:05", and 65,000 ms gives "01:05" unless forceHour adds
     * "00:". Zero or negative input gives an empty string.
     */
    public static String convertDuration(long duration, boolean forceHour) {
        if (duration <= 0) {
            return "";
        }
        // 转换成秒
        int second = (int) (duration / 1000);
        int mintime = second / 60;
        int hour = mintime / 60;
        second = second % 60;
        mintime = mintime % 60;
        DecimalFormat operFormat = new DecimalFormat("00");
        StringBuffer sb = new StringBuffer();
        if (forceHour || hour > 0) {
            sb.append(operFormat.format(hour)).append(":");
        }
        sb.append(operFormat.format(mintime)).append(":")
                .append(operFormat.format(second));

        return sb.toString();
    }

    /**
     * 传入的是秒数 格式化为 2016.01.05格式
     */
    public static String getTimeYearMonthDay(long time) {

        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(time * 1000));
    }

    /**
     * Maps 1-12 to Chinese month names; anything else gives an empty string.
     */
    private static String convertMonth(int month) {
        switch (month) {
            case 1:
                return "一月";
            case 2:
                return "二月";
            case 3:
                return "三月";
            case 4:
                return "四月";
            case 5:
                return "五月";
            case 6:
                return "六月";
            case 7:
                return "七月";
            case 8:
                return "八月";
            case 9:
                return "九月";
            case 10:
                return "十月";
            case 11:
                return "十一月";
            case 12:
                return "十二月";

            default:
                return "";
        }
    }
}
