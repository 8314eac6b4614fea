/*
 * Holds one main session at a time, plus at most one session being opened (profile) and one TCP
 * slaver, and moves between the numbered states. Public calls and the sessions' reports
 * (onRedirect on success, onFailed, onError) mostly become runnables posted to the handler, so
 * session fields and state change in a single order. Requests are posted as RequestRunnable tasks.
 * pendingRequests is handed to the connected main session by flushPending, or failed by
 * failPending when opening gives up or on logout. Failed opens go through scheduleRetry, which
 * posts a RetryTask after a growing delay.
 */
package ralraro.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.wns.service.WnsGlobal;

import ralraro.b2.B2Session;
import ralraro.config.NetworkDefaults;
import ralraro.log.WnsLogger;
import ralraro.probe.SpeedTester;
import ralraro.report.ReportEvent;
import ralraro.report.ReportManager;
import ralraro.request.BaseRequest;
import ralraro.request.GetTestSpeedIpListRequest;
import ralraro.request.HeartBeatRequest;
import ralraro.request.PushResponseAck;
import ralraro.request.RecvCallback;
import ralraro.request.TransferRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The session manager of the WNS service. It opens the session to the access server (main
 * session), queues requests until it is connected, sends heartbeats, push acks and app transfers
 * on it, retries a failed open a few times with growing delays and reopens a broken session.
 * Everything runs on its own handler thread.
 *
 * States: 0 closed, 1 opening, 2 reopening, 3 connected, 4 connected with a second (slaver)
 * session, 5 opening the slaver.
 */
public class HeartbeatReporter {

    /** What the service hears of session requests. */
    public interface Callback {
        void onResponse(long id, int code, byte[] data, byte cmdType, BaseRequest request);

        void onError(int code);
    }

    /** Told when the Wi-Fi needs a web login (code 580, the network id). */
    public interface AuthCallback {
        void onEvent(int code, String info, Object extra);
    }

    /**
     * scheduleRetry counts failed opens in a row against this limit: failures one to three
     * schedule a retry after RETRY_DELAY times the count (2 s, 4 s, then 6 s), and the fourth
     * fails the queue with 514.
     */
    static final int MAX_RETRIES = 3;
    static final long RETRY_DELAY = 2000L;
    /** How often a session with requests in flight is checked for timed-out ones. */
    static final long PROBE_INTERVAL = 5000L;

    private static final HeartbeatReporter INSTANCE = new HeartbeatReporter();

    /**
     * Static, but assigned by the constructor of the eagerly created INSTANCE, so it is set once
     * the class is initialised and every method posts to the same thread.
     */
    static Handler handler;

    /**
     * Volatile because isSessionOpened and the power-saving and foreground calls may read it from
     * the caller's thread.
     */
    volatile int state = 0;
    volatile Session mainSession;
    volatile Session slaverSession;
    /** The session being opened. */
    volatile Session profile;
    /**
     * Every session passed to closeLater, added at most once and guarded by its own monitor, so
     * getSession can still resolve their numbers after they are closed.
     */
    final List<Session> closedSessions = new ArrayList<Session>();
    volatile int sessionNo;
    /**
     * Number of the session whose failure scheduled the pending retry; it is set together with
     * retryPending.
     */
    volatile int pendingKey;
    /**
     * Becomes true when scheduleRetry posts a RetryTask. openSession, refreshState, onForeground
     * and exitPowerSaving start nothing while it is set, so a pending retry is not doubled. logout
     * clears it.
     */
    volatile boolean retryPending;
    volatile long retryCount;
    volatile int openFailures;
    volatile long lastDetectTime;
    volatile boolean wifiAuthRunning;
    volatile boolean pausedByPowerSaving;
    volatile WnsGlobal.RuntimeState appState = WnsGlobal.RuntimeState.Foreground;
    /**
     * Requests waiting for a connected main session. flushPending and failPending always copy and
     * clear the whole list under its own lock.
     */
    final List<BaseRequest> pendingRequests = new ArrayList<BaseRequest>();
    volatile Callback callback;
    volatile AuthCallback authCallback;
    /**
     * Account from the last openSession call; it is used for every session start, for login
     * heartbeats and for speed-test lists.
     */
    private volatile long uin;

