/*
 * Carries a link shared to a QQ chat. The target url, title and image url are fixed at
 * construction, and an optional summary stays null until setSummary. Only code in this package
 * reads the getters.
 */
package com.obrabex.libs.platform.tencent;

/**
 * A link shared to a QQ chat.
 */
public class TencentShareToQqParam {

	private String _targetUrl;
	private String _title;
	private String _imgUrl;
	private String _summary;

	public TencentShareToQqParam(String targetUrl, String title, String imgUrl) {
		_targetUrl = targetUrl;
		_title = title;
		_imgUrl = imgUrl;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	String getTargetUrl() {
		return _targetUrl;
	}

	String getTitle() {
		return _title;
	}

	String getImgUrl() {
		return _imgUrl;
	}

	String getSummary() {
		return _summary;
	}
}
