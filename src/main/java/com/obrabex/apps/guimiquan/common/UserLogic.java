/*
 * Shows a user's avatar as a circle. QiniuUtil switches the URL to its WebP form when supported,
 * CachedImageLoader fetches it through the shared "type_cache_user_head_img" web cache, and
 * BitmapHelper crops the result before it is set on the ImageView.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.util.QiniuUtil;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.webCache.WebCache;

public class UserLogic {
	private WebCache webCache;
	private CachedImageLoader imageLoader = new CachedImageLoader();

	public UserLogic(Activity activity) {
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
	}

	
	public void showIcon(final ImageView iconImage, String iconUrl) {
		String webpUrl = QiniuUtil.toWebpUrlIfSupport(iconUrl);
		imageLoader.loadImage(webpUrl, webCache, new com.obrabex.libs.common.task.CachedImageLoader.Callback() {

			@Override
			public void onSucc(String param, Bitmap bitmap) {
				// A null view or bitmap leaves the view untouched, and onFail does nothing, so a
				// failed load keeps whatever image was already shown.
				if(iconImage == null){
					return;
				}
				if (bitmap == null) {
					return;
				}
				iconImage.setImageBitmap(BitmapHelper.createCircleImage(bitmap));
			
			}

			@Override
			public void onProgress(String param, int percent) {
			}

			@Override
			public void onFail(String param) {
			}
		});
	}
}
