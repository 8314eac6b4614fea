/*
 * Filters each log call by an on/off switch and a bit mask of accepted levels, then hands any call
 * that passes to the subclass's print. The constructors set level, switch and formatter through
 * the public setters. The no-argument constructor accepts every level, starts enabled and gets a
 * fresh LogFormatter.
 */
package ralraro.log;

import com.tencent.base.util.DataUtils;

/**
 * 日志器基类.
 * 
 * 
 */
public abstract class AbstractLogger {

    /**
     * Each level is its own bit, so one int mask can hold any mix of levels.
     */
    public static final int VERBOSE  = 0x00000001;
    public static final int DEBUG    = (VERBOSE << 1);
    public static final int INFO     = (VERBOSE << 2);
    public static final int WARNING  = (VERBOSE << 3);
    public static final int ERROR    = (VERBOSE << 4);
    public static final int ASSERT   = (VERBOSE << 5);
    public static final int ALL      = (VERBOSE | DEBUG | INFO | WARNING | ERROR | ASSERT);

    private volatile int    level    = ALL;
    private volatile boolean enabled  = true ;

    private LogFormatter    formatter;

    public AbstractLogger(int level, boolean enabled, LogFormatter formatter) {
        setLevel(level);
        setEnabled(enabled);
        setFormatter(formatter);
    }

    public AbstractLogger() {
        this(ALL, true, LogFormatter.create());
    }

    public void log(int level, Thread thread, long time, String tag, String content, Throwable t) {
        if ( !this.isEnabled() ) {
            return;
        }

        // A call whose level the mask does not contain ends here, before print is reached.
        if ( !DataUtils.Bits.contains(this.level, level) ) {
            return;
        }

        // An OutOfMemoryError thrown while printing is swallowed so that it does not reach the
        // caller; other errors still propagate.
        try {
            print(level, thread, time, tag, content, t);
        } catch ( OutOfMemoryError e ) {
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LogFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    protected abstract void print(int level, Thread thread, long time, String tag, String content,
            Throwable t);

}
