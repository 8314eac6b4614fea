/*
 * Collects formatted log entries in a shared buffer and writes them to disk in batches. trace
 * appends under the buffer's lock and calls flush at the 32nd entry. flush takes the text out
 * under the lock and appends it to the file outside it, so other threads can keep logging while
 * the disk is written.
 */
package ralraro.log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to the policy's file for the hour; lines are buffered and written on flush or
 * when 32 are waiting.
 */
public class FileTracer {

    private final LogPolicy policy;
    private final StringBuilder buffer = new StringBuilder();
    private int pending;

    public FileTracer(LogPolicy policy) {
        this.policy = policy;
    }

    public void trace(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        synchronized (buffer) {
            // A new formatter is made on each call, since SimpleDateFormat instances are not
            // thread-safe.
            buffer.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                    .append(' ').append(level).append(' ').append(thread == null ? "" : thread.getName())
                    .append(' ').append(tag).append(": ").append(msg).append('\n');
            if (tr != null) {
                StringWriter sw = new StringWriter();
                tr.printStackTrace(new PrintWriter(sw));
                buffer.append(sw).append('\n');
            }
            // Counts entries, not text lines, so an entry with a stack trace counts once; flush
            // runs while the lock is held, which works because Java monitors are reentrant.
            if (++pending >= 32) {
                flush();
            }
        }
    }

    public void flush() {
        String text;
        synchronized (buffer) {
            if (buffer.length() == 0) {
                return;
            }
            text = buffer.toString();
            buffer.setLength(0);
            pending = 0;
        }
        // The file is chosen by the flush time, not by each line's time, so lines buffered before
        // an hour boundary land in the next hour's file.
        File file = policy.fileFor(System.currentTimeMillis());
        file.getParentFile().mkdirs();
        FileWriter w = null;
        try {
            w = new FileWriter(file, true);
            w.write(text);
        } catch (Exception e) {
            // the log is best effort; a full disk drops the lines
        } finally {
            com.tencent.base.util.IOUtils.closeQuietly(w);
        }
    }
}
