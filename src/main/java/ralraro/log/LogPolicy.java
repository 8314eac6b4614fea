/*
 * Maps times to log locations for one log: nameFor gives the day folder and fileFor the hour file
 * inside it, while listFiles and prepare let a caller collect a day's files in time order.
 */
package ralraro.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Where one log (service or client) keeps its files: one folder per day under its root, files named
 * by the hour, e.g. root/2026-12-14/13.wns.log.
 */
public class LogPolicy {

    private final File root;
    private final String suffix;

    public LogPolicy(File root, String suffix) {
        this.root = root;
        this.suffix = suffix;
    }

    public File getRoot() {
        return root;
    }

    /** The day folder for a time. */
    public File nameFor(long time) {
        // Formatted in the default time zone, so folders follow local days.
        return new File(root, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time)));
    }

    /** The file a line logged at this time goes to. */
    public File fileFor(long time) {
        // The name is the two-digit hour plus the suffix, e.g. hour 09 with ".wns.log" gives
        // 09.wns.log.
        return new File(nameFor(time), new SimpleDateFormat("HH", Locale.US).format(new Date(time)) + suffix);
    }

    /** The log files of a day folder, or null when there are none. */
    public File[] listFiles(File dayFolder) {
        File[] files = dayFolder.listFiles();
        return files == null || files.length == 0 ? null : files;
    }

    public String suffix() {
        return suffix;
    }

    /** Orders the day's files by hour, so a merge keeps time order. */
    public void prepare(File[] files) {
        // Sorts by path; hour names are zero-padded, so "09" sorts before "13" and name order is
        // time order.
        Arrays.sort(files);
    }
}
