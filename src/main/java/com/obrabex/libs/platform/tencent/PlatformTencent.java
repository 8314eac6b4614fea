/*
 * Wraps the QQ connect SDK for login and for QQ and Qzone sharing, and the WeChat SDK for WeChat
 * sharing. Each QQ request stores its listener in _pendingListener, and the SDK answers through
 * the activity result, which the host must forward to onActivityResult; a later request replaces
 * the pending listener. A successful login saves openid, token and an absolute expiry in
 * TencentTokenKeeper. WeChat sharing is static: each call builds a message, makes an API object
 * for the app id and reports whether the request was handed over.
 */
package com.obrabex.libs.platform.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.common.utils.BitmapUtils;
import com.obrabex.libs.platform.IPlatformBase;
import com.obrabex.libs.platform.IPlatformListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * QQ sign-in and sharing to QQ chats and Qzone through the QQ connect SDK, and sharing to WeChat
 * through the WeChat open SDK. A QQ login keeps its token in TencentTokenKeeper.
 */
public class PlatformTencent implements IPlatformBase {

	private static final String LOG_TAG = "PlatformTencent";
	/** Largest WeChat thumbnail, in bytes. */
	private static final int WX_THUMB_MAX_SIZE = 32 * 1024;

	private Context _context;
	private Tencent _tencent;
	/** Answers the request waiting for onActivityResult(requestCode, resultCode, data). */
	private IUiListener _pendingListener;

	public PlatformTencent(Context context, TencentCfg cfg) {
		// Application context, used for token storage and logout, so no activity is held.
		_context = context.getApplicationContext();
		_tencent = Tencent.createInstance(cfg.getAppId(), _context);
	}

	public void login(Activity activity, final IPlatformListener listener) {
		// Overrides only success, to check and save the token; errors and cancels pass straight
		// through.
		_pendingListener = new UiListener(listener) {
			@Override
			public void onComplete(Object response) {
				// A non-JSON answer becomes an empty object, which fails the check below.
				JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
				String openId = json.optString("openid");
				String accessToken = json.optString("access_token");
				// Both openid and access_token must be non-empty, or the login is an error.
				if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
					listener.onError();
					return;
				}
				// expires_in is in seconds: 3600 is stored as now + 3,600,000 ms, and a missing
				// value reads as 0, so the token counts as expiring now.
				long expireAt = System.currentTimeMillis() + json.optLong("expires_in") * 1000;
				TencentTokenKeeper.save(_context, new TencentToken(openId, accessToken, expireAt));
				listener.onComplete(json);
			}
		};
		_tencent.login(activity, "all", _pendingListener);
	}

	/** Forgets the QQ session, the SDK's and the kept token. */
	public void logout() {
		_tencent.logout(_context);
		TencentTokenKeeper.clear(_context);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive with no pending request are not passed to the SDK.
		if (_pendingListener != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, _pendingListener);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, IPlatformListener listener) {
		// Answers the given listener instead, leaving _pendingListener untouched.
		Tencent.onActivityResultData(requestCode, resultCode, data, new UiListener(listener));
	}

	public void shareToQq(Activity activity, TencentShareToQqParam param, IPlatformListener listener) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", param.getTitle());
		bundle.putString("targetUrl", param.getTargetUrl());
		// Optional fields are put only when non-empty.
		if (!TextUtils.isEmpty(param.getSummary())) {
			bundle.putString("summary", param.getSummary());
		}
		if (!TextUtils.isEmpty(param.getImgUrl())) {
			bundle.putString("imageUrl", param.getImgUrl());
		}
		// Replaces any earlier pending listener, which then hears nothing.
		_pendingListener = new UiListener(listener);
		_tencent.shareToQQ(activity, bundle, _pendingListener);
	}

	public void sendStory(Activity activity, TencentSendStoryParam param, IPlatformListener listener) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", param.getTitle());
		bundle.putString("targetUrl", param.getTargetUrl());
		if (!TextUtils.isEmpty(param.getSummary())) {
			bundle.putString("summary", param.getSummary());
		}
		if (!TextUtils.isEmpty(param.getComment())) {
			bundle.putString("comment", param.getComment());
		}
		if (!TextUtils.isEmpty(param.getPlayUrl())) {
			bundle.putString("playUrl", param.getPlayUrl());
		}
		ArrayList<String> images = new ArrayList<String>();
		if (!TextUtils.isEmpty(param.getImgUrl())) {
			images.add(param.getImgUrl());
		}
		// The image url goes in as a list, which is put even when it is empty.
		bundle.putStringArrayList("imageUrl", images);
		_pendingListener = new UiListener(listener);
		_tencent.shareToQzone(activity, bundle, _pendingListener);
	}

	/** Shares a web page to WeChat; false when WeChat did not take it. */
	public static boolean shareToWx(Context context, WxShareParam param) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = param.getTargetUrl();
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = param.getTitle();
		msg.description = param.getDesc();
		Bitmap img = param.getImg();
		if (img != null) {
			try {
				// If no thumbnail can be made under WX_THUMB_MAX_SIZE, the page is shared without
				// one.
				msg.thumbData = BitmapUtils.getSuitableBitmapDataInBytes(img, WX_THUMB_MAX_SIZE);
			} catch (IllegalArgumentException e) {
				SwitchLogger.e(e);
			}
		}
		return sendToWx(context, param, msg, "webpage");
	}

	/** Shares the description as plain text to WeChat; false when WeChat did not take it. */
	public static boolean shareTextToWx(Context context, WxShareParam param) {
		WXTextObject text = new WXTextObject();
		// The description serves as both text and message description; the title is not used.
		text.text = param.getDesc();
		WXMediaMessage msg = new WXMediaMessage(text);
		msg.description = param.getDesc();
		return sendToWx(context, param, msg, "text");
	}

	private static boolean sendToWx(Context context, WxShareParam param, WXMediaMessage msg, String type) {
		// A new API object is created and registered on every share.
		IWXAPI api = WXAPIFactory.createWXAPI(context, param.getAppId(), true);
		api.registerApp(param.getAppId());
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Type plus the current time in ms tells requests apart.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// isToCircle sends to the timeline, otherwise to a chat.
		req.scene = param.isToCircle() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// Reflects only the hand-off to WeChat; the user's outcome is not reported here.
		boolean sent = api.sendReq(req);
		SwitchLogger.d(LOG_TAG, "share " + type + " to wx, sent=" + sent);
		return sent;
	}

	/**
	 * Adapts the QQ SDK listener to IPlatformListener, turning a non-JSON success into an empty
	 * object.
	 */
	private static class UiListener implements IUiListener {
		private IPlatformListener _listener;

		UiListener(IPlatformListener listener) {
			_listener = listener;
		}

		@Override
		public void onComplete(Object response) {
			_listener.onComplete(response instanceof JSONObject ? (JSONObject) response : new JSONObject());
		}

		@Override
		public void onError(UiError error) {
			// Code and message are only logged; the listener gets no detail.
			SwitchLogger.e(LOG_TAG, "qq error " + (error == null ? "" : error.errorCode + " " + error.errorMessage));
			_listener.onError();
		}

		@Override
		public void onCancel() {
			_listener.onCancel();
		}
	}
}
