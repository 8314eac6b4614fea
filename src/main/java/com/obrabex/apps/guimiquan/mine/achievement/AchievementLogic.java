/*
 * Requests achievement rewards from the server and shares sign-in or love cups through a share
 * board. getReward sends the logged-in account's auth and pauth to a reward endpoint and hands the
 * response to the caller's callback. The two share methods call shareCup with type 0 or 1, which
 * takes the title, description and target link from string resources. It adds a CDN cup image and
 * the app icon, then opens a new share board on the activity's decor view. Only one
 * ShareController is kept at a time, and hidePopWindow closes and drops it.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class AchievementLogic {
	private Activity activity = null;

	public AchievementLogic(Activity activity) {
		this.activity = activity;
	}

	public void getReward(HttpRequestHelper.Callback callback) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
		parms.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());

		new HttpRequestHelper(activity, callback).startGetting("/mobi/v6/achievement/reward_recv_all.json", parms);
	}

	// 0签到 1爱心
	private String getShareSignCupDesc(int score) {
		return String.format(activity.getString(R.string.share_achievement_signCupDesc), score);
	}

	private String getShareSignCupTitle(int signCount, int score) {
		return String.format(activity.getString(R.string.share_achievement_signCupTitle), signCount, score);
	}

	private String getShareLoveCupTitle(int cnt, int score) {
		return String.format(activity.getString(R.string.share_achievement_loveCupTitle), cnt, score);
	}

	private String getShareloveCupDesc(int score) {
		return String.format(activity.getString(R.string.share_achievement_loveCupDesc), score);
	}

	public void shareSignCup(int level, int cnt, int score) {
		this.shareCup(level, cnt, score, 0);
	}

	public void shareLoveCup(int level, int cnt, int score) {
		this.shareCup(level, cnt, score, 1);
	}

	/**
	 * Any shareType other than 0 or 1 leaves the description, title and link as empty strings.
	 */
	private void shareCup(int level, int cnt, int score, int shareType) {
		// Closes any board still open from an earlier share before a new controller replaces it.
		this.hidePopWindow();
		String shareDesc = "";
		String shareTitle = "";
		String targetUrl="";
		switch (shareType) {
		case 0:
			shareDesc = this.getShareSignCupDesc(score);
			shareTitle = this.getShareSignCupTitle(cnt, score);
			targetUrl = activity.getString(R.string.share_achievement_sign_targetUrl);
			break;
		case 1:
			shareDesc = this.getShareloveCupDesc(score);
			shareTitle = this.getShareLoveCupTitle(cnt, score);
			targetUrl = activity.getString(R.string.share_achievement_love_targetUrl);
			break;
		}
		String imgUrl = ServerCfg.CDN + "/resources/icon/medal/cup.jpg";

		ShareContent content = new ShareContent();
		content.setImgUrl(imgUrl);
		content.setContent(shareDesc);
		content.setTitle(shareTitle);
		content.setTargetUrl(targetUrl);
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_512x512);
		// The bitmap is optional; when decoding fails, the content carries only the image URL.
		if (bmp != null) {
			content.setImg(bmp);
		}

		shareController = new ShareController(activity, "v190_archivement");
		shareController.setShareContent(content);
		shareController.showShareBoard(activity.getWindow().getDecorView());
	}

	private ShareController shareController;

	/**
	 * Returns true only when a visible board was closed. The controller is cleared in both cases,
	 * so an immediate second call returns false.
	 */
	public boolean hidePopWindow() {
		if ((shareController != null) && shareController.isShareBoardShow()) {
			shareController.dismissShareBoard();
			shareController = null;
			return true;
		}
		shareController = null;
		return false;
	}

}
