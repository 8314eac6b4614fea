/*
 * Sends a launcher broadcast asking for a home-screen shortcut that opens the app's launch
 * activity, labelled with the app's name and using iconResId as its icon.
 */
package com.obrabex.libs.common.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Puts a launcher shortcut to the calling activity's app on the home screen.
 */
public class Shortcut {

	@SuppressWarnings("deprecation")
	public static void createShortCut(Activity activity, int iconResId) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		// Without a launch activity there is nothing for the shortcut to open, so no broadcast is
		// sent.
		if (launch == null) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		// duplicate false asks the launcher not to add a second shortcut with the same name and
		// intent.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconResId));
		activity.sendBroadcast(shortcut);
	}
}
