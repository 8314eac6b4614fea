/*
 * Share content for the SINA platform that adds a separate text and a topic title, held alongside
 * the inherited fields and set only through their setters.
 */
package com.obrabex.apps.guimiquan.share.content;

import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

public class SinaShareContent extends BaseShareContent {

	private static final long serialVersionUID = 1L;
	private String _sinaContent;
    private String _topicTitle;
    
    public String getSinaContent() {
		return _sinaContent;
	}
	public void setSinaContent(String sinaContent) {
		this._sinaContent = sinaContent;
	}
	public String getTopicTitle() {
		return _topicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		this._topicTitle = topicTitle;
	}
	
	@Override
	public SharePlatform getTargetPlatform() {
		return SharePlatform.SINA;
	}

}
