/*
 * Carries a Qzone story. The title, image url and target url are fixed at construction. The
 * summary, comment and play url are optional, set through setters, and stay null until set. The
 * getters are package-private, so only code in this package reads the fields.
 */
package com.obrabex.libs.platform.tencent;

/**
 * A story shared to Qzone.
 */
public class TencentSendStoryParam {

	private String _title;
	private String _imgUrl;
	private String _targetUrl;
	private String _summary;
	private String _comment;
	private String _playUrl;

	public TencentSendStoryParam(String title, String imgUrl, String targetUrl) {
		_title = title;
		_imgUrl = imgUrl;
		_targetUrl = targetUrl;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	public void setComment(String comment) {
		_comment = comment;
	}

	public void setPlayUrl(String playUrl) {
		_playUrl = playUrl;
	}

	String getTitle() {
		return _title;
	}

	String getImgUrl() {
		return _imgUrl;
	}

	String getTargetUrl() {
		return _targetUrl;
	}

	String getSummary() {
		return _summary;
	}

	String getComment() {
		return _comment;
	}

	String getPlayUrl() {
		return _playUrl;
	}
}
