/*
 * Wraps the Weibo SDK for sign-in and multi-part sharing. login starts an SSO authorization whose
 * result comes back through the activity, so the host must forward onActivityResult; a valid token
 * is saved in SinaTokenKeeper and its uid reported. share builds a text, an optional image and an
 * optional web page, then sends them with the kept token. The answer comes back by intent: the
 * host hands it to onShareResponse, which leads to onResponse, where the one waiting listener is
 * answered and dropped. share casts the constructor's context to Activity, so it must be one.
 */
package com.obrabex.libs.platform.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.common.utils.BitmapUtils;
import com.obrabex.libs.platform.IPlatformBase;
import com.obrabex.libs.platform.IPlatformListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONObject;

/**
 * Weibo sign-in and sharing through the Weibo SDK. A login keeps its token in SinaTokenKeeper; a
 * share is answered through onResponse (errCode 0 done, 1 cancelled, else failed).
 */
public class PlatformSina implements IPlatformBase {

	private static final String LOG_TAG = "PlatformSina";
	/**
	 * Byte limits passed to getSuitableBitmapDataInBytes for the shared picture and the page
	 * thumbnail.
	 */
	private static final int IMAGE_MAX_SIZE = 2 * 1024 * 1024;
	private static final int THUMB_MAX_SIZE = 32 * 1024;

	private Context _context;
	private AuthInfo _authInfo;
	private IWeiboShareAPI _shareApi;
	private SsoHandler _ssoHandler;
	private IPlatformListener _shareListener;

	public PlatformSina(Context context, SinaCfg cfg) {
		_context = context;
		_authInfo = new AuthInfo(context, cfg.getAppKey(), cfg.getRedirectUrl(), cfg.getScope());
		_shareApi = WeiboShareSDK.createWeiboAPI(context, cfg.getAppKey());
		_shareApi.registerApp();
	}

	public void login(Activity activity, final IPlatformListener listener) {
		// Kept so onActivityResult reaches this same handler; a new login replaces it.
		_ssoHandler = new SsoHandler(activity, _authInfo);
		_ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// A missing or invalid token counts as an error, not a cancel.
				if (token == null || !token.isSessionValid()) {
					listener.onError();
					return;
				}
				// Saved before the listener hears of the login.
				SinaTokenKeeper.save(_context, new SinaToken(token.getUid(), token.getToken(), token.getExpiresTime()));
				JSONObject json = new JSONObject();
				try {
					// put declares a checked JSONException; if it is thrown, the listener still
					// gets the object, without uid.
					json.put("uid", token.getUid());
				} catch (Exception e) {
					SwitchLogger.e(e);
				}
				listener.onComplete(json);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				SwitchLogger.e(e);
				listener.onError();
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (_ssoHandler != null) {
			// Results before any login are ignored.
			_ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void share(String msg, IPlatformListener listener) {
		share(msg, null, null, listener);
	}

	public void share(String msg, Bitmap img, IPlatformListener listener) {
		share(msg, img, null, listener);
	}

	/** Shares text, with a picture and a web page when given. */
	public void share(String msg, Bitmap img, SinaWebpageShareParams page, IPlatformListener listener) {
		WeiboMultiMessage message = new WeiboMultiMessage();
		TextObject text = new TextObject();
		text.text = msg;
		message.textObject = text;
		// Either picture conversion may throw IllegalArgumentException; the share is then dropped
		// with onError before anything is sent.
		try {
			if (img != null) {
				ImageObject image = new ImageObject();
				image.imageData = BitmapUtils.getSuitableBitmapDataInBytes(img, IMAGE_MAX_SIZE);
				message.imageObject = image;
			}
			if (page != null) {
				WebpageObject web = new WebpageObject();
				web.identify = Utility.generateGUID();
				web.title = page.getTitle();
				web.description = page.getDefMsg();
				web.actionUrl = page.getActionUrl();
				if (page.getThumbBitmap() != null) {
					web.thumbData = BitmapUtils.getSuitableBitmapDataInBytes(page.getThumbBitmap(), THUMB_MAX_SIZE);
				}
				message.mediaObject = web;
			}
		} catch (IllegalArgumentException e) {
			SwitchLogger.e(e);
			listener.onError();
			return;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in ms is the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// One share waits at a time: a new share replaces the listener before the earlier one is
		// answered.
		_shareListener = listener;
		String token = SinaTokenKeeper.fetch(_context).getAccessToken();
		if (!_shareApi.sendRequest((Activity) _context, request, _authInfo, token, null)) {
			// The SDK refused the request, so no response will come; the listener is cleared and
			// told at once.
			_shareListener = null;
			listener.onError();
		}
	}

	/** Hands a share result that came back in an intent to handler (onResponse). */
	public void onShareResponse(Intent intent, IWeiboHandler.Response handler) {
		_shareApi.handleWeiboResponse(intent, handler);
	}

	public void onResponse(BaseResponse response) {
		// Taken and cleared first so each share is answered once; responses with no waiting share
		// are ignored.
		IPlatformListener listener = _shareListener;
		_shareListener = null;
		if (listener == null || response == null) {
			return;
		}
		SwitchLogger.d(LOG_TAG, "share response errCode=" + response.errCode);
		switch (response.errCode) {
		case 0:
			listener.onComplete(new JSONObject());
			break;
		case 1:
			listener.onCancel();
			break;
		default:
			listener.onError();
			break;
		}
	}
}
