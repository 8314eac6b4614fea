/*
 * Builds a decorative frame bitmap at a fixed standard photo size and draws it scaled to the
 * on-screen width or to an export scale. The constructor fixes frameScale and frameMatrix from the
 * view width over the standard width. setPhotoFrame then picks a construction by the entity's type
 * and the resource ids it lists. drawFrame and drawSaveFrame paint whatever frameBitmap currently
 * holds. After recycle() nothing is drawn until a new frame is built.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.RectF;

import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameCreater;
import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameEntity;
import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameListEntity;
import com.obrabex.apps.guimiquan.util.ULog;

public class PhotoOperateViewFrameRender {

	private Context context;
	private Bitmap frameBitmap;
	private RectF photoRectF;
	private Matrix frameMatrix;

	private PhotoFrameListEntity frameListEntity;
	
	private int standardWidth;
	private int standardHeight;
	private int width;
	private float frameScale;
	
	PhotoOperateViewFrameRender(Context context, int width, int standardWidth, int standardHeigt) {
		this.context = context;
		this.width = width;
		this.standardWidth = standardWidth;
		this.standardHeight = standardHeigt;
		init();
	}
	
	private void init() {
		photoRectF = new RectF(0, 0, standardWidth, standardHeight);
		// Example: a 1080-pixel view over a 720 standard width gives 1.5, which the next step
		// raises to 1.503; a 540 view gives 0.75, which stays unchanged.
		frameScale = width * 1.0f / standardWidth;
		//放大时额外加0.003
		frameScale = frameScale > 1 ? frameScale+0.003f : frameScale;
		frameMatrix = new Matrix();
		frameMatrix.setScale(frameScale, frameScale);
	}
	
	boolean setPhotoFrame(PhotoFrameListEntity entity) {
		// Stored before any check, so the getter reports this entity even when it is null or its
		// frame could not be built.
		frameListEntity = entity;
		if(entity == null) {
			return false;
		}
		// The id "default_id" means no frame: the bitmap reference is dropped and the call counts
		// as success.
		if("default_id".equals(entity.id) ) {
			frameBitmap = null;
			return true;
		}
		PhotoFrameEntity e = entity.entity;
		if(e == null) {
			return false;
		}
		int[] res = e.res;
		if(res == null || res.length < 1) {
			return false;
		}
		
		switch (e.type) {
			case 0:
				// Type 0 needs two positive resource ids, combined at exactly the standard size;
				// types 1 and 2 use only res[0].
				if(res.length > 1 && res[0] > 0 && res[1] > 0) {
					frameBitmap = PhotoFrameCreater.combinateFrameWithExactSize(context, standardWidth, standardHeight, res[0], res[1]);
				} else {
					ULog.d("res.length must be >1&&resouce id must be >0");
				}
				break;
			case 1:
				if(res[0] > 0) {
					frameBitmap = PhotoFrameCreater.combinateFrameTopBottom(context, standardWidth, standardHeight, res[0]);
				}
				else {
					ULog.d("resouce id must be >0");
				}
				break;
			case 2:
				if(res[0] > 0) {
					frameBitmap = PhotoFrameCreater.combinateFrameLeftRight(context, standardWidth, standardHeight, res[0]);
				}
				else {
					ULog.d("resouce id must be >0");
				}
				break;
			case 3:
				if(res[0] > 0) {
					frameBitmap =  BitmapFactory.decodeResource(context.getResources(), res[0]);
					if(frameBitmap != null) {
						// The decoded resource's nine-patch chunk governs how it stretches over
						// photoRectF, and the stretched ARGB_8888 image of standard size replaces
						// the decoded bitmap.
						NinePatch ninePatch = new NinePatch(frameBitmap,frameBitmap.getNinePatchChunk(), null);
						frameBitmap = Bitmap.createBitmap(standardWidth, standardHeight, Bitmap.Config.ARGB_8888);
						ninePatch.draw(new Canvas(frameBitmap), photoRectF);
					}
				} else {
					ULog.d("resouce id must be >0");
				}
				break;
			default:
				break;
		}
		// A branch that only logs, or an unknown type, leaves frameBitmap as it was, so the result
		// then reports the previous frame.
		return frameBitmap != null ? true : false;
	}
	
	void recycle() {
		if(frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
	}
	
	void drawFrame(Canvas canvas) {
		if(isShowFrameView()) {
			canvas.drawBitmap(frameBitmap, frameMatrix, null);
		}
	}

	void drawSaveFrame(Canvas canvas, float scale) {
		if(isShowFrameView()) {
			Matrix matrix = new Matrix();
			// The export scale compounds with frameScale, so the frame lines up with a photo drawn
			// at that same scale.
			matrix.setScale(frameScale*scale, frameScale*scale);
			canvas.drawBitmap(frameBitmap, matrix, null);
		}
		
	}
	
	boolean isShowFrameView() {
		return frameBitmap != null ? true : false;
	}
	
	PhotoFrameListEntity getPhotoFrameListEntity() {
		return frameListEntity;
	}
	
}
