/*
 * Applies a colour lookup-table filter to one source photo and hands the result back through a
 * callback on the handler's thread. setPhotoFilter records the chosen entity and bumps a
 * generation counter. It then either posts the untouched source at once or renders on a new worker
 * thread through drawBitmapFilterIfNeed and GPUImage. The worker and recycle() lock the same
 * instance, so the source is not recycled mid-render. The handler delivers only results tagged
 * with the newest generation, so rapid filter changes drop older renders.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.photooperate.filter.PhotoFilterListEntity;
import com.obrabex.apps.guimiquan.photooperate.filter.gpuimage.GPUImage;
import com.obrabex.apps.guimiquan.photooperate.filter.gpuimage.GPUImageLookupFilter;

public class PhotoOperateViewFilterRender {

	private Bitmap originfilterBitmap;
	private Context context;
	private int filterRes;

	private PhotoFilterCallback callback;
	private PhotoFilterListEntity filterListEntity;
	/**
	 * Incremented for each accepted setPhotoFilter call; each posted result carries the value that
	 * was current when it was started, in arg1.
	 */
	private int filterGeneration;

	PhotoOperateViewFilterRender(Context context, Bitmap originfilterBitmap, PhotoFilterCallback callback) {
		this.context = context;
		this.originfilterBitmap = originfilterBitmap;
		this.callback = callback;
	}

	void setPhotoFilter(PhotoFilterListEntity filterListEntity) {
		if(filterListEntity == null) {
			return;
		}
		this.filterListEntity = filterListEntity;
		filterRes = filterListEntity.lutRes;
		// Example: three quick selections give generations 1, 2 and 3; if the render for 1
		// finishes last, its arg1 of 1 no longer matches 3 and is ignored.
		final int generation = ++filterGeneration;
		if(filterRes <= 0) {
			// Even with no table, the original goes through the handler, so in this case too the
			// callback arrives via the message queue and the generation check applies.
			handler.obtainMessage(0, generation, 0, originfilterBitmap).sendToTarget();
		}
		else {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap;
					synchronized (PhotoOperateViewFilterRender.this) {
						// recycle() nulls the source under this same lock; returning here posts
						// nothing, so no callback follows for this generation.
						if(originfilterBitmap == null || originfilterBitmap.isRecycled()) {
							return;
						}
						bitmap = drawBitmapFilterIfNeed(originfilterBitmap);
					}
					handler.obtainMessage(0, generation, 0, bitmap).sendToTarget();
				}
			});
			thread.start();
		}
	}

	/**
	 * Reads the field filterRes, not the argument, so a later setPhotoFilter call can change which
	 * table a running thread uses; such a stale result is dropped by the generation check.
	 */
	Bitmap drawBitmapFilterIfNeed(Bitmap originfilterBitmap) {
		if(filterRes <= 0) {
			return originfilterBitmap;
		}
		GPUImageLookupFilter filter = new GPUImageLookupFilter();
		filter.setBitmap(decodeBitmap(filterRes));

		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setImage(originfilterBitmap);
		gpuImage.setFilter(filter);

		return gpuImage.getBitmapWithFilterApplied();
	}

	PhotoFilterListEntity getFilterListEntity() {
		// With no table chosen this reports null, even if an entity with a non-positive lutRes was
		// set.
		if(filterRes <= 0) {
			return null;
		}
		return filterListEntity;
	}

	boolean isAddFilter() {
		return filterRes > 0;
	}

	private Bitmap decodeBitmap(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return bitmap;
	}

	synchronized void recycle() {
		if(originfilterBitmap != null && !originfilterBitmap.isRecycled()) {
			originfilterBitmap.recycle();
			originfilterBitmap = null;
		}
	}

	/**
	 * Built with the no-argument constructor during field initialisation, so it runs on the looper
	 * of the thread that constructs this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if(callback != null && msg.arg1 == filterGeneration) {
						callback.onFilter((Bitmap)msg.obj);
					}
					break;
			}
		}
	};

	interface PhotoFilterCallback {
		void onFilter(Bitmap bitmap);
	}
}
