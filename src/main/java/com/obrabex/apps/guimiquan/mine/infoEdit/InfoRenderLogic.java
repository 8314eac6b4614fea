/*
 * Opens a full-screen viewer for one user head image. It wraps the image URLs in a
 * PictureBrowserDataEntity that uses the shared head-image WebCache, then builds and shows an
 * ImageViewerDialog over a one-item list.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.libs.webCache.WebCache;

import java.util.LinkedList;

public class InfoRenderLogic {
	
	public static void showHeadImgDialog(Activity context, String showUrl, String thumbUrl, String source){
		// The click is counted before the URL check, so it is counted even when there is no image
		// to show.
		MtaNewCfg.count(context, "v230_personalpictures_click");
		if (showUrl==null || "".equals(showUrl)) {
			return;
		}
		// 装入要显示的图片及其它参数
		WebCache webCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
		PictureBrowserDataEntity pictureData = new PictureBrowserDataEntity(showUrl, thumbUrl, thumbUrl , 0, 0, webCache, source);
		LinkedList<PictureBrowserDataEntity> pictureList = new LinkedList<PictureBrowserDataEntity>();
		pictureList.add(pictureData);
		// The list holds just this one picture, so index 0 opens on it.
		ImageViewerDialog.Builder builder = new ImageViewerDialog.Builder(context, pictureList, 0);
		ImageViewerDialog full = builder.create();
		full.show();
	}	
	
	
	
}
