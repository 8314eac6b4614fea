/*
 * One boolean flag per guide key in private preferences; a key never set reads false.
 */
package com.obrabex.apps.guimiquan;

import android.content.Context;

/**
 * Which guide layers were shown already (one flag a guide key, e.g. "guide_mine"), so each shows
 * once per install.
 */
public class GuideState {

	private static final String PREFERENCES_NAME = "gmq_guide_state";

	public static boolean getGuideFlag(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void setGuideFlag(Context context, String key) {
		// Only ever writes true; nothing here clears a flag, so a shown guide stays shown until
		// app data is cleared.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
	}
}
