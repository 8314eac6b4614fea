/*
 * An immutable value holding the QQ openid and access token together with their expiry.
 * TencentTokenKeeper writes and reads it, and a fetched token with expiry 0 means none was saved.
 */
package com.obrabex.libs.platform.tencent;

/**
 * The QQ sign-in a login left: openid, access token and when it expires (ms since epoch).
 */
public class TencentToken {

	private String _openId;
	private String _accessToken;
	private long _expireAt;

	public TencentToken(String openId, String accessToken, long expireAt) {
		_openId = openId;
		_accessToken = accessToken;
		_expireAt = expireAt;
	}

	public String getOpenId() {
		return _openId;
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public long getExpireAt() {
		return _expireAt;
	}
}
