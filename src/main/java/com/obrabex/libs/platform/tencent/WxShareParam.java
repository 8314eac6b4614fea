/*
 * Bundles what a WeChat share needs: app id, title, description, target url, thumbnail bitmap and
 * the moments flag. The constructor fixes every field. The app id, title, url and image are read
 * only inside this package, while the description and toCircle are public.
 */
package com.obrabex.libs.platform.tencent;

import android.graphics.Bitmap;

/**
 * What goes to WeChat: a web page (title, description, url, thumbnail) or, without a url, text;
 * to a chat or, with toCircle, to the moments.
 */
public class WxShareParam {

	private String _appId;
	private String _title;
	private String _desc;
	private String _targetUrl;
	private Bitmap _img;
	private boolean _toCircle;

	public WxShareParam(String appId, String title, String desc, String targetUrl, Bitmap img, boolean toCircle) {
		_appId = appId;
		_title = title;
		_desc = desc;
		_targetUrl = targetUrl;
		_img = img;
		_toCircle = toCircle;
	}

	String getAppId() {
		return _appId;
	}

	String getTitle() {
		return _title;
	}

	public String getDesc() {
		return _desc;
	}

	String getTargetUrl() {
		return _targetUrl;
	}

	Bitmap getImg() {
		return _img;
	}

	public boolean isToCircle() {
		return _toCircle;
	}
}
