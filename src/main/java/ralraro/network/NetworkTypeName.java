package ralraro.network;

/**
 * Names of network kinds as NetworkUtil2.getNetworkType() gives them.
 */
public final class NetworkType2 {
    public static final String NONE = "none";
    public static final String WIFI = "wifi";
    public static final String MOBILE = "mobile";
    public static final String ETHERNET = "ethernet";

    private NetworkType2() {
    }
}
