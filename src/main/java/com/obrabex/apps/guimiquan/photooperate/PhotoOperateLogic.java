/*
 * Supports the photo editing screen: it builds temporary output paths, works out list scroll
 * offsets, and decodes the source photo for editing. Decoding reads the bounds first, crops long
 * strips with a region decoder, and retries once at a lower colour depth after an out-of-memory
 * error.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.DeviceInfo;

public class PhotoOperateLogic {
	
	private Activity activity;
	/**
	 * Set after the single out-of-memory retry and left set until resetReplyFlag, so any later
	 * out-of-memory error returns null at once.
	 */
	private boolean replyed = false;
	
	public PhotoOperateLogic(Activity activity) {
		this.activity = activity;
	}
	
	public String getPhotoOperateBitmapFilePath() {
		String path = LocalPicMgr.instance().initDir(this.activity);
		path = path + "/tmp_photo_operate_icon_" + System.currentTimeMillis() + ".png";
		return path;
	}
	
	/**
	 * Scroll offset that centres item index on screen, with each item's width counting its gap on
	 * both sides. Example: item 60, gap 5, screen 360, index 3 gives itemWidth 70 and 3*70+35-180
	 * = 65; a negative result is clamped to 0.
	 */
	public static int getListViewOffset(Activity activity, int index) {
		if (index <= 0) {
			return 0;
		}
		
		int width = DeviceInfo.getScreenWidth(activity);

		Resources res = activity.getResources();
		int itemWidth = res.getDimensionPixelSize(R.dimen.photo_label_item_width);
		int gap = res.getDimensionPixelSize(R.dimen.photo_label_item_gap);
		itemWidth = itemWidth + (gap * 2);

		int offset = index * itemWidth + (itemWidth / 2) - (width / 2);
		offset = offset < 0 ? 0 : offset;

		return offset;
	}
	
	public void resetReplyFlag() {
		this.replyed = false;
	}

	public Bitmap loadBitmap(String path) {
		return loadBitmap(path, Bitmap.Config.ARGB_8888);
	}
	
	private Bitmap loadBitmap(String path, Bitmap.Config config) {
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, and decodeFile returns no pixels while this is
			// true.
			options.inJustDecodeBounds = true;
			options.inDither = false;
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inPreferredConfig = config;
			
			BitmapFactory.decodeFile(path, options);
			int bitmapWidth = options.outWidth;
			int bitmapHeight = options.outHeight;
			
			options.inJustDecodeBounds = false;
			int maxLen = Math.max(bitmapWidth, bitmapHeight);
			int minLen = Math.min(bitmapWidth, bitmapHeight);
			int maxVal = 5000;
			// Only for images whose short side is under 0.4 of the long side. Example: 1000x8000
			// has ratio 0.125, so just the region 0,0 to 1000,5000 is decoded, keeping at most
			// 5000 pixels per side.
			if(Build.VERSION.SDK_INT > 9 && (minLen * 1.0f) / maxLen < 0.4f) {
				// 当长宽比例小于0.4的时候认为是条形大图
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, true);
				int width = Math.min(bitmapWidth, maxVal);
				int height = Math.min(bitmapHeight, maxVal);
				return decoder.decodeRegion(
						new Rect(0, 0, width, height), 
						options);
			}
			
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			ULog.d("bitmap.size=" + bitmap.getRowBytes() * bitmap.getHeight());
			return bitmap;
		} catch (Exception e) {
			ULog.d(e.toString());
			return null;
		} catch (OutOfMemoryError e) {
			ULog.e("photoOperate load bitmap oom...");
			System.gc();
			if(!replyed) {
				this.replyed = true;
				// The retry uses RGB_565, which takes two bytes per pixel instead of four.
				return loadBitmap(path, Bitmap.Config.RGB_565);
			}
			
			return null;
		}
	}
}
