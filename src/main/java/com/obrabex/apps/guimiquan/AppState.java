/*
 * Stores the install's stage as one int in private preferences. get returns 0 when nothing has
 * been written.
 */
package com.obrabex.apps.guimiquan;

import android.content.Context;

/**
 * The stage of the install, kept in the preferences: 1 guide shown, 2 main screen reached after
 * the guide, 3 registered or logged in, 4 main screen reached logged in; 0 before any.
 */
public class AppState {

	private static final String PREFERENCES_NAME = "gmq_app_state";
	private static final String KEY_STATE = "app_state";

	public static int get(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(KEY_STATE, 0);
	}

	public static void put(Context context, int state) {
		// commit writes synchronously, so a get right after put sees the new stage; the returned
		// success flag is not checked.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_STATE, state).commit();
	}
}
