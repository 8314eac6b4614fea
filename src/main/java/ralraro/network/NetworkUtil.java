/*
 * Static queries about the active network, each reading the system services afresh, with any
 * failure treated as no network. getCurrentNetwork builds a NetworkState from the active
 * NetworkInfo and the SIM operator, and the is* checks and getNetworkType test the active
 * connection's type. addChangeListener registers one connectivity receiver on first use with a
 * context. That receiver remembers the last snapshot and tells every listener when a broadcast
 * brings one that differs from it.
 */
package ralraro.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.tencent.base.Global;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The active network as the WNS client sees it, read from ConnectivityManager and
 * TelephonyManager; listeners hear of changes through the connectivity broadcast.
 */
public final class NetworkUtil {

    /**
     * Copy-on-write, so listeners can be added while a broadcast iterates the list.
     */
    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<NetworkChangeListener>();
    /**
     * The snapshot from the last broadcast or from registration, compared with each new one.
     */
    private static volatile NetworkState last;
    private static volatile boolean receiverRegistered;

    private NetworkUtil() {
    }

    /**
     * Returns null when the service is missing or throws, so callers treat that as no network.
     */
    private static NetworkInfo active(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static NetworkInfo active() {
        return Global.getContext() == null ? null : active(Global.getContext());
    }

    /**
     * Null when the telephony service is absent or the lookup throws, e.g. when there is no
     * context yet.
     */
    private static String operatorCode() {
        try {
            TelephonyManager tm = (TelephonyManager) Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSimOperator();
        } catch (Exception e) {
            return null;
        }
    }

    public static NetworkState getCurrentNetwork() {
        NetworkInfo ni = active();
        NetworkState.Kind kind = NetworkState.Kind.NONE;
        String apn = null;
        // A network that exists but is not connected reports NONE with a null APN; the operator is
        // read either way.
        if (ni != null && ni.isConnected()) {
            apn = ni.getExtraInfo();
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    kind = NetworkState.Kind.WIFI;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    kind = NetworkState.Kind.ETHERNET;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    kind = mobileKind(ni.getSubtype());
                    break;
                default:
                    kind = NetworkState.Kind.OTHERS;
                    break;
            }
        }
        return new NetworkState(kind, apn, operatorCode());
    }

    /**
     * Only the listed subtypes are sorted: GPRS to iDEN give 2G, LTE and NR give the 4G kind, and
     * everything else, including unknown, counts as 3G.
     */
    private static NetworkState.Kind mobileKind(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.Kind.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkState.Kind.MOBILE_4G;
            default:
                return NetworkState.Kind.MOBILE_3G;
        }
    }

    public static NetworkState getNetworkInfo() {
        return getCurrentNetwork();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo ni = active();
        return ni != null && ni.isConnected();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo ni = active(context);
        return ni != null && ni.isConnected();
    }

    private static boolean isType(int type) {
        NetworkInfo ni = active();
        return ni != null && ni.isConnected() && ni.getType() == type;
    }

    public static boolean isWifi() {
        return isType(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isWifiConnected() {
        return isWifi();
    }

    public static boolean isMobile() {
        return isType(ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isEthernet() {
        return isType(ConnectivityManager.TYPE_ETHERNET);
    }

    /** A WAP APN: its traffic goes through the carrier's proxy. */
    public static boolean isWap() {
        String apn = getApn();
        // The match ignores case, e.g. APN "CMWAP" counts.
        return apn != null && apn.toLowerCase().contains("wap");
    }

    public static boolean isUsingProxy() {
        // True only on a mobile network with the http.proxyHost system property set.
        return isMobile() && isProxyAvailable();
    }

    public static boolean isProxyAvailable() {
        String host = System.getProperty("http.proxyHost");
        return host != null && host.length() > 0;
    }

    public static String getApn() {
        // Unlike getCurrentNetwork, this reads the APN even when the active network is not
        // connected.
        NetworkInfo ni = active();
        return ni == null ? null : ni.getExtraInfo();
    }

    public static String getApnName() {
        String apn = getApn();
        return apn == null ? "none" : apn;
    }

    public static String getNetworkType() {
        // Checked in the order wifi, mobile, ethernet; any other connected kind, or none, gives
        // "none".
        if (isWifi()) {
            return NetworkTypeName.WIFI;
        }
        if (isMobile()) {
            return NetworkTypeName.MOBILE;
        }
        if (isEthernet()) {
            return NetworkTypeName.ETHERNET;
        }
        return NetworkTypeName.NONE;
    }

    public static String getNetworkTypeName() {
        NetworkInfo ni = active();
        // Upper-case "NONE" here, unlike NetworkTypeName.NONE; otherwise the platform's own type
        // name.
        return ni == null ? "NONE" : ni.getTypeName();
    }

    /** The id of the mobile network (the SIM operator code), for keying per-network state. */
    public static String getNetworkId() {
        return operatorCode();
    }

    public static String getSsid() {
        return WifiAccessPoint.getSsid();
    }

    public static CarrierType getCarrier() {
        return CarrierType.fromOperatorCode(operatorCode());
    }

    /** The carrier of the network in use (roaming) when current is set, else the SIM's. */
    public static CarrierType getCarrier(boolean current) {
        if (!current) {
            return getCarrier();
        }
        try {
            TelephonyManager tm = (TelephonyManager) Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The registered network's operator code goes through the same mapping as the SIM
            // code; any failure gives NONE.
            return CarrierType.fromOperatorCode(tm == null ? null : tm.getNetworkOperator());
        } catch (Exception e) {
            return CarrierType.NONE;
        }
    }

    public static int getSignalStrength() {
        try {
            TelephonyManager tm = (TelephonyManager) Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // -1 when no level is available, otherwise the platform's level from 0 to 4.
            return tm == null || tm.getSignalStrength() == null ? -1 : tm.getSignalStrength().getLevel();
        } catch (Exception e) {
            return -1;
        }
    }

    public static void addChangeListener(NetworkChangeListener listener) {
        listeners.add(listener);
        // The receiver is registered only once; if no context exists yet, a later call registers
        // it.
        if (!receiverRegistered && Global.getContext() != null) {
            receiverRegistered = true;
            // The baseline is taken before registering, so the first broadcast compares against
            // the state at registration.
            last = getCurrentNetwork();
            Global.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkState now = getCurrentNetwork();
                    NetworkState old = last;
                    last = now;
                    // Broadcasts that leave kind and APN unchanged notify nobody.
                    if (!now.equals(old)) {
                        for (NetworkChangeListener l : listeners) {
                            l.onNetworkChanged(old, now);
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
