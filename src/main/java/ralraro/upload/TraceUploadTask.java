/*
 * Uploads the trace logs of one time window on the shared TaskExecutor. Each constructor stores
 * its arguments and then calls normalizeTimeRange, which puts the window in order, sets the end to
 * now when it is missing and the start to 24 hours before the end when it is missing. run asks
 * TraceLogger for a report file covering the window, ends early with a false result when that file
 * is missing or empty, and otherwise hands it to WnsUploader.uploadFile. The optional callback
 * receives the outcome either way, and the static startUpload helpers build a task and start it in
 * one call.
 */
package ralraro.upload;

import ralraro.log.TraceLogger;
import ralraro.log.WnsLogger;
import ralraro.thread.TaskExecutor;

import java.io.File;

public class TraceUploadTask implements Runnable{
    private long appId = 999L;
    private String server;
    private String token;
    private String extra;
    private long startTime = -1;
    private long endTime = -1;
    private int level = -1;
    private long batchId = 0;
    private String platform;
    private String version;
    private String flavor;
    private UploadCallback callback;

    /**
     * Callback-free variant: platform, version and flavor stay null, and the end time comes before
     * the start time in the argument list.
     */
    public static void startUpload(long appId, String server, String strToken, long endTime,long startTime, int level, long batchId, String extra) {
        TraceUploadTask task = new TraceUploadTask(appId, server, strToken, endTime, startTime, level, batchId, extra);
        task.start();
    }

    public static void startUpload(long appId, String server, String strToken, long endTime, long startTime, int level, String platform, String version, int userId, String flavor,  long batchId, String extra, UploadCallback callback) {
        TraceUploadTask task = new TraceUploadTask(appId, server, strToken, endTime, startTime, level, platform, version, userId, flavor, batchId, extra, callback);
        task.start();
    }

    public TraceUploadTask(long appId, String server, String strToken, long endTime,long startTime, int level, long batchId, String extra) {
        this.appId = appId;
        this.server = server;
        this.token = strToken;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.batchId = batchId;
        this.extra = extra;
        normalizeTimeRange();
    }

    public TraceUploadTask(long appId, String server, String strToken, long endTime,long startTime, int level, String platform, String version, int userId, String flavor,  long batchId, String extra, UploadCallback callback) {
        this.appId = appId;
        this.server = server;
        this.token = strToken;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.platform = platform;
        this.version = version;
        this.callback = callback;
        this.flavor = flavor;
        this.batchId = batchId;
        this.extra = extra;
        normalizeTimeRange();
    }

    private void normalizeTimeRange() {
        // When the end time is given, the swap makes the pair independent of the order the two
        // times were passed in.
        if (endTime > 0 && startTime > endTime) {
            // Example: start 2000 and end 1000 become start 1000 and end 2000.
            long tmp = startTime;
            startTime = endTime;
            endTime = tmp;
        }

        long timeEnd = endTime;
        long now = System.currentTimeMillis();

        // A missing end means the window ends now, so start 0 and end 0 become end = now and start
        // = now − 86,400,000.
        if (endTime <= 0) {
            endTime = System.currentTimeMillis();
        }

        // default range: the last 24 hours before the end time
        if (startTime <= 0) {
            startTime = endTime - 24 * 3600 * 1000;
        }
    }

    public void start() {
        // Returns at once, and run executes later on an executor thread.
        TaskExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        WnsLogger.info("TraceSender", "BEGIN TraceUpload of " + getAppId() + " with SERVER = " + server);

        // Taking the absolute difference keeps the duration non-negative even when a future start,
        // combined with a missing end, leaves start after end.
        File file = TraceLogger.prepareReportLogFileByTime(getEndTime(), Math.abs(getEndTime() - getStartTime()));
        WnsLogger.info("TraceSender", String.format("Upload LogTime from [%s] to [%s]",
                TraceLogger.printTimeStr(getEndTime()), TraceLogger.printTimeStr(getStartTime())));

        // Checking for null first keeps the later checks from throwing, and an empty file counts
        // as a failure.
        if (null == file || !file.exists() || 0 == file.length()) {
            WnsLogger.error("TraceSender", "END TraceUpload of " + getAppId() + " With File Error : " + file);

            if (callback != null) {
                callback.onResult(false);
            }

            return;
        }

        // The token is passed on and used as a fallback address when sending to the server fails.
        boolean result = WnsUploader.uploadFile(appId, getServer(), file, platform,version, flavor, getToken(), getBatchId(), getExtra());

        if (callback != null) {
            callback.onResult(result);
        }
    }

    public long getAppId() {
        return appId;
    }

    public String getServer() {
        return server;
    }

    public String getToken() {
        return token;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getBatchId() {
        return batchId;
    }

    public String getExtra() {
        return extra;
    }
}
