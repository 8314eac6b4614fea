/*
 * Keeps the signed-in OAuth accounts in a static map and persists them across restarts. The
 * singleton's constructor loads the map from a stored string that was encrypted with the
 * ANDROID_ID and then encoded by ByteCodec; addClient and clear rewrite that string, but remove
 * alone changes only memory. Lookups accept a uid, an openId or any alias key, and cache a found
 * alias back into the map. auth forwards to the WeChat or QQ helper, and getQmfTokenInfo encodes
 * the stored refresh token.
 */
package com.tencent.wns.client.login;

import QMF_PROTOCAL.QmfTokenInfo;

import android.provider.Settings;

import ralraro.codec.ByteCodec;
import ralraro.crypto.AndroidIdCryptor;
import ralraro.device.WupCodec;
import ralraro.log.WnsLogger;
import ralraro.request.TokenMapKey;
import ralraro.request.TokenType;

import com.tencent.base.Global;
import com.tencent.wns.client.data.Option;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.data.OAuthInfo;
import com.tencent.wns.client.login.data.OAuthToken;
import com.tencent.wns.client.login.inte.WnsLoginService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthManager {
	public static final String				TAG				= "AuthManager";

	public static final String				CLIENTS_KEY		= "AuthManager.CLIENTS";

	/**
	 * Maps a key (uid, openId or caller-supplied key) to account info; after findInfo caches
	 * aliases, several keys can share one OAuthInfo. All access locks on this map.
	 */
	private static final Map<String, OAuthInfo>	clients			= new HashMap<String, OAuthInfo>();

	/**
	 * Must stay declared after clients: static fields initialize in textual order, and this
	 * constructor fills clients.
	 */
	private static AuthManager				instance		= new AuthManager();

	private AuthManager() {
		loadClients();
	}

	public static AuthManager getInstance() {
		return instance;
	}

	private void loadClients() {
		String raw = Option.getString(CLIENTS_KEY, "");
		if (raw.length() <= 0) {
			WnsLogger.info(TAG, "recoveryClients count= 0");
			return;
		}

		byte[] base64Bytes = ByteCodec.decode(raw);

		// The key is the ANDROID_ID bytes from getSaveKey, the same key saveClients encrypts with;
		// it is null if the id is unavailable.
		byte[] decrypt = (new AndroidIdCryptor(getSaveKey()).decrypt(base64Bytes));
		if (null == decrypt) {
			WnsLogger.warn(TAG, "recoveryClients decrypt failed");
			return;
		}

		String authString = new String(decrypt);
		if (authString.length() <= 0) {
			return;
		}

		// Decrypted format: entries separated by ';', each entry's fields separated by '|' and
		// handed to OAuthInfo.clientFactory.
		String[] clis = authString.split(";");
		synchronized (clients) {
			for (String c : clis) {
				if (c.length() > 0) {
					OAuthInfo client = OAuthInfo.clientFactory(c.split("\\|"));

					String clientDescribe = "NULL";
					if (null != client) {
						// Loaded entries are keyed by uid; a null from clientFactory is logged as
						// NULL and skipped.
						clients.put(client.getUid(), client);
						clientDescribe = client.toSimpleString();
					}

					WnsLogger.info(TAG, "recoveryClients client= " + clientDescribe);
				}
			}

			WnsLogger.info(TAG, "recoveryClients count= " + clients.size());
		}
	}

	private byte[] getSaveKey() {
		try {
			final String androidId = Settings.Secure.getString(Global.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			return (null != androidId) ? androidId.getBytes() : null;
		} catch (Exception e) {
			WnsLogger.info(TAG, "getSaveKey failed,do something", e);
		}

		return null;
	}

	private void saveClients() {
		StringBuilder builder = new StringBuilder();
		synchronized (clients) {
			for (OAuthInfo c : clients.values()) {
				builder.append(c.toString());
				builder.append(";");
			}

			// An empty map removes the stored value instead of writing an empty string, and a
			// failed encryption removes it too, so stale accounts are not left stored.
			if (builder.length() == 0) {
				Option.remove(CLIENTS_KEY).commit();
			} else {
				byte[] encrypt = (new AndroidIdCryptor(getSaveKey())).encrypt(builder.toString().getBytes());
				if (null != encrypt) {
					String base64 = ByteCodec.encode(encrypt);
					Option.putString(CLIENTS_KEY, base64).commit();
				} else {
					Option.remove(CLIENTS_KEY).commit();
					WnsLogger.warn(TAG, "saveClients encrypt failed");
				}
			}

			WnsLogger.info(TAG, "saveClients client size=" + clients.size() + ", save str len=" + builder.length());
		}
	}

	public int auth(WnsLoginService.OauthType oauthType, IWnsCallback.WnsLoginCallback callback,
			WnsLoginService.IBizFunction listener) {
		int ret = -1;
		switch (oauthType) {
		case WECHAT_OAUTH:
			ret = WeChatOAuthHelper.getInstance().auth(callback, listener);
			break;
		case QQ_OAUTH:
			ret = QQOAuthHelper.getInstance().auth(callback, listener);
			break;
		default:
			break;
		}

		return ret;
	}

	public void clear() {
		synchronized (clients) {
			clients.clear();
			saveClients();
		}
	}

	public void remove(String openId) {
		if (null == openId || openId.length() == 0) {
			return;
		}

		synchronized (clients) {
			// Removing the key handles the direct entry; the loop then drops every other entry
			// whose openId or uid equals the argument, including aliases cached by findInfo.
			clients.remove(openId);

			Iterator<Map.Entry<String, OAuthInfo>> iterator = clients.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, OAuthInfo> entry = iterator.next();
				OAuthInfo value = entry.getValue();
				if (openId.equals(value.getOpenId()) || openId.equals(value.getUid())) {
					iterator.remove();
				}
			}
		}
	}

	public void addClient(String keyString, OAuthInfo client) {
		synchronized (clients) {
			// remove the client if already existing
			remove(keyString);

			// Also drops entries that match the new client's openId and uid, so aliases from an
			// earlier login of the same account go away; afterwards only keyString maps to it.
			removeInfo(client);

			clients.put(keyString, client);
			WnsLogger.info(TAG, "saveClients client=" + client.toSimpleString());
			saveClients();
		}
	}

	private void removeInfo(OAuthInfo info) {
		if (null == info) {
			return;
		}

		remove(info.getOpenId());
		remove(info.getUid());
	}

	public String getUid(String keyString) {
		String uid = null;
		OAuthInfo info = findInfo(keyString);
		if (null != info) {
			uid = info.getUid();
		}

		return uid;
	}

	public String getOpenid(String keyString) {
		String openid = null;
		OAuthInfo info = findInfo(keyString);
		if (null != info) {
			openid = info.openId;
		}

		return openid;
	}

	public WnsLoginService.OauthType getLoginType(String keyString) {
		WnsLoginService.OauthType type = null;
		OAuthInfo info = findInfo(keyString);
		if (null != info) {
			type = info.loginType;
		}

		return type;
	}

	public OAuthToken getToken(String keyString) {
		OAuthToken token = null;
		OAuthInfo info = findInfo(keyString);
		if (null != info) {
			token = info.getRefToken();
		}

		return token;
	}

	public String getTokenStr(String keyString) {
		OAuthToken token = getToken(keyString);
		return (null == token) ? "" : token.token;
	}

	public boolean isTokenAvailable(String keyString) {
		boolean ret = false;

		OAuthToken token = getToken(keyString);
		if (null != token && !token.isExpired()) {
			ret = true;
		}

		return ret;
	}

	private OAuthInfo findInfo(String keyString) {
		OAuthInfo info = null;

		if (null == keyString) {
			return info;
		}

		synchronized (clients) {
			info = clients.get(keyString);
			if (null == info) {
				Iterator<Map.Entry<String, OAuthInfo>> iterator = clients.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, OAuthInfo> entry = iterator.next();
					OAuthInfo value = entry.getValue();

					// If the key is not itself a map key, the first entry whose openId or uid
					// equals it wins; when several match, HashMap iteration order decides.
					if (value.getOpenId().equals(keyString)
							|| keyString.equals(value.getUid())) {
						info = entry.getValue();
						break;
					}
				}

				if (null != info) {
					// Caches the match under the queried key, so the next lookup is a direct hit.
					clients.put(keyString, info);
				}
			}
		}

		return info;
	}

	public byte[] getQmfTokenInfo(String openId) {
		final WnsLoginService.OauthType type = getLoginType(openId);
		// Example: a QQ account gives the QQ refresh-token type; an unknown key keeps EMPTY, an
		// empty token and only the login-type attachment.
		int tokenType = TokenType.EMPTY.value();
		String token = "";
		Map<byte[], byte[]> tokenAttachInfo = new HashMap<byte[], byte[]>();

		if (null != type) {
			switch (type) {
			case WECHAT_OAUTH:
				tokenType = TokenType.REFRESHTOKEN_WECHAT.value();
				break;
			case QQ_OAUTH:
				tokenType = TokenType.REFRESHTOKEN_QQ.value();
				break;
			default:
				break;
			}
		}

		final OAuthInfo authInfo = findInfo(openId);
		if (null != authInfo) {
			token = authInfo.getRefToken().token;
			String currentOpenid = authInfo.openId;

			// The openId is attached only when an account is found; the login type is always
			// attached as its decimal string.
			tokenAttachInfo.put(TokenMapKey.TOKEN_MAP_OPENID_KEY.key(), currentOpenid.getBytes());
		}

		tokenAttachInfo.put(TokenMapKey.TOKEN_MAP_LOGIN_TYPE_KEY.key(), String.valueOf(tokenType).getBytes());

		try {

			// A null token is sent as an empty byte array, otherwise as its UTF-8 bytes; null is
			// returned only if UTF-8 is unsupported.
			return WupCodec.encodeWup(new QmfTokenInfo(tokenType, (null == token) ? new byte[] {}
					: token.getBytes("UTF-8"), tokenAttachInfo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

}
