/*
 * Turns one log call into a text line made of the level letter, a slash, the local timestamp, the
 * thread name and the tag in brackets, and the content. A throwable's stack trace follows on later
 * lines. The builder and the TimeTracker are reused on every call, and format is not synchronized.
 * TimeTracker avoids a Calendar lookup per call. It recomputes the date fields on first use or
 * when a time falls outside the cached day. Otherwise it shifts the cached fields by the
 * difference from the last time.
 */
package ralraro.log;

import java.util.Calendar;

/**
 * 格式化日志
 * 
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    private StringBuilder buffer = new StringBuilder();

    private TimeTracker   timer  = new TimeTracker();

    public static LogFormatter create() {
        return new LogFormatter();
    }

    public String format(int level, Thread thread, long time, String subMod, String content,
            Throwable t) {
        try {
            // Clearing the reused builder drops the previous call's text.
            buffer.setLength(0);

            timer.update(time);

            buffer.append(levelName(level)).append('/');
            timer.appendTo(buffer);
            buffer.append(' ');

            buffer.append('[');

            if ( thread == null ) {
                buffer.append("N/A");
            } else {
                buffer.append(thread.getName());
            }

            buffer.append(']').append('[').append(subMod).append(']').append(' ').append(content)
                    .append('\n');

            if ( t != null ) {
                buffer.append("* Throwable : \n").append(android.util.Log.getStackTraceString(t))
                        .append('\n');
            }

            return buffer.toString();
        } catch ( OutOfMemoryError error ) {
            // On OutOfMemoryError an empty string is returned instead of the partial line.
            return "";
        }
    }

    /**
     * Only an exact single level bit gets a letter; a mask such as ALL yields "-".
     */
    public final String levelName(int level) {
        switch ( level ) {
        case AbstractLogger.VERBOSE:
            return "V";
        case AbstractLogger.DEBUG:
            return "D";
        case AbstractLogger.INFO:
            return "I";
        case AbstractLogger.WARNING:
            return "W";
        case AbstractLogger.ERROR:
            return "E";
        case AbstractLogger.ASSERT:
            return "A";
        default:
            return "-";
        }
    }

    private class TimeTracker {

        private long lastTime;
        private int  carry;
        private long dayStart;
        private long dayEnd;

        int          year;
        int          month;
        int          day;
        int          hour     = 0;
        int          minute   = 0;
        int          second   = 0;
        int          millis   = 0;

        void update(long time) {
            // Checking the day bounds keeps the delta given to advance under one day, so it fits
            // an int. A time earlier than lastTime within the same day gives a negative delta.
            if ( lastTime == 0 || time >= dayEnd || time <= dayStart ) {
                refresh(time);
            } else {
                advance((int)(time - lastTime));
                lastTime = time;
            }
        }

        private void refresh(long time) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            lastTime = time;
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            millis = calendar.get(Calendar.MILLISECOND);

            // Uses the default time zone: dayStart becomes local midnight of that day, and dayEnd
            // is one calendar day later.
            calendar.set(year, month, day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            dayStart = calendar.getTimeInMillis();

            calendar.add(Calendar.DAY_OF_MONTH, 1);

            dayEnd = calendar.getTimeInMillis();
        }

        private void advance(int timeDiff) {
            // Each unit takes the carry left by the unit below it, and higher units are touched
            // only while that carry is nonzero.
            millis = wrap(timeDiff, millis, 1000);
            if ( carry != 0 ) {
                second = wrap(carry, second, 60);
                if ( carry != 0 ) {
                    minute = wrap(carry, minute, 60);
                    if ( carry != 0 ) {
                        hour = wrap(carry, hour, 60);
                    }
                }
            }
        }

        /**
         * Adds n to d modulo m and leaves the overflow count in carry, which is negative when
         * borrowing. For example, wrap(1500, 800, 1000) gives v=2300, carry 2 and result 300.
         * wrap(-300, 200, 1000) gives v=-100, result 900 and carry -1. wrap(-1000, 0, 1000) gives
         * 0 with carry -1.
         */
        private int wrap(int n, int d, int m) {
            // n: 增加量, d: 旧值, m: 模长(模)
            int v = d + n;
            carry = 0;

            if ( v >= m ) {
                carry = v / m;
                v -= carry * m;
            } else if ( v < 0 ) {
                carry = -v / m;
                v += (carry + 1) * m;
                if ( v == m ) {
                    v = 0;
                } else {
                    ++carry;
                }
                carry = -carry;
            }

            return v;
        }

        void appendTo(StringBuilder sb) {
            // yyyy-MM-dd HH:mm:ss.SSS

            sb.append(year);

            sb.append("-");
            // Calendar months are zero-based, so month 8 prints as 09 and month 9 prints as 10
            // without padding.
            if ( month < 9 ) {
                sb.append(0);
            }
            sb.append(month + 1);

            sb.append("-");
            if ( day < 10 ) {
                sb.append(0);
            }
            sb.append(day);

            sb.append(" ");
            if ( hour < 10 ) {
                sb.append(0);
            }
            sb.append(hour);

            sb.append(":");
            if ( minute < 10 ) {
                sb.append(0);
            }
            sb.append(minute);

            sb.append(":");
            if ( second < 10 ) {
                sb.append(0);
            }
            sb.append(second);

            sb.append(".");

            // Pads millis to three digits, so 7 prints as 007 and 42 prints as 042.
            if ( millis < 10 ) {
                sb.append("00");
            } else if ( millis < 100 ) {
                sb.append(0);
            }
            sb.append(millis);
        }
    }
}
