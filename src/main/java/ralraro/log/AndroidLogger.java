/*
 * Sends each accepted log call to android.util.Log at the priority that matches its level bit, and
 * offers one shared instance.
 */
package ralraro.log;

public final class AndroidLogger extends AbstractLogger {
    public static final AndroidLogger instance = new AndroidLogger();

    @Override
    protected void print(int level, Thread thread, long time, String tag, String msg, Throwable t) {
        switch (level) {
            case VERBOSE:
                android.util.Log.v(tag, msg, t);
                break;
            case DEBUG:
                android.util.Log.d(tag, msg, t);
                break;
            case INFO:
                android.util.Log.i(tag, msg, t);
                break;
            case WARNING:
                android.util.Log.w(tag, msg, t);
                break;
            case ERROR:
                android.util.Log.e(tag, msg, t);
                break;
            // Log.println takes no throwable, so the stack trace text is appended to the message
            // instead. A level value matching no case prints nothing.
            case ASSERT: {
                msg += "\n" + android.util.Log.getStackTraceString(t);
                android.util.Log.println(android.util.Log.ASSERT, tag, msg);
                break;
            }
        }
    }
}
