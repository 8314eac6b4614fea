/*
 * Opens the slaver session. With no profile it falls back to startSession. Otherwise it sets state
 * 5, disconnects the existing slaver or creates a new one, and starts it with the current session
 * number and the profile's server. It then sends a login with a 10000 timeout.
 */
package ralraro.session;

class SlaverOpenTask implements Runnable {
    final HeartbeatReporter session;

    SlaverOpenTask(HeartbeatReporter session) {
        this.session = session;
    }

    public void run() {
        if (this.session.profile == null)
            this.session.startSession();
        else {
            this.session.setState(5);
            if (this.session.slaverSession != null)
                this.session.slaverSession.sendDisconnect();
            else {
                this.session.slaverSession = new Session();
            }

            this.session.slaverSession.start(this.session.sessionNo,
                    this.session.profile.getServerProfile(), false);
            this.session.prepareSlaver();
            this.session.sendLogin(this.session.sessionNo,
                    this.session.profile, 10000, false, (byte) 5);
        }
    }
}
