/*
 * Holds one account's uid, auth and pauth tokens and its login type as fixed values, with no logic
 * beyond checking whether it counts as logged on.
 */
package com.obrabex.libs.accountSystem;

import android.text.TextUtils;

/**
 * A signed-in user: uid with the auth and pauth tokens the server handed out, and the way of
 * login (1 own account, 2 QQ, 3 Weibo, 4 WeChat).
 */
public class Account {

	private String _uid;
	private String _auth;
	private String _pauth;
	private int _type;

	public Account(String uid, String auth, String pauth, int type) {
		// Nulls become "", so the getters never return null and a missing uid or auth makes
		// isLogon false.
		_uid = uid == null ? "" : uid;
		_auth = auth == null ? "" : auth;
		_pauth = pauth == null ? "" : pauth;
		_type = type;
	}

	public String getUid() {
		return _uid;
	}

	public String getAuth() {
		return _auth;
	}

	public String getPauth() {
		return _pauth;
	}

	int getType() {
		return _type;
	}

	/** Logged on when both a uid and an auth are held. */
	public boolean isLogon() {
		return !TextUtils.isEmpty(_uid) && !TextUtils.isEmpty(_auth);
	}
}
