/*
 * Receives backend config change notifications for search and only writes a debug log line;
 * nothing is read from either config, and nothing is stored.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.search;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgSearchUpdatedHandler implements
		IBackendCfgUpdatedHandler {
	
	private static final String LOG_TAG = BackendCfgSearchUpdatedHandler.class.getSimpleName();

	/**
	 * Neither argument is used.
	 */
	@Override
	public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg) {
		SwitchLogger.d(LOG_TAG, "BackendCfgGroupUpdatedHandler.onCfgUpdated");
	}

}
