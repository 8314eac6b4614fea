/*
 * Timer callback that decides whether to start a Wi-Fi probe. It first clears the manager's
 * wifiAuthRunning flag. It returns false when the config switch is 0, when the manager is outside
 * states 0 to 2, or when both Wi-Fi checks fail. Otherwise it queues a WifiAuthTask on the shared
 * executor and returns true.
 */
package ralraro.session;

import ralraro.config.ConfigManager;
import ralraro.log.WnsLogger;
import ralraro.network.NetworkUtil;
import ralraro.thread.TaskExecutor;
import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.ClockListener;

class WifiAuthTimerCallback implements ClockListener {
    private final static String WIFI_AUTH_DETECT_SWITCH = "WifiAuthDetectSwitch";

    final HeartbeatReporter session;

    WifiAuthTimerCallback(HeartbeatReporter connectionManager) {
        session = connectionManager;
    }

    @Override
    public boolean onTimer(Clock clock) {
        this.session.wifiAuthRunning = false;

        // The switch defaults to 1 when the store holds no value, so detection is on unless it is
        // set to 0. The long is cast to int, so e.g. 4294967296 reads as 0.
        int detectSwitch = (int) ConfigManager.getInstance().getConfigStore()
                .getLong(WIFI_AUTH_DETECT_SWITCH, 1L);
        if (detectSwitch == 0) {
            WnsLogger.info("SessionManager",
                            "wifi auth detect switch is closed");
            return false;
        }

        if ((this.session.state != 0) && (this.session.state != 1)
                && (this.session.state != 2)) {
            WnsLogger.info("SessionManager",
                            "wifi auth detect network connected, cancel timer");
            return false;
        }

        // The probe goes ahead if either check passes: the network is Wi-Fi or Wi-Fi is connected.
        if ((!(NetworkUtil.isWifi())) && (!(NetworkUtil.isWifiConnected()))) {
            WnsLogger.info("SessionManager",
                            "wifi auth detect not wifi ");
            return false;
        }

        TaskExecutor.getInstance().execute(new WifiAuthTask(this));
        return true;
    }

}
