package ralraro.network;

/**
 * Told by NetworkUtil2 when the active network changes.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(NetworkInfo2 oldNet, NetworkInfo2 newNet);
}
