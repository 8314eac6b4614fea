/*
 * Only in state 4, it sets state 3, moves the slaver session onto the closed list and clears the
 * reference, without logging.
 */
package ralraro.session;

class PowerSavingTask implements Runnable {
    final HeartbeatReporter session;

    PowerSavingTask(HeartbeatReporter manager) {
        this.session = manager;
    }

    public void run() {
        if (this.session.state == 4) {
            this.session.setState(3);
            this.session.closedSessions.add(this.session.slaverSession);
            this.session.slaverSession = null;
        }
    }
}
