/*
 * When run, it restarts the manager's session through startSession.
 */
package ralraro.session;

class ResetTask implements Runnable {
    final HeartbeatReporter session;

    ResetTask(HeartbeatReporter manager) {
        this.session = manager;
    }

    public void run() {
        this.session.startSession();
    }
}
