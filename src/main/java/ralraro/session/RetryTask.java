/*
 * Performs a queued retry unless none is pending or the state is 1 or 2. It clears the flag first,
 * takes the session stored under pendingKey as the main session, and starts it.
 */
package ralraro.session;

class RetryTask implements Runnable {
    final HeartbeatReporter session;

    RetryTask(HeartbeatReporter session) {
        this.session = session;
    }

    public void run() {
        if ((!(this.session.retryPending))
                || (this.session.state == 2)
                || (this.session.state == 1))
            return;

        this.session.retryPending = false;
        this.session.mainSession = this.session.getSession(this.session.pendingKey);
        this.session.startSession();
    }
}
