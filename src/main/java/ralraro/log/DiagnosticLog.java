/*
 * Keeps diagnostic text in memory and joins it into one sectioned report. The parts are the latest
 * network state, a timestamped request log and up to three entries keyed by an int level. Callers
 * share one instance from getInstance. The append methods feed the buffers, and dump() reads them
 * all under the same lock, then also writes the report through WnsLogger. Losing the network
 * resets the request log as well.
 */
package ralraro.log;

import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;

/**
 * In-memory diagnostic text, built from network, request and level logs, for dump(). All mutating
 * methods lock on the instance.
 */
public class DiagnosticLog {

    public static final String TAG = "b";

    // 联网日志
    private StringBuilder networkLog = null;
    // 链接日志
    private StringBuilder connectionLog = null;
    // 请求日志
    private StringBuilder requestLog = null;
    // 维持3个级别的日志，低于此级别的日志丢弃.
    private SparseArray levelLogs = null;

    /**
     * Package-private, so code outside the package reaches the object only through getInstance.
     */
    DiagnosticLog() {
        networkLog = new StringBuilder();
        connectionLog = new StringBuilder();
        requestLog = new StringBuilder();
        levelLogs = new SparseArray();
    }

    private volatile static DiagnosticLog INSTANCE = null;

    public static DiagnosticLog getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing threads from each building one; the volatile field makes
        // sure a fully built object is published.
        if (INSTANCE == null) {
            synchronized (DiagnosticLog.class) {
                if (INSTANCE == null)
                    INSTANCE = new DiagnosticLog();
            }
        }

        return INSTANCE;
    }

    public synchronized void clearNetworkLog() {
        // Replaces the builder rather than truncating it, and only when it holds text, so an empty
        // builder is kept as is.
        if (networkLog.length() > 0) {
            networkLog = new StringBuilder();
        }
    }

    public synchronized void clearRequestLog() {
        if (requestLog.length() > 0) {
            requestLog = new StringBuilder();
        }
    }

    /**
     * Builds a prefix such as "[14:03:09.045] " from the current wall-clock time, with hours,
     * minutes and seconds in the device's local time zone.
     */
    private String formatTimestamp() {
        long nowTime = System.currentTimeMillis();
        // Millisecond part of the timestamp, zero-padded to three digits. For example, 7 becomes
        // ".007" and 45 becomes ".045".
        long msec = nowTime % 1000;
        final Time time = new Time();
        time.set(nowTime);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append(time.format("%H:%M:%S"));
        stringBuilder.append(".");
        if (msec < 10) {
            stringBuilder.append("00");
        } else if (msec < 100) {
            stringBuilder.append('0');
        }
        stringBuilder.append(msec);
        stringBuilder.append("] ");

        return stringBuilder.toString();
    }

    public synchronized void appendNetworkInfo(NetworkInfo networkInfo) {
        // Only the latest network state is kept.
        clearNetworkLog();

        // A null NetworkInfo is the "no network" case; otherwise the line shows the NetworkInfo's
        // toString text.
        if (networkInfo == null) {
            networkLog.append(formatTimestamp()).append("no network").append("\n");
            // Losing the network also drops the accumulated request log.
            clearRequestLog();
        } else {
            networkLog.append(formatTimestamp()).append(networkInfo).append("\n");
        }

    }

    public synchronized void appendRequestLog(String logText) {
        // TextUtils.isEmpty is true for both null and "", so neither adds a line.
        if (requestLog == null || TextUtils.isEmpty(logText)) {
            return;
        }

        requestLog.append(formatTimestamp()).append(logText).append("\n");
    }

    /**
     * Passes appendNew as false, so this overload can only extend a level that already has an
     * entry; locking happens in the three-argument method.
     */
    public void appendLevelLog(int level, String logText) {
        appendLevelLog(level, logText, false);
    }

    public synchronized void appendLevelLog(int level, String logText, boolean appendNew) {
        if (levelLogs == null || TextUtils.isEmpty(logText)) {
            return;
        }

        if (appendNew) {
            // SparseArray keeps keys sorted, so keyAt(0) is the lowest level. Once 3 levels are
            // held, the lowest is evicted before a new one is added.
            if (levelLogs.size() >= 3) {
                levelLogs.remove(levelLogs.keyAt(0));
            }

            // Only new entries get a timestamp. For example, with levels {1, 2, 4} held, adding
            // level 8 evicts 1 and leaves {2, 4, 8}.
            levelLogs.put(level, formatTimestamp() + logText);
        } else {
            // Text for a level with no entry is dropped. Existing text gets the new text appended
            // directly, with no timestamp and no separator.
            String value = (String) levelLogs.get(level);
            if (value != null) {
                levelLogs.put(level, value + logText);
            }
        }
    }

    private String getNetworkLog() {
        return networkLog == null ? "" : networkLog.toString();
    }

    private String getConnectionLog() {
        return connectionLog == null ? "" : connectionLog.toString();
    }

    private String getRequestLog() {
        return requestLog == null ? "" : requestLog.toString();
    }

    private String getLevelLogs() {
        if (levelLogs == null || levelLogs.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // valueAt walks the entries in ascending key order, so the lowest level prints first, one
        // line each.
        for (int i = 0; i < levelLogs.size(); i++) {
            builder.append((String) levelLogs.valueAt(i));
            builder.append("\n");
        }

        return builder.toString();
    }

    public synchronized String dump() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("==============联网信息============\n").append(getNetworkLog())
                .append("\n\n").append("==============连接信息============\n")
                .append(getConnectionLog()).append("\n").append(getRequestLog())
                .append("\n\n").append("==============请求信息============\n")
                .append(getLevelLogs()).append("\n");

        // The leading newline starts the multi-line report on its own line in the debug log; the
        // same text is also returned.
        WnsLogger.debug(TAG, "\n" + stringBuilder.toString());
        return stringBuilder.toString();
    }
}
