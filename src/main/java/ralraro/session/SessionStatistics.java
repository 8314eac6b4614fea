/*
 * Collects per-attempt results while a session is being opened and turns them into report events
 * and warning logs. One shared instance holds the run state. reset starts a run, stamps the start
 * time and arms a 30-second handler message 11. recordFailure and recordSuccess append one line
 * per attempt to a text buffer and capture the first connect time from a matching session as
 * dnsTime. reportOpenSession, reportOpenSessionResult and reportOpenSessionTimeout then report
 * from that buffer and, under the conditions each one checks, cancel message 11. Two further
 * methods report a power-saving exit and a move from an old to a new endpoint without touching the
 * run state.
 */
package ralraro.session;

import android.os.Handler;
import android.os.SystemClock;

import com.tencent.wns.service.WnsGlobal;

import ralraro.config.NetworkDefaults;
import ralraro.log.WnsLogger;
import ralraro.network.NetworkUtil;
import ralraro.network.WifiAccessPoint;
import ralraro.report.ReportEvent;
import ralraro.report.ReportManager;

import java.io.IOException;
import java.util.List;

public class SessionStatistics {

    private static SessionStatistics instance;
    /**
     * Indexed by the reason passed to recordFailure, so only reasons 0 to 2 have a text; reason 1,
     * for instance, prints handshake fail.
     */
    private static final String[] errorMessages = {"connect fail",
    "handshake fail", "wrong package"};
    /**
     * count numbers the attempt lines in statBuffer, startTime is wall-clock milliseconds at
     * reset, and firstTimeCost is the elapsed time of the first success; reset clears all of them,
     * along with dnsTime.
     */
    private int count = 0;
    private long startTime = 0;
    private String statBuffer = null;
    private long firstTimeCost = 0;
    private long dnsTime = 0;

    /**
     * Lazily creates the single shared instance; only this accessor is synchronized.
     */
    public synchronized static SessionStatistics getInstance() {
        if (instance == null)
	        instance = new SessionStatistics();
        return instance;
    }

    /**
     * Call this before each open-session run, because the report methods measure from startTime
     * and append to statBuffer; removing message 11 first leaves just one pending timeout.
     */
    public void reset(Handler handler) {
        count = 0;
        startTime = System.currentTimeMillis();
        statBuffer = new String("");
        firstTimeCost = 0;
        dnsTime = 0;
        // message 11 fires when opening the session takes longer than 30 seconds
        handler.removeMessages(11);
        handler.sendEmptyMessageDelayed(11, 30000);
    }

    /**
     * Adds a failure line only for reasons up to 2, matching errorMessages. For example, a third
     * attempt with reason 0 and 850 ms appends No.3:<endpoint>,apn = ...;timecost:850ms;succ =
     * 0,msg = connect fail;Network available = true|.
     */
    public void recordFailure(Session session, int reason) {
        if (session != null && reason <= 2) {
            EndPoint endPoint = session.getEndPoint();
            long timeCost = session.getElapsedTime();

            // dnsTime is taken from the first failed session whose endpoint has server type 4, and
            // stays fixed once it is nonzero.
            if (endPoint != null && endPoint.getServerType() == 4 && dnsTime == 0)
                dnsTime = session.getConnectTime();

            count++;
            // Guards against use before reset, when statBuffer is still null.
            if (statBuffer == null)
                statBuffer = new String("");
            statBuffer += ("No." + count + ":" + endPoint + ",apn = "
                    + NetworkUtil.getApnName() + ";timecost:" + timeCost
                    + "ms;succ = 0,msg = " + errorMessages[reason]
                    + ";Network available = " + NetworkUtil.isNetworkAvailable() + "|\n");
        }
    }

    /**
     * Numbers the success line in the same sequence as failures and keeps the elapsed time of the
     * first success as firstTimeCost, which reportOpenSession sends as its cost.
     */
    public void recordSuccess(Session session) {
        if (session == null)
	        return;
        count++;

        long timeCost = session.getElapsedTime();
        if (firstTimeCost == 0)
	        firstTimeCost = timeCost;
        EndPoint endPoint = session.getEndPoint();
        // Here dnsTime comes from a success whose host equals the default or the backup host,
        // again only while it is still zero.
        if (endPoint != null && (NetworkDefaults.getDefaultHost().equals(endPoint.getHost())
                || NetworkDefaults.getBackupHost().equals(endPoint.getHost()))
                && dnsTime == 0)
	        dnsTime = session.getConnectTime();
        if (statBuffer == null)
	        statBuffer = new String("");

        statBuffer += ("No." + count + ":" + endPoint + ","
                + "APN = " + NetworkUtil.getApnName()
                + "; timecost:" + timeCost + "ms;succ = 1;Network available = "
                + NetworkUtil.isNetworkAvailable() + "|\n");
    }

