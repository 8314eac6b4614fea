/*
 * Static entry points that log at a fixed level per method, stamping each call with the current
 * thread and wall-clock time. They all pass the call to one shared logger, an AndroidLogger
 * created in the static initializer. The two-argument overloads pass a null throwable.
 */
package ralraro.log;

/**
 * 日志输出
 * 
 * 
 */
public class AppLog {

    /**
     * Volatile field; while it is null, every method below returns without logging.
     */
    private static volatile AbstractLogger logger;
    static {
        logger = new AndroidLogger();
    }

    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        if ( logger == null ) {
            return;
        }

        // Thread and time are captured here at the call site, before the logger's switch and level
        // checks run.
        logger.log(AbstractLogger.VERBOSE, Thread.currentThread(), System.currentTimeMillis(), tag,
                msg, t);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if ( logger == null ) {
            return;
        }

        logger.log(AbstractLogger.DEBUG, Thread.currentThread(), System.currentTimeMillis(), tag,
                msg, t);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        if ( logger == null ) {
            return;
        }

        logger.log(AbstractLogger.INFO, Thread.currentThread(), System.currentTimeMillis(), tag,
                msg, t);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if ( logger == null ) {
            return;
        }

        logger.log(AbstractLogger.WARNING, Thread.currentThread(), System.currentTimeMillis(), tag,
                msg, t);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    /**
     * Follows the same path as the other levels, with ERROR as the level bit; no method in this
     * class logs at ASSERT.
     */
    public static void error(String tag, String msg, Throwable t) {
        if ( logger == null ) {
            return;
        }

        logger.log(AbstractLogger.ERROR, Thread.currentThread(), System.currentTimeMillis(), tag,
                msg, t);
    }
}
