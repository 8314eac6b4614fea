/*
 * Share content tagged with the CIRCLE platform; all fields and accessors come from
 * BaseShareContent.
 */
package com.obrabex.apps.guimiquan.share.content;

import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

public class CircleShareContent extends BaseShareContent {
	
	private static final long serialVersionUID = 1L;

	@Override
	public SharePlatform getTargetPlatform() {
		return SharePlatform.CIRCLE;
	}

}
