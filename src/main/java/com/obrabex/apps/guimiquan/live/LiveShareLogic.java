/*
 * Opens the share board for a live room with a dark style and the in-app platform added. The same
 * title, text, cover image and web link go out in three forms: general, Sina and in-app content.
 */
package com.obrabex.apps.guimiquan.live;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

public class LiveShareLogic {

	public static void share(Activity activity, String liveId, String nickName, String liveTopic, String coverUrl) {
		ShareController shareController = new ShareController(activity, "");
		
		// Eight hex digits are read as #AARRGGBB, so alpha 0xE6 (230 of 255) gives a mostly opaque
		// board.
		shareController.setShareBoardBackgroundColor(Color.parseColor("#e6292831"));
		shareController.setShareBoardShadowResource(R.drawable.live_share_board_shadow);
		shareController.setShareBoardTextColor(Color.WHITE);
		shareController.setShareBoardTextTopDividerRes(R.drawable.live_vertical_divider);
		shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
		
		ShareContent shareContent = new ShareContent();
		SinaShareContent sinaContent = new SinaShareContent();
		
		String title = nickName + "正在闺蜜圈直播，快进来一起围观~";
		// A null or empty topic falls back to a fixed "live in progress" line.
		String content = TextUtils.isEmpty(liveTopic)? "直播进行中，快进来" : liveTopic;
		String imgUrl = coverUrl;
		// The live id is appended to the query string without encoding.
		String targetUrl = ServerCfg.HOST + "/static/h5/video-play.html?liveId="
				+ liveId;
		
		shareContent.setTitle(title);
		shareContent.setContent(content);
		shareContent.setImgUrl(imgUrl);
		shareContent.setTargetUrl(targetUrl);
		
		sinaContent.setTitle(title);
		sinaContent.setContent(content);
		sinaContent.setImgUrl(imgUrl);
		sinaContent.setTargetUrl(targetUrl);

		GmqShareContent gmqShareContent = new GmqShareContent(8, liveId, title, content, imgUrl);

		shareController.setShareContent(shareContent);
		shareController.setShareContent(sinaContent);
		shareController.setShareContent(gmqShareContent);
		
		shareController.showShareBoard();
	}
	
}
