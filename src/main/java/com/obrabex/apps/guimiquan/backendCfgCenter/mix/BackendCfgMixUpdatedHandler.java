/*
 * Reacts to a replaced backend config by only writing a debug log line, leaving both old and new
 * config objects untouched.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.mix;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgMixUpdatedHandler implements IBackendCfgUpdatedHandler {
    private final static String LOG_TAG = "BackendCfgMixUpdatedHandler";
    
    @Override
    public void onCfgUpdated(IBackendCfg oldCfg, IBackendCfg newCfg) {
        SwitchLogger.d(LOG_TAG, "BackendCfgMixUpdatedHandler.onCfgUpdated");
    }
}