	/**
	 * Builds one tail string from dnsTime, the network kind and all buffered attempt lines, and
	 * reports it under the opensession name; timeCost is passed straight through, while the cost
	 * field comes from firstTimeCost rather than from the arguments.
	 */
	public void reportOpenSession(final EndPoint endPoint, long timeCost, Handler handler)
    {
        if (statBuffer == null)
	        statBuffer = new String("");

        final long cost = firstTimeCost;

        String domain = new String("");
        int port = 0;
        if (endPoint != null) {
            domain = endPoint.getHost();
            port = endPoint.getPort();
        }

        String tail = new String("dnstime:" + dnsTime + "ms");
        // Only the first matching network kind is appended, checked mobile, then Wi-Fi, then
        // Ethernet; if none matches, nothing is added.
        if (NetworkUtil.isMobile())
        {
            tail += "|signalStrength = " + NetworkUtil.getSignalStrength();
        } else if (NetworkUtil.isWifi())
        {
            tail += "|wifi = " + WifiAccessPoint.describe();
        } else if (NetworkUtil.isEthernet())
        {
            tail += "|ethernet";
        }
        tail += "|cdn_test=1;";
        tail += statBuffer;

        // Server types 1 to 6 map to 541 to 546 (type 4 gives 544); any other type, or a null
        // endpoint, leaves 0.
        int result = 0;
        if (endPoint != null) {
            switch (endPoint.getServerType()) {
                case 1:
                    result = 541;
                    break;
                case 2:
                    result = 542;
                    break;
                case 3:
                    result = 543;
                    break;
                case 4:
                    result = 544;
                    break;
                case 5:
                    result = 545;
                    break;
                case 6:
                    result = 546;
                    break;
            }
        }

        ReportEvent event = ReportManager.getInstance().obtainEvent();
        event.put(10
                                ,"wnscloud.internal.opensession");
        event.put(15
                                ,com.tencent.wns.network.a.a().a(domain));
        event.put(16, Integer.valueOf(port));
        event.put(9, Long.valueOf(timeCost));
        event.put(12, Long.valueOf(cost));
        event.put(11, Integer.valueOf(result));
        event.put(17, tail);
        ReportManager.getInstance().report(event);

        // The timing event and the cancel of message 11 happen only when the first success took
        // under 30000 ms. A firstTimeCost of 1200 sends both events and removes the timer; 31000
        // sends only the first event and leaves the timer pending; with no recorded success the
        // cost is 0, so both events are sent.
        if (cost < 30000) {
            handler.removeMessages(11);

            ReportEvent timingEvent = ReportManager.getInstance().obtainEvent();
            timingEvent.put(10
                                    ,"wnscloud.internal.opensession.time");
            timingEvent.put(15
                                    ,com.tencent.wns.network.a.a().a(domain));
            timingEvent.put(16, Integer.valueOf(port));
            timingEvent.put(9, Long.valueOf(timeCost));
            timingEvent.put(12, Long.valueOf(cost));
            timingEvent.put(11, Integer.valueOf(result));
            timingEvent.put(17, tail);
            ReportManager.getInstance().report(timingEvent);
        }
        WnsLogger.warn("SessionStatstic", tail);
    }

    /**
     * Reports wall-clock time since reset with result -1 and the raw buffer, without the network
     * tail; host and port come from the first session in the list, or stay empty and 0 when the
     * list is null or empty.
     */
    public void reportOpenSessionTimeout(Handler handler, List sessionList) {
        long cost = System.currentTimeMillis() - startTime;

        // Clears any still-queued message 11 so no further copy stays pending after this report.
        handler.removeMessages(11);

        String domain = new String("");
        int port = 0;
        if (sessionList != null && sessionList.size() > 0) {
            EndPoint endPoint = ((Session) sessionList
                                    .get(0)).getEndPoint();
            if (endPoint != null) {
                domain = endPoint.getHost();
                port = endPoint.getPort();
            }
        }

        ReportEvent event = ReportManager.getInstance().obtainEvent();
        event.put(10
                                ,"wnscloud.internal.opensession.time");
        event.put(15
                                ,com.tencent.wns.network.a.a().a(domain));
        event.put(16, Integer.valueOf(port));
        event.put(12, Long.valueOf(cost));
        event.put(11, Integer.valueOf(-1));
        event.put(17, statBuffer);
        ReportManager.getInstance().report(event);

        WnsLogger.warn("SessionStatstic", "open Session timecost(" + cost
                + "ms) is more than 30000ms," + statBuffer);
    }

