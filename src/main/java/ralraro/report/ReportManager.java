/*
 * A single shared instance keeps two lists under its monitor: pending records from report() and
 * the saved batch. Upload copies and clears the saved batch inside the lock, then logs each record
 * outside it, so reporting can continue meanwhile. Records still pending at upload time are not
 * logged; saveRecords has to run first.
 */
package ralraro.report;

import com.tencent.wns.data.Client;

import ralraro.log.WnsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the client's statistics records. report() queues one; saveRecords()/flush() move the
 * queue to the saved batch; uploadRecords()/upload() hand the saved batch to the WNS log (which the
 * log upload carries to the server) and clear it. Page exceptions count as records too.
 */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    private final List<ReportEvent> pending = new ArrayList<ReportEvent>();
    private final List<ReportEvent> saved = new ArrayList<ReportEvent>();
    private volatile Client client;
    private volatile String host;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /** The report host the server names in the handshake's route info. */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Both factory methods return a new, empty record; nothing is pooled.
     */
    public ReportEvent obtainEvent() {
        return new ReportEvent();
    }

    public ReportEvent createEvent() {
        return new ReportEvent();
    }

    public void report(ReportEvent event) {
        // A null record is dropped silently.
        if (event == null) {
            return;
        }
        synchronized (this) {
            pending.add(event);
        }
    }

    public void reportPageException(int count) {
        // Field 11 carries the count, so a count of 3 shows as 10=wns.page.exception|11=3.
        report(obtainEvent().put(10, "wns.page.exception").put(11, count));
    }

    public synchronized void saveRecords() {
        saved.addAll(pending);
        pending.clear();
    }

    public void flush() {
        saveRecords();
    }

    public void uploadRecords() {
        List<ReportEvent> batch;
        synchronized (this) {
            batch = new ArrayList<ReportEvent>(saved);
            saved.clear();
        }
        for (ReportEvent e : batch) {
            // With no client set, the app id prints as 0.
            WnsLogger.info("ReportManager", "report appId=" + (client == null ? 0 : client.getAppId()) + " " + e);
        }
    }

    public void upload() {
        uploadRecords();
    }
}
