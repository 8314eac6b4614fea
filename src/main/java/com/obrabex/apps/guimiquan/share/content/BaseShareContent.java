/*
 * Holds the shared title, text, link and picture behind plain getters and setters. Subclasses add
 * only getTargetPlatform, so callers can send one content object to its platform without knowing
 * the subclass.
 */
package com.obrabex.apps.guimiquan.share.content;

import android.graphics.Bitmap;

import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

import java.io.Serializable;

/**
 * What is shared: title, text, the page it links to, and its picture, either by url or as an
 * already loaded bitmap. Each subclass names the platform it is for.
 */
public abstract class BaseShareContent implements Serializable {

	/**
	 * Fixed version id, so Java serialization ignores changes to the class's structure.
	 */
	private static final long serialVersionUID = 1L;
	private String _title;
	private String _content;
	private String _imgUrl;
	private String _targetUrl;
	private Bitmap _img;

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String content) {
		this._content = content;
	}

	public String getImgUrl() {
		return _imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this._imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return _targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this._targetUrl = targetUrl;
	}

	public Bitmap getImg() {
		return _img;
	}

	public void setImg(Bitmap img) {
		this._img = img;
	}

	/**
	 * Each subclass returns its own platform; this is the only thing that tells subclasses apart
	 * here.
	 */
	public abstract SharePlatform getTargetPlatform();
}
