/*
 * Runs the picture probe up to twice on a worker thread and stores whether every attempt failed in
 * the manager's wifiAuthRunning flag. If all failed while the manager is in state 0 or 1, it sends
 * event 580 with the Wi-Fi network id to the auth callback, if one is set. In any other state it
 * clears the flag again.
 */
package ralraro.session;

import ralraro.log.WnsLogger;
import ralraro.network.WifiAccessPoint;

class WifiAuthTask implements Runnable {
    final WifiAuthTimerCallback callback;

    WifiAuthTask(WifiAuthTimerCallback timerCallback) {
        callback = timerCallback;
    }

    @Override
    public void run() {
        String ssid;
        String bssid = WifiAccessPoint.getBssid();
        ssid = WifiAccessPoint.getSsid();
        boolean authFailed = WifiAuthDetector.detectWifiAuth(2, String.valueOf(callback.session.sessionNo),
                ssid, bssid);
        callback.session.wifiAuthRunning = authFailed;

        if (!authFailed) {
            return;
        }

        if ((callback.session.state == 0) || (callback.session.state == 1)) {
            int netId = WifiAccessPoint.getNetworkId();
            WnsLogger.warn("SessionManager", "" + "notify to auth wifi, ssid=" + ssid + ", bssid=" + bssid + ",netId=" + netId);
            if (callback.session.authCallback != null) {
                callback.session.authCallback
                        .onEvent(580, netId + "", null);
            }
        } else {
            callback.session.wifiAuthRunning = false;
        }
    }

}