    /**
     * Reports the end of a run. A sessionCount of 0 is treated as success and any other value as
     * failure, and the value itself becomes the result unless a branch below replaces it.
     */
    public void reportOpenSessionResult(EndPoint endPoint, int sessionCount, long timeCost,
            Handler handler, WnsGlobal.a appStatus, Connection connection)
    {
        if (statBuffer == null)
	        statBuffer = new String("");

        // Measured from reset in wall-clock time, unlike timeCost, which goes to the event
        // unchanged.
        long totalTimeCost = System.currentTimeMillis() - startTime;

        String domain = new String("");
        int port = 0;
        if (endPoint != null) {
            domain = endPoint.getHost();
            port = endPoint.getPort();
        }

        String tail = new String("dnstime:" + dnsTime + "ms");
        if (NetworkUtil.isMobile())
        {
            tail += "|signalStrength = " + NetworkUtil.getSignalStrength();
        } else if (NetworkUtil.isWifi())
        {
            tail += "|wifi = " + WifiAccessPoint.describe();
        } else if (NetworkUtil.isEthernet())
        {
            tail += "|ethernet";
        }

        boolean needReport = false;

        int result = sessionCount;
        // Taken before the append below, so the reported tail holds the earlier attempt lines but
        // not the line added for this success; the failure suffix is added to this copy only,
        // leaving statBuffer unchanged.
        String detailString = statBuffer;
        if (sessionCount == 0) {
            // The success line is numbered one past the recorded attempts, and its timecost is the
            // total since reset.
            int number = count + 1;

            statBuffer += ("No." + number + ":" + endPoint + "," + "APN"
                    + " = " + NetworkUtil.getApnName() + "; timecost:" + totalTimeCost
                    + "ms;succ = 1;Network available = " + NetworkUtil.isNetworkAvailable()
                    + "|");

            // Same type-to-result mapping as reportOpenSession, except that an unknown type
            // explicitly sets 0; with a null endpoint, result stays sessionCount, which is 0 here.
            if (endPoint != null) {
                switch (endPoint.getServerType()) {
                    case 1:
                        result = 541;
                        break;
                    case 2:
                        result = 542;
                        break;
                    case 3:
                        result = 543;
                        break;
                    case 4:
                        result = 544;
                        break;
                    case 5:
                        result = 545;
                        break;
                    case 6:
                        result = 546;
                        break;
                    default:
                        result = 0;
                        break;
                }
            }
            tail += "|cdn_test=1;";
            needReport = true;
        } else {
            detailString += "Open Session failed!";
            int pictureOk = 1;
            try {

                // pictureOk starts at 1, so an IOException from the probe falls into the last
                // branch below.
                pictureOk = WifiAuthDetector.probePicDownload();
            } catch (IOException e) {
                WnsLogger.warn("SessionStatstic", "Unable to retrieve cdn pic", e);
            }
            WnsLogger.error("SessionStatstic", "retrieve cdn pic result is " + pictureOk);

            // With no network the result is 570. A probe result of 0 gives 559, 560 or 561 for
            // Foreground, Background or PowerSaving. A probe result of 2 gives 567 to 569 on Wi-Fi
            // or Ethernet and 564 to 566 otherwise, and any other probe result gives 564 to 566.
            // An app status outside those three leaves result as sessionCount. For example,
            // network up, probe 2, mobile and Background give 565 with cdn_test=0.
            if (NetworkUtil.isNetworkAvailable())
            {
                if (pictureOk == 0)
                {
                    if (appStatus == WnsGlobal.a.Foreground)
                    {
                        result = 559;
                    } else if (appStatus == WnsGlobal.a.Background)
                    {
                        result = 560;
                    } else if (appStatus == WnsGlobal.a.PowerSaving)
                    {
                        result = 561;
                    }

                    tail += "|cdn_test=1;";
                } else if (pictureOk == 2)
                {
                    if (NetworkUtil.isWifi() || NetworkUtil.isEthernet())
                    {
                        if (appStatus == WnsGlobal.a.Foreground)
                        {
                            result = 567;
                        } else if (appStatus == WnsGlobal.a.Background)
                        {
                            result = 568;
                        } else if (appStatus == WnsGlobal.a.PowerSaving)
                        {
                            result = 569;
                        }
                    } else
                    {
                        if (appStatus == WnsGlobal.a.Foreground)
                        {
                            result = 564;
                        } else if (appStatus == WnsGlobal.a.Background)
                        {
                            result = 565;
                        } else if (appStatus == WnsGlobal.a.PowerSaving)
                        {
                            result = 566;
                        }
                    }
                    tail += "|cdn_test=0;";
                } else
                {
                    if (appStatus == WnsGlobal.a.Foreground)
                    {
                        result = 564;

                    } else if (appStatus == WnsGlobal.a.Background)
                    {
                        result = 565;

                    } else if (appStatus == WnsGlobal.a.PowerSaving)
                    {
                        result = 566;
                    }
                    tail += "|cdn_test=0;";
                }
            } else
            {
                result = 570;
                tail += "|cdn_test=1;";
            }

        }

        tail += detailString;

        ReportEvent event = ReportManager.getInstance().obtainEvent();
        event.put(10
                                ,"wnscloud.internal.opensession");
        event.put(15
                                ,com.tencent.wns.network.a.a().a(domain));
        event.put(16, Integer.valueOf(port));
        event.put(9, Long.valueOf(timeCost));
        event.put(12, Long.valueOf(totalTimeCost));
        event.put(11, Integer.valueOf(result));
        event.put(17, tail);
        ReportManager.getInstance().report(event);

        // The second event and the timer cancel happen only for a success finished within 30000 ms
        // of reset; failures never cancel message 11 here.
        if (totalTimeCost < 30000 && needReport) {
            handler.removeMessages(11);

            ReportEvent timingEvent = ReportManager.getInstance().obtainEvent();
            timingEvent.put(10
                                    ,"wnscloud.internal.opensession.time");
            timingEvent.put(15
                                    ,com.tencent.wns.network.a.a().a(domain));
            timingEvent.put(16, Integer.valueOf(port));
            timingEvent.put(9, Long.valueOf(timeCost));
            timingEvent.put(12, Long.valueOf(totalTimeCost));
            timingEvent.put(11, Integer.valueOf(result));
            timingEvent.put(17, tail);
            ReportManager.getInstance().report(timingEvent);
        }

        WnsLogger.warn("SessionStatstic", tail + ";total time cost = " + totalTimeCost + "ms");
    }

