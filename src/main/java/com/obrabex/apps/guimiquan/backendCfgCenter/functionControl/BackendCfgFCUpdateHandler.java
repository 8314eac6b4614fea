/*
 * Update handler for the function-control config that only writes a debug log line when notified
 * of a change, ignoring both the old and the new config.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.functionControl;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgFCUpdateHandler implements IBackendCfgUpdatedHandler {
    private static final String LOG_TAG = "BackendCfgFCUpdateHandler";
    
    @Override
    public void onCfgUpdated(final IBackendCfg oldCfg, final IBackendCfg newCfg) {
        SwitchLogger.d(LOG_TAG, "BackendCfgFCUpdateHandler.onCfgUpdated");
    }
}
