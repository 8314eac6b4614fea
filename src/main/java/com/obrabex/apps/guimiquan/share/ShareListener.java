/*
 * Receives a share's outcome per platform, plus onShareClick once content is ready and sharing
 * starts.
 */
package com.obrabex.apps.guimiquan.share;

import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

public interface ShareListener 
{
	void onShareSucc(SharePlatform sharePlatform);
	void onShareFail(SharePlatform sharePlatform);
	void onShareCancel(SharePlatform sharePlatform);
	void onShareClick(SharePlatform sharePlatform);
}
