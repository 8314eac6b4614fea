/*
 * Change handler for the extent config, which BackendCfgCenter calls when a refetched config
 * differs from the stored one; it only logs and reads neither config.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.extent;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgExtentUpdateHandler implements IBackendCfgUpdatedHandler {

    private static final String LOG_TAG = "BackendCfgExtentUpdateHandler";
    
    public BackendCfgExtentUpdateHandler(){
        
    }
    
    @Override
    public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg) {
        SwitchLogger.d(LOG_TAG, "BackendCfgExtentUpdateHandler.onCfgUpdated");
    }
}
