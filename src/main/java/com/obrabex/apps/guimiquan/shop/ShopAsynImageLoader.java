package com.obrabex.apps.guimiquan.shop;

import android.app.Activity;
import android.widget.ImageView;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.HashSet;

public class ShopAsynImageLoader {
	/**
	 * Holds views whose download is still in flight, so repeated calls for the same view and URL
	 * are ignored until it finishes or fails. Being static, it outlives activities until clear() is
	 * called.
	 */
	private static HashSet<ImageView> imageViewSet = new HashSet<ImageView>();

	public static void execute(final Activity activity, final ImageView imageView, final String url) {
		if (url == null || "".equals(url) || imageView == null) {
			SwitchLogger.e("ShopAsynImageLoader", "参数错误");
			return;
		}
		if (!imageViewSet.contains(imageView) || !url.equals(imageView.getTag())) {
			// The tag records the latest URL, so onDone only sets the bitmap when the view still
			// expects that URL.
			imageView.setTag(url);
			imageViewSet.add(imageView);
			WebCache.GetCallback callback = new WebCache.GetCallback() {

				@Override
				public void onProgress(String url, int progress, Object param) {

				}

				@Override
				public void onFail(String url, int reason, Object param) {
					imageViewSet.remove(imageView);
				}

				@Override
				public void onDone(String url, File file, Object param) {
					// Returning early here leaves the view in the set, so later requests for it
					// are ignored until clear().
					if(param == null || file == null || url == null){
						return;
					}
					String tag = (String)((ImageView)param).getTag();
					if(tag != null && tag.equals(url)){
						((ImageView)param).setImageBitmap(BitmapUtil.getSuitableBitmap(file));
					}
					imageViewSet.remove(imageView);
				}

			};
			// The view is passed as the callback param, which is how onDone gets it back.
			WebCache.getInstance(activity, "type_shop").get(url, callback, imageView, true);
		}
	}
	
	public static void clear(){
		if(imageViewSet != null){
			imageViewSet.clear();
		}
	}
}
