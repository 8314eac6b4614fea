/*
 * Listener called with the newly fetched and previously cached configs when the two differ.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter;

/**
 * Told by BackendCfgCenter when a fetched config differs from the cached one.
 */
public interface IBackendCfgUpdatedHandler {
    public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg);
}
