/*
 * String constants returned by NetworkUtil.getNetworkType; no instances can be made.
 */
package ralraro.network;

/**
 * Names of network kinds as NetworkUtil.getNetworkType() gives them.
 */
public final class NetworkTypeName {
    public static final String NONE = "none";
    public static final String WIFI = "wifi";
    public static final String MOBILE = "mobile";
    public static final String ETHERNET = "ethernet";

    private NetworkTypeName() {
    }
}
