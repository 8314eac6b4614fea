/*
 * Runs one round of a TCP detection chain in which times counts the rounds. After throttling on
 * lastDetectTime, in state 3 or 4 with a network available, it stamps the time and detects on the
 * profile. If that returns false it tries the slaver session instead, then schedules the next
 * round 300000 ms later, up to round 3.
 */
package ralraro.session;

import ralraro.log.WnsLogger;
import ralraro.network.NetworkUtil;

class TcpDetectTask implements Runnable {

    final int times;
    final HeartbeatReporter session;

    TcpDetectTask(HeartbeatReporter manager, int times) {
        this.session = manager;
        this.times = times;
    }

    public void run() {
        long now = System.currentTimeMillis();

        // Round 1 needs 1800000 ms since the last detection. Later rounds need 300000 ms and are
        // skipped while no detection has been stamped, e.g. round 2 arriving 200000 ms after a
        // stamp returns here.
        if ((this.times == 1) && (this.session.lastDetectTime > 0L)) {
            if (now - this.session.lastDetectTime < 1800000L)
                return;
        } else if ((this.times > 1) && (this.session.lastDetectTime > 0L)) {
            if (now - this.session.lastDetectTime < 300000L)
                return;
        } else if ((this.times > 1) && (this.session.lastDetectTime == 0L)) {
            return;
        }

        if ((this.session.state == 3) || (this.session.state == 4)) {
            if (!(this.session.canDetectTcp())) {
                return;
            }
            if (NetworkUtil.isNetworkAvailable()) {
                WnsLogger.info("SessionManager",
                        "begin detecting tcp now");
                this.session.lastDetectTime = now;

                if (!this.session.detectTcp(this.session.profile))
                    this.session.detectTcp(this.session.slaverSession);

                if (this.times < 3) {
                    this.session.delayDetectTcp(this.times + 1, 300000L);
                }
                WnsLogger
                        .info("SessionManager", "try tcp times="
                                + this.times);
            }
        }
    }

}