    /**
     * executeStart must come from SystemClock.elapsedRealtime, since the total is measured against
     * that clock; timeCost is passed through unchanged.
     */
    public void reportExitPowerSaving(int errCode, Session session, long timeCost, long executeStart)
    {
        String domain = "";
        int port = 0;
        if (session != null)
        {
            EndPoint endPoint = session.getEndPoint();
            if (endPoint != null)
            {
                domain = endPoint.getHost();
                port = endPoint.getPort();
            }
        }

        String tail = "";
        long totalTimeCost = SystemClock.elapsedRealtime() - executeStart;

        // Only codes 551, 552 and 553 get a description; any other code is still sent as the
        // result, with the text wrong error code.
        switch (errCode)
        {
            case 551:
                tail = "old session is available";
                break;
            case 552:
                tail = "new session is available";
                break;

            case 553:
                tail = "old session is unavailable";
                break;
            default:
                tail = "wrong error code";
                break;
        }

        ReportEvent event = ReportManager.getInstance().obtainEvent();
        event.put(10
                                ,"wnscloud.internal.exitpowersaving");
        event.put(15
                                ,com.tencent.wns.network.a.a().a(domain));
        event.put(16, Integer.valueOf(port));
        event.put(9, Long.valueOf(timeCost));
        event.put(12, Long.valueOf(totalTimeCost));
        event.put(11, Integer.valueOf(errCode));
        event.put(17, tail);
        ReportManager.getInstance().report(event);

        WnsLogger.warn("SessionStatstic", "exitPowerSavingStatistic:" + tail
                + ",timeCost = " + totalTimeCost + "ms");
    }

    /**
     * Does nothing unless both endpoints are given; the old endpoint supplies host and port, and
     * flush and upload are called right after the report.
     */
    public void reportCrossOperation(EndPoint oldSip, EndPoint newSip, long timeCost)
    {
        if (oldSip != null && newSip != null)
        {
            String tail = "old server is " + oldSip + ",new server is" + newSip;
            ReportEvent event = ReportManager.getInstance().obtainEvent();
            event.put(10
                                    ,"wnscloud.internal.crossopr");
            event.put(15
                                    ,com.tencent.wns.network.a.a().a(oldSip.getHost()));
            event.put(16, Integer.valueOf(oldSip.getPort()));
            event.put(9, Long.valueOf(timeCost));
            event.put(11, Integer.valueOf(0));
            event.put(17, tail);
            ReportManager.getInstance().report(event);
            ReportManager.getInstance().flush();
            ReportManager.getInstance().upload();
        }
    }
}