    private HeartbeatReporter() {
        HandlerThread thread = new HandlerThread("Wns.SessionManager");
        thread.start();
        // Posted runnables never reach this callback, because Handler runs a message's own
        // callback first; only messages sent with what 7 arrive here, and any other what returns
        // false.
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 7: the app went to the background with nothing queued; the heartbeat keeps the
                // session, so only the state is refreshed.
                if (msg.what == 7) {
                    refreshState();
                    return true;
                }
                return false;
            }
        });
        WnsGlobal.addListener(new SessionStateListener(this));
    }

    public static HeartbeatReporter getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------ state

    public boolean isSessionOpened() {
        // States 3, 4 and 5 count as open, and 0, 1 and 2 do not, so a session still handshaking
        // is reported as closed.
        return state == 3 || state == 4 || state == 5;
    }

    public Session getMainSession() {
        return mainSession;
    }

    /**
     * Unlike changeState, writes the new state without logging the transition.
     */
    void setState(int state) {
        this.state = state;
    }

    void changeState(int newState) {
        int old = state;
        state = newState;
        WnsLogger.info("SessionManager", "state " + old + " -> " + newState);
    }

    /** A main session that lost its connection is dropped, and a closed manager opens again. */
    void refreshState() {
        Session s = mainSession;
        if (s != null && !s.isConnectedState()) {
            mainSession = null;
            // Only connected states fall back to 0; in states 1, 2 or 5, an open already under way
            // keeps its state.
            if (state == 3 || state == 4) {
                changeState(0);
            }
        }
        // No start is made while a retry is scheduled, so refreshing during backoff does not open
        // a second session.
        if (state == 0 && !retryPending) {
            startSession();
        }
        scheduleProbe();
    }

    /**
     * Reposts itself every PROBE_INTERVAL only while the main session has queued requests, so the
     * chain ends once the queue drains or the session is gone.
     */
    private final Runnable probeTask = new Runnable() {
        public void run() {
            Session s = mainSession;
            if (s != null && !s.isQueueEmpty()) {
                s.probe();
                handler.postDelayed(this, PROBE_INTERVAL);
            }
        }
    };

    /** Checks the main session for timed-out requests until its queue is empty. */
    private void scheduleProbe() {
        // Removing first keeps a single probe chain; if the queue is empty at the first run, the
        // chain ends at once.
        handler.removeCallbacks(probeTask);
        handler.postDelayed(probeTask, PROBE_INTERVAL);
    }

    /**
     * Checks the session being opened first, then the closed sessions, then the main session;
     * returns null when no session has that number.
     */
    Session getSession(int no) {
        Session p = profile;
        if (p != null && p.getSessionNo() == no) {
            return p;
        }
        synchronized (closedSessions) {
            for (Session s : closedSessions) {
                if (s.getSessionNo() == no) {
                    return s;
                }
            }
        }
        return mainSession != null && mainSession.getSessionNo() == no ? mainSession : null;
    }

    // ------------------------------------------------------------------ opening

    /** Opens the session for this account unless one is open or opening. */
    public void openSession(long uin) {
        // Written on the caller's thread before the post, so the posted start and every later
        // session start use this account.
        this.uin = uin;
        handler.post(new Runnable() {
            public void run() {
                // Another openSession call while connected, opening or in backoff does nothing.
                if (state == 0 && !retryPending) {
                    startSession();
                }
            }
        });
    }

    /** Starts a session to the first server the server list offers (else the configured server). */
    void startSession() {
        ProxyEndpoint endpoint = nextServer();
        // With no server at all, no retry is scheduled: state stays 0 and every queued request
        // fails with 519.
        if (endpoint == null) {
            WnsLogger.error("SessionManager", "no server to connect to");
            changeState(0);
            failPending(519, "no server");
            return;
        }
        Session s = new Session();
        // profile and sessionNo are set before start, so reports from the new session can be
        // matched against profile.
        profile = s;
        sessionNo = s.getSessionNo();
        // State is 1 for a first open and 2 when a main session is still held; onRedirect then
        // closes that old session.
        changeState(mainSession == null ? 1 : 2);
        WnsLogger.info("SessionManager", "open session " + sessionNo + " to " + endpoint.describe());
        s.start(uin, endpoint, true);
    }

    /**
     * Uses the background server list when the app is not in the foreground, and takes its first
     * entry with a nonzero protocol and a non-empty source IP. A list call that throws counts as
     * no list. The fallback is the configured primary host and port with protocol 1 and type 1, or
     * null when no host is configured.
     */
    private ProxyEndpoint nextServer() {
        ProxyEndpoint[] all = null;
        try {
            all = MultiServerManager.getInstance().getAll(appState != WnsGlobal.RuntimeState.Foreground);
        } catch (RuntimeException e) {
            WnsLogger.warn("SessionManager", "server list unavailable", e);
        }
        if (all != null) {
            for (ProxyEndpoint p : all) {
                if (p != null && p.getProtocol() != 0 && p.getSourceIp() != null && p.getSourceIp().length() > 0) {
                    return p;
                }
            }
        }
        String host = NetworkDefaults.getPrimaryHost();
        return host == null || host.length() == 0 ? null : new ProxyEndpoint(host, NetworkDefaults.getServerPort(), 1, 1);
    }

    /** A session finished its handshake. */
    void onRedirect(final Session s, int redirect) {
        handler.post(new Runnable() {
            public void run() {
                // A slaver's handshake only moves the state to 4; the main session and the
                // counters are left as they are.
                if (s == slaverSession) {
                    changeState(4);
                    return;
                }
                Session old = mainSession;
                mainSession = s;
                profile = null;
                // Both counters restart, so the next failure begins again at the first retry
                // delay.
                retryCount = 0;
                openFailures = 0;
                changeState(3);
                SessionStatistics.getInstance().recordSuccess(s);
                // The old != s check keeps a repeated report from the current main session from
                // closing it.
                if (old != null && old != s) {
                    closeLater(old);
                }
                // Requests queued during opening are sent now, on a later turn of the handler.
                delaySendBuffer(0L);
            }
        });
    }

    /** Opening a session failed: retry a few times with growing delays, then fail what waits. */
    void onFailed(final Session s, final int reason) {
        handler.post(new Runnable() {
            public void run() {
                // Every failure is recorded and its session closed, even when that session is no
                // longer the one being opened.
                SessionStatistics.getInstance().recordFailure(s, reason);
                closeLater(s);
                if (s == slaverSession) {
                    slaverSession = null;
                    changeState(3);
                    return;
                }
                // A report from a session that is neither the slaver nor the one being opened
                // stops here, so a stale session cannot reset the state or start retries.
                if (s != profile) {
                    return;
                }
                profile = null;
                changeState(0);
                scheduleRetry(s.getSessionNo());
            }
        });
    }

    /** The connected session broke: reopen at once. */
    void onError(final Session s, final int code) {
        handler.post(new Runnable() {
            public void run() {
                WnsLogger.warn("SessionManager", "session " + s.getSessionNo() + " error " + code);
                closeLater(s);
                if (s == slaverSession) {
                    slaverSession = null;
                    // Only state 4 drops to 3; if the slaver breaks while the state is 5, the
                    // state is left unchanged.
                    if (state == 4) {
                        changeState(3);
                    }
                    return;
                }
                // Goes through scheduleRetry as a failed open does, so the reopen waits
                // RETRY_DELAY times the failure count and counts toward MAX_RETRIES; errors from
                // other sessions only close them.
                if (s == mainSession || s == profile) {
                    mainSession = null;
                    profile = null;
                    changeState(0);
                    scheduleRetry(s.getSessionNo());
                }
            }
        });
    }

    /** Whether another open is tried (at most MAX_RETRIES failures in a row), and schedules it. */
    boolean scheduleRetry(int failedSessionNo) {
        // The count is raised before the check, so the fourth failure in a row gives up: the
        // counter goes back to 0, queued requests fail with 514, nothing is scheduled and false is
        // returned.
        openFailures++;
        if (openFailures > MAX_RETRIES) {
            openFailures = 0;
            failPending(514, "session open failed");
            return false;
        }
        pendingKey = failedSessionNo;
        retryPending = true;
        // The delay grows with each failure; the RetryTask is given this manager.
        handler.postDelayed(new RetryTask(this), RETRY_DELAY * openFailures);
        return true;
    }

    private void closeLater(Session s) {
        // Null is ignored; a session is recorded only once, but close is called on every call.
        if (s == null) {
            return;
        }
        synchronized (closedSessions) {
            if (!closedSessions.contains(s)) {
                closedSessions.add(s);
            }
        }
        s.close();
    }

    private void failPending(int code, String msg) {
        List<BaseRequest> waiting;
        synchronized (pendingRequests) {
            // The copy is failed outside the lock, so request callbacks run without holding it,
            // and requests added in the meantime stay in the list.
            waiting = new ArrayList<BaseRequest>(pendingRequests);
            pendingRequests.clear();
        }
        for (BaseRequest r : waiting) {
            r.fail(code, msg);
        }
    }

    // ------------------------------------------------------------------ sending

    /** Queues a request for the main session; false when the manager cannot take it. */
    public boolean sendRequest(BaseRequest request) {
        // Returns false for a null request or when Handler.post refuses, which happens once the
        // looper has quit; true means only that the task was posted.
        return request != null && handler.post(new RequestRunnable(this, request));
    }

    /** Sends what waited for the session, after the delay. */
    void delaySendBuffer(long delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                flushPending();
            }
        }, delay);
    }

    /** The session can send again. */
    void flush() {
        delaySendBuffer(0L);
    }

    private void flushPending() {
        Session s = mainSession;
        // Without a connected main session nothing is sent, and the requests stay queued for a
        // later flush.
        if (s == null || !s.isConnectedState()) {
            return;
        }
        List<BaseRequest> waiting;
        synchronized (pendingRequests) {
            waiting = new ArrayList<BaseRequest>(pendingRequests);
            pendingRequests.clear();
        }
        // Requests go to the session in the order they were queued; probing then starts so that
        // their timeouts are checked.
        for (BaseRequest r : waiting) {
            s.handleRequest(r);
        }
        scheduleProbe();
    }

    public void transfer(long uin, String command, byte[] busiData, int timeout, boolean compress, int flag,
            boolean retryFlag, int retryCount, RecvCallback callback, byte priority) {
        TransferRequest request = new TransferRequest(uin, command, busiData, timeout, compress);
        request.setCallback(callback);
        request.setPriority(priority);
        // When the manager cannot take the request, it fails at once with 520 through the given
        // callback.
        if (!sendRequest(request)) {
            request.fail(520, "wns not ready");
        }
    }

    /** A heartbeat of this scene (1 first login, 2 later ones, 5 foreground, 6 background, 7 login state). */
    public void onHeartbeat(long uin, byte scene) {
        // The background flag is 0 in the foreground and 1 in any other runtime state.
        byte background = appState == WnsGlobal.RuntimeState.Foreground ? (byte) 0 : (byte) 1;
        HeartBeatRequest request = new HeartBeatRequest(uin, (byte) 4, ralraro.config.NetType.Unknown.getValue(),
                background, false, scene);
        request.setCallback(new ConfigCallback(this, request, scene));
        sendRequest(request);
    }

    /** Sends the login heartbeat on a given session (e.g. the slaver), not through the queue. */
    void sendLogin(int no, Session session, int timeout, boolean sham, byte scene) {
        // Skips the queue and the connected check: the request goes straight to the given session,
        // with the background flag fixed at 0 and the given timeout.
        HeartBeatRequest request = new HeartBeatRequest(uin, (byte) 4, ralraro.config.NetType.Unknown.getValue(),
                (byte) 0, sham, scene);
        request.setTimeout(timeout);
        request.setCallback(new ConfigCallback(this, request, scene));
        session.handleRequest(request);
    }

    public void sendPushAck(long accountId, PushResponseAck.AckData ack, String pushText) {
        PushResponseAck request = new PushResponseAck(accountId, ack, pushText, false);
        request.setCallback(new ErrorCallback(this));
        sendRequest(request);
    }

    /** The server asks for a reconnect: the main session is closed and a new one opened. */
    public void reconnect(String uid) {
        // The session fields change on the handler thread, like every other transition.
        handler.post(new ReconnectTask());
    }

    private final class ReconnectTask implements Runnable {
        /**
         * Closes the main session, sets state 0, then runs ResetTask directly on this thread
         * instead of posting it.
         */
        public void run() {
            Session old = mainSession;
            mainSession = null;
            closeLater(old);
            changeState(0);
            new ResetTask(HeartbeatReporter.this).run();
        }
    }

    /** Closes the sessions; queued requests fail with 583. */
    public void logout(final long uin, boolean tellServer, boolean sync) {
        handler.post(new Runnable() {
            public void run() {
                // Queued requests fail first, before the sessions they could have gone to are
                // closed.
                failPending(583, "logout");
                closeLater(mainSession);
                closeLater(slaverSession);
                closeLater(profile);
                mainSession = null;
                slaverSession = null;
                profile = null;
                // Clearing retryPending lets the next openSession start a session.
                retryPending = false;
                changeState(0);
                // Uses the uin passed to logout, not the stored account.
                B2Session.clear(uin);
            }
        });
    }

    // ------------------------------------------------------------------ speed test

    public void scheduleTest(long timeoutInSecs, byte testType) {
        GetTestSpeedIpListRequest request = new GetTestSpeedIpListRequest(uin, testType);
        // Converts seconds to milliseconds, so 30 gives 30000; the product is cast to int.
        request.setTimeout((int) (timeoutInSecs * 1000));
        request.setCallback(new ListCallback(this));
        sendRequest(request);
    }

    public void reportSpeedTestResult(long startTime, ArrayList infos) {
        ReportEvent event = ReportManager.getInstance().obtainEvent();
        event.put(10, "wnscloud.speedtest");
        // Records the elapsed milliseconds since startTime and the number of results, which is 0
        // for a null list.
        event.put(12, System.currentTimeMillis() - startTime);
        event.put(14, infos == null ? 0 : infos.size());
        ReportManager.getInstance().report(event);
        // After the report is queued, the list is handed to a ReportCallback with code 0.
        new ReportCallback(this).onResult(uin, 0, infos, false);
    }

    void reportResult(int code, String command) {
        // Sends one event per call, carrying the command and its result code.
        ReportManager.getInstance().report(ReportManager.getInstance().obtainEvent().put(10, command).put(11, code));
    }

    // ------------------------------------------------------------------ slaver and power saving

    /** A TCP probe is worth making while the main session runs over HTTP. */
    boolean canDetectTcp() {
        Session s = mainSession;
        // True only when the main session's server profile uses protocol 2.
        return s != null && s.getServerProfile() != null && s.getServerProfile().getProtocol() == 2;
    }

    /** Opens a TCP session to the server of this (HTTP) session as the slaver; false when it cannot. */
    boolean detectTcp(Session session) {
        // Refuses while a slaver exists, so at most one slaver session is held.
        if (session == null || session.getServerProfile() == null || slaverSession != null) {
            return false;
        }
        ProxyEndpoint p = session.getServerProfile();
        Session s = new Session();
        slaverSession = s;
        changeState(5);
        // The slaver targets the given session's source IP and port with protocol 1 and the same
        // server type; state 5 is set before start, and start's result is returned.
        return s.start(uin, new ProxyEndpoint(p.getSourceIp(), p.getSourcePort(), 1, p.getType()), false);
    }

    void delayDetectTcp(int times, long delay) {
        // TcpDetectTask gets the attempt count; the delay is in milliseconds.
        handler.postDelayed(new TcpDetectTask(this, times), delay);
    }

    /** The slaver is about to log in: it counts as opening. */
    void prepareSlaver() {
        changeState(5);
    }

    void enterPowerSaving() {
        // Posts only when a slaver is connected, that is in state 4.
        if (state == 4) {
            handler.post(new PowerSavingCloseTask(this));
        }
    }

    void exitPowerSaving() {
        // Read on the caller's thread; a restart is posted only with no main session and no retry
        // pending.
        if (mainSession == null && !retryPending) {
            handler.post(new RestartTask(this));
        }
    }

    void onForeground() {
        // The state is captured at call time, before the posted task runs; a RestartTask posted
        // next runs after it, because the handler runs posts in order.
        handler.post(new StateChangeTask(this, state));
        if (state == 0 && !retryPending) {
            handler.post(new RestartTask(this));
        }
    }
}
