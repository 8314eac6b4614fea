/*
 * Sends one request through the manager's main session after refreshing the manager's state. If
 * that session is connected, the request goes straight to it. Otherwise it is cached in the
 * manager's pending list, except ping commands, which are dropped.
 */
package ralraro.session;

import ralraro.request.BaseRequest;
import ralraro.log.WnsLogger;

class RequestRunnable implements Runnable {
    final HeartbeatReporter manager;
    final BaseRequest request;

    RequestRunnable(HeartbeatReporter session, BaseRequest req) {
        this.manager = session;
        this.request = req;
    }

    public void run() {
        // The session is fetched before refreshState runs, so the connected check below uses this
        // earlier reference.
        Session currentSession = this.manager.getMainSession();
        this.manager.refreshState();

        if ((currentSession != null) && (currentSession.isConnectedState())) {
            WnsLogger.info("SessionManager", String.format(
                    "[S:%d] ", this.request.getSeqNo())
                    + String.format("[C:%s] ", this.request.getCommand())
                    + "handleRequest: session is ready, uin = "
                    + this.request.getUin());
            // The shared retryCount limits halving to the first five dispatches that reach a ready
            // session, e.g. a timeout of 20000 becomes 10000. After that, timeouts pass through
            // unchanged.
            if (this.manager.retryCount < 5L) {
                this.manager.retryCount += 1L;
                this.request.setTimeout(this.request.getTimeout() / 2);
            }

            currentSession.handleRequest(this.request);
        } else {
            WnsLogger.info(
                    "SessionManager",
                    String.format("[S:%d] ",
                            this.request.getSeqNo())
                            + String.format("[C:%s] ",
                            this.request.getCommand())
                            + "handleRequest: session not ready, cache request; uin = "
                            + this.request.getUin());

            if (!("wnscloud.ping".equals(this.request.getCommand())))
                this.manager.pendingRequests.add(this.request);
        }
    }
}
