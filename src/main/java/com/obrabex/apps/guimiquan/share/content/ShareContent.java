/*
 * Share content tagged with the GENERIC platform; all fields and accessors come from
 * BaseShareContent.
 */
package com.obrabex.apps.guimiquan.share.content;

import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

public class ShareContent extends BaseShareContent {

	private static final long serialVersionUID = 1L;

	@Override
	public SharePlatform getTargetPlatform() {
		return SharePlatform.GENERIC;
	}
	
}
