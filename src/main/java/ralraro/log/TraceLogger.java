/*
 * Routes each log call to three sinks. Logcat gets it at a priority taken from the level bit, the
 * global listener gets it when one is set, and the subclass's FileTracer gets it when the level
 * passes the file mask. A static instance lets autoTrace reach the active logger without a
 * reference. Preference changes refresh the mask, and prepareReportLogFileByTime flushes and zips
 * the service logs for a time range.
 */
package ralraro.log;

import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.base.Global;
import com.tencent.base.util.ZipUtils;
import com.tencent.wns.client.inte.WnsService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the WNS loggers: a line goes to logcat, to the app's log listener and to the logger's file.
 * Levels are bits: 1 verbose, 2 debug, 4 info, 8 warn, 16 error; the "wns.trace.level" option (a
 * mask) chooses which reach the file.
 */
public abstract class TraceLogger implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Both policies share one root, fixed when this class is first loaded; they differ only by
     * file suffix.
     */
    protected static final LogPolicy SERVICE_CONFIG = new LogPolicy(logRoot(), ".wns.log");
    protected static final LogPolicy CLIENT_CONFIG = new LogPolicy(logRoot(), ".app.log");

    private static volatile TraceLogger instance;

    protected FileTracer fileTracer;
    /**
     * 31 sets all five level bits, so every level reaches the file until the option says
     * otherwise.
     */
    protected volatile int fileLevel = 31;

    private static File logRoot() {
        // Without an app context, the logs go under the JVM temp folder.
        File base = Global.getContext() == null ? new File(System.getProperty("java.io.tmpdir"))
                : Global.getContext().getFilesDir();
        return new File(base, "wns/logs");
    }

    public static void setInstance(TraceLogger logger) {
        instance = logger;
    }

    public static void autoTrace(int level, String tag, String msg, Throwable tr) {
        TraceLogger logger = instance;
        if (logger == null) {
            // Falls back to WnsLogger's instance when none was set.
            logger = WnsLogger.getInstance();
        }
        logger.trace(level, tag, msg, tr);
    }

    public void trace(int level, String tag, String msg, Throwable tr) {
        int priority = toPriority(level);
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
        WnsService.GlobalListener listener = Global.getGlobalListener();
        if (listener != null) {
            listener.onPrintLog(priority, tag, msg, tr);
        }
        // Mask example: with option 24, only warn (8) and error (16) reach the file, while logcat
        // and the listener still get every line.
        if (fileTracer != null && (fileLevel & level) != 0) {
            fileTracer.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        }
    }

    private static int toPriority(int level) {
        switch (level) {
            case 1: return Log.VERBOSE;
            case 2: return Log.DEBUG;
            case 4: return Log.INFO;
            case 8: return Log.WARN;
            // Any value that is not one of the four lower bits, such as 16 or a combined 3, prints
            // as error.
            default: return Log.ERROR;
        }
    }

    public void flush() {
        if (fileTracer != null) {
            fileTracer.flush();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (Global.getContext() == null) {
            return;
        }
        // A null prefs argument is replaced by the "wns_option" store.
        SharedPreferences p = prefs != null ? prefs
                : Global.getContext().getSharedPreferences("wns_option", android.content.Context.MODE_PRIVATE);
        // A null key re-reads the level too; the option is stored as a long and narrowed to int.
        if (key == null || "wns.trace.level".equals(key)) {
            fileLevel = (int) p.getLong("wns.trace.level", 31);
        }
    }

    public static String printTimeStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * Packs the service log of each day from endTime - span to endTime into one zip in the cache
     * folder; null when nothing could be packed.
     */
    public static File prepareReportLogFileByTime(long endTime, long span) {
        // Flushes first, so lines still buffered are on disk before packing.
        if (instance != null) {
            instance.flush();
        }
        File tmp = new File(SERVICE_CONFIG.getRoot(), "tmp");
        tmp.mkdirs();
        List<File> files = new ArrayList<File>();
        LogArchiver archiver = new LogArchiver(SERVICE_CONFIG);
        long day = 24 * 3600 * 1000L;
        // Steps one day at a time and clamps the last step to endTime, so the end day is always
        // covered; e.g. a span of 1.5 days visits endTime-1.5d, endTime-0.5d and endTime.
        for (long t = endTime - span; t <= endTime + day - 1; t += day) {
            File f = archiver.packLogs(Math.min(t, endTime), tmp, false);
            if (f != null) {
                files.add(f);
            }
        }
        File zip = new File(tmp, "report_" + endTime + ".zip");
        // Only days for which packLogs returned a file are zipped; a failed zip yields null.
        return ZipUtils.zip(files.toArray(new File[0]), zip) ? zip : null;
    }
}
