/*
 * When run, it calls startSession on the manager with no state check first.
 */
package ralraro.session;

class RestartTask implements Runnable {
    final HeartbeatReporter session;

    RestartTask(HeartbeatReporter manager) {
        this.session = manager;
    }

    public void run() {
        this.session.startSession();
    }
}
