/*
 * Every getter calls info() again, so each value reflects the connection at the moment of the
 * call. Two calls in a row may therefore describe different connections.
 */
package ralraro.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.base.Global;

/**
 * The connected Wi-Fi access point, read from WifiManager; null or -1 when unknown.
 */
public final class WifiAccessPoint {

    /**
     * Any exception from the context or from WifiManager is swallowed and treated as no
     * connection, so the getters fall back to null or -1.
     */
    private static WifiInfo info() {
        try {
            WifiManager wm = (WifiManager) Global.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBssid() {
        WifiInfo i = info();
        return i == null ? null : i.getBSSID();
    }

    public static String getSsid() {
        WifiInfo i = info();
        return i == null ? null : i.getSSID();
    }

    public static int getNetworkId() {
        WifiInfo i = info();
        return i == null ? -1 : i.getNetworkId();
    }

    public static int getSignalStrength() {
        WifiInfo i = info();
        // Maps the RSSI onto five levels, 0 to 4, so the -1 for unknown stays distinct.
        return i == null ? -1 : WifiManager.calculateSignalLevel(i.getRssi(), 5);
    }

    public static String describe() {
        WifiInfo i = info();
        // With no info the text is "[-]"; otherwise it gives SSID, BSSID and the raw RSSI.
        return i == null ? "[-]" : "[" + i.getSSID() + "," + i.getBSSID() + "," + i.getRssi() + "]";
    }
}
