/*
 * Callback that receives the previous and the new network snapshot on each change.
 */
package ralraro.network;

/**
 * Told by NetworkUtil when the active network changes.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(NetworkState oldNet, NetworkState newNet);
}
