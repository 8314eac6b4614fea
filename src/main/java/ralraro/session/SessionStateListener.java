/*
 * Stores each new app runtime state on the manager and acts on it. In background with an idle main
 * session, it posts message 7 to the shared handler. In power saving, it records whether the main
 * session was connected and enters power saving. In foreground, it clears that record, leaves
 * power saving if coming from it, and flushes buffered sends with no delay.
 */
package ralraro.session;

import com.tencent.wns.service.WnsGlobal;

class SessionStateListener implements WnsGlobal.RuntimeStateListener {

    final HeartbeatReporter session;

    SessionStateListener(HeartbeatReporter manager) {
        this.session = manager;
    }

    @Override
    public void onStateChanged(WnsGlobal.RuntimeState oldState,
                               WnsGlobal.RuntimeState newState) {
        this.session.appState = newState;

        if (this.session.appState == WnsGlobal.RuntimeState.Background) {
            Session session = this.session.getMainSession();
            if ((session != null) && (session.isQueueEmpty())
                    && (HeartbeatReporter.handler != null))
                HeartbeatReporter.handler.sendEmptyMessage(7);
        } else if (this.session.appState == WnsGlobal.RuntimeState.PowerSaving) {
            if (this.session.mainSession != null) {
                this.session.pausedByPowerSaving = this.session.mainSession.isConnectedState();
            }

            this.session.enterPowerSaving();
        } else if (this.session.appState == WnsGlobal.RuntimeState.Foreground) {
            this.session.pausedByPowerSaving = false;
            if (oldState == WnsGlobal.RuntimeState.PowerSaving) {
                this.session.exitPowerSaving();
            }
            this.session.onForeground();
            this.session.delaySendBuffer(0L);
        }
    }


}
