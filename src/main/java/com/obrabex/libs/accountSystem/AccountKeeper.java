/*
 * Stores one Account as four keys in a private preferences file and rebuilds it from them on
 * fetch; saving overwrites the keys.
 */
package com.obrabex.libs.accountSystem;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the current account in private preferences.
 */
public class AccountKeeper {

	private static final String PREFS = "com.obrabex.libs.accountSystem.AccountKeeper";

	public static void saveAccount(Context context, Account account) {
		// commit() writes before returning, so a fetch right after saving sees the new account.
		prefs(context).edit()
				.putString("uid", account.getUid())
				.putString("auth", account.getAuth())
				.putString("pauth", account.getPauth())
				.putInt("type", account.getType())
				.commit();
	}

	/** The stored account; one with empty fields (not logged on) when none is stored. */
	static Account fetch(Context context) {
		SharedPreferences prefs = prefs(context);
		return new Account(prefs.getString("uid", ""), prefs.getString("auth", ""), prefs.getString("pauth", ""),
				prefs.getInt("type", 0));
	}

	static void clear(Context context) {
		// Clears every key in this preferences file, so a later fetch gets the empty account with
		// type 0.
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
