/*
 * Sets up a share controller for one activity with the photo-post platform added, passes share
 * requests on to PregnancyShareUtil, and saves captures of a view as JPEG files in the local
 * picture directory. The static capture draws the view's drawing cache, scales it to at most 1080
 * pixels wide and saves it under a name built from the suffix. Calling getBitmapFilePath with the
 * same suffix later gives the path that share can be handed.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.PregnancyShareUtil;
import com.obrabex.libs.common.util.BitmapUtil;

public class PregnancyInfoShare {
	private ShareController shareController;
	private BaseActivity activity;
	
	public PregnancyInfoShare(BaseActivity activity) {
		this.activity = activity;
		setupSharePopupWindow();
	}
	
	/**
	 * Runs from the constructor, so shareController is already set before dismissPopWindow or
	 * share can be called.
	 */
	private void setupSharePopupWindow() {
		shareController = new ShareController(activity, "");
		shareController.getSharePlatformConfig().addPlatform(SharePlatform.PHOTO_POST);
	}
	
	/**
	 * @return true 如果成功dismiss; false 如果popWindow本来不可见
	 */
	public boolean dismissPopWindow() {
		if (shareController != null && shareController.isShareBoardShow()) {
			shareController.dismissShareBoard();
			return true;
		} else {
			return false;
		}
	}
	
	public void share(PregnancyInfoEntity pregnancyInfoEntity, String bitmapPath) {
		PregnancyShareUtil.startToShare(activity, shareController, pregnancyInfoEntity, bitmapPath);
	}
	
	
	/**
	 * 将view绘制到bitmap并保存到本地图片目录下的tmp_pregnancy_capture_bitmap_[suffix].jpg
	 */
	public static void captureViewBitmapAndSave(Context context, View view, int suffix) {
		Bitmap bitmap = getViewCaptureBitmap(view);
		BitmapUtil.saveBitmapToFile(bitmap, getBitmapFilePath(context, suffix));
	}
	
	/**
	 * Returns null when the view yields no drawing cache or when memory runs out during capture.
	 * Widths above 1080 are capped, so a 1440-wide capture is scaled with target 1080 by 1080,
	 * while a 720-wide one keeps 720.
	 */
	private static Bitmap getViewCaptureBitmap(View view) {
		try {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap capuredBitmap = view.getDrawingCache();
			if (capuredBitmap == null) {
				return null;
			}
			int width = capuredBitmap.getWidth() <= 1080 ? capuredBitmap.getWidth() : 1080;
			Bitmap scaledBitmap = BitmapUtil.compressBitmapByResolution(capuredBitmap, width, width);
			view.setDrawingCacheEnabled(false);
			return scaledBitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
	
	public static String getBitmapFilePath(Context context, int suffix) {
		return LocalPicMgr.instance().initDir(context) + "/tmp_pregnancy_capture_bitmap_" + suffix + ".jpg";
	}
}
