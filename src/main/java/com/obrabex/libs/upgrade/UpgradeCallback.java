/*
 * Receives the steps of the upgrade flow. The base class does nothing at each step, so subclasses
 * override only what they need, and getContext hands back the context given at construction.
 */
package com.obrabex.libs.upgrade;

import android.content.Context;

/**
 * What the upgrade flow tells the app; each step does nothing unless overridden.
 */
public class UpgradeCallback {

	private Context _context;

	public UpgradeCallback(Context context) {
		_context = context;
	}

	public Context getContext() {
		return _context;
	}

	public void onLatestVersion() {
	}

	public void onSkipUpgrade() {
	}

	public void onDownloadStarted() {
	}

	public void onDownloadProgress(long downloaded, long total) {
	}

	/** @param reason 0 when the package was downloaded and handed to the installer, else 1 */
	public void onComplete(int reason) {
	}

	/** A must-upgrade whose package went to the installer: the old version may not run on. */
	public void exitApp() {
	}
}
