/*
 * Gives the process a single shared logger. The static helpers each pass `trace` a level value of
 * their own (1, 2, 4, 8 or 16), along with the tag, the message and an optional throwable. The
 * logger is created lazily on the first call to any of them.
 */
package ralraro.log;

public final class WnsLogger extends TraceLogger {
    /**
     * This is volatile so that the unlocked first check in getInstance cannot see a reference to a
     * logger that is not yet fully constructed.
     */
    private volatile static WnsLogger INSTANCE;

    protected WnsLogger() {
        fileTracer = new FileTracer(SERVICE_CONFIG);
        // The logger registers itself with the base class before the preference hook runs, so
        // `TraceLogger`'s shared instance is this logger from the start.
        TraceLogger.setInstance(this);
        onSharedPreferenceChanged(null /* sharedPreferences */, null /* key */);
    }

    public static WnsLogger getInstance() {
        // Double-checked locking: once the logger exists, the outer check skips the lock. The
        // inner check stops two threads that both saw null from each building a logger.
        if (null == INSTANCE) {
            synchronized (WnsLogger.class) {
                if (null == INSTANCE) {
                    INSTANCE = new WnsLogger();
                }
            }
        }
        return INSTANCE;
    }

    public static void verbose(String tag, String msg) {
        getInstance().trace(1, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        getInstance().trace(2, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        getInstance().trace(2, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        getInstance().trace(4, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        getInstance().trace(4, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        getInstance().trace(8, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        getInstance().trace(8, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        getInstance().trace(16, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        getInstance().trace(16, tag, msg, tr);
    }
}
