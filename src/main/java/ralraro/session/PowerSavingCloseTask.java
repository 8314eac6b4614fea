/*
 * Only when the manager's state is 4 does it log, set state 3, move the slaver session onto the
 * closed list and clear the slaver reference.
 */
package ralraro.session;

import ralraro.log.WnsLogger;

class PowerSavingCloseTask implements Runnable {
    final HeartbeatReporter session;

    PowerSavingCloseTask(HeartbeatReporter manager) {
        this.session = manager;
    }

    public void run() {
        if (this.session.state == 4) {
            WnsLogger.warn("SessionManager",
                    "enterPowerSavingMode close SlaverSession");
            this.session.setState(3);
            this.session.closedSessions.add(this.session.slaverSession);
            this.session.slaverSession = null;
        }
    }
}
