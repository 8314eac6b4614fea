/*
 * A Weibo login set once in the constructor, with getters only; PlatformSina.login builds it,
 * SinaTokenKeeper keeps it, and share reads its access token.
 */
package com.obrabex.libs.platform.sina;

/**
 * The Weibo sign-in a login left: uid, access token and when it expires (ms since epoch).
 */
public class SinaToken {

	private String _uid;
	private String _accessToken;
	private long _expireTime;

	public SinaToken(String uid, String accessToken, long expireTime) {
		_uid = uid;
		_accessToken = accessToken;
		_expireTime = expireTime;
	}

	public String getUid() {
		return _uid;
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public long getExpireTime() {
		return _expireTime;
	}
}
