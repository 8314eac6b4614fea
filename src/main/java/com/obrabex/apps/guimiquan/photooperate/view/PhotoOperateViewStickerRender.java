/*
 * Keeps one sticker on the photo as a bitmap plus an affine matrix, and handles dragging,
 * one-finger scaling and rotation from a corner handle, hit testing and drawing. setStickerBitmap
 * loads the image and places it, either from saved matrix values or centred. After each matrix
 * change, getStickerBitmapPoint recomputes the four mapped corners, the hit region, the bounds and
 * the scale limits that the other methods read. A touch sequence should start with the hit tests,
 * because isInScaleViewRect seeds the reference distance and angle that scaleAndRotateStickerView
 * compares against. Drawing uses the view matrix, or a copy post-scaled for export.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBitmapStorage;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;

public class PhotoOperateViewStickerRender {

	private Context context;
	private Bitmap stickerBitmap;
	private int width;
	private int height;
	private RectF stickerRectF;
	/**
	 * Reference distance and angle from the sticker centre to the finger, set by isInScaleViewRect
	 * and advanced by scaleAndRotateStickerView.
	 */
	private float stickerOldDist;
	private float stickerOldRotation;
	private float maxstickerSize;
	private float minstickerSize;
	private boolean isForbidScaleLarge;
	private boolean isForbidScaleSmall;
	private float stickerWidth;
	private float stickerHeight;
	private Matrix stickerMatrix;
	private Bitmap delBitmap;
	private Paint linePaint;
	private PointF stickerMidPoint;
	private Bitmap scaleBitmap;
	private Region stickerRegion;
	private Path stickerPath;
	private PhotoStickerBaseEntity stickerBaseEntity;
	/**
	 * Mapped corners of the bitmap in the order top-left, top-right, bottom-left, bottom-right;
	 * the delete button sits on index 0 and the scale button on index 3.
	 */
	private PointF[] stickerPointFs;
	/**
	 * Half of each button bitmap's width, used both to centre the button on its corner and as the
	 * half-side of its square hit area.
	 */
	private float scaleViewDiv;
	private float delViewDiv;

	PhotoOperateViewStickerRender(Context context, int width, int height, Bitmap scaleBitmap, Bitmap delBitmap) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.scaleBitmap = scaleBitmap;
		this.delBitmap = delBitmap;
		scaleViewDiv = scaleBitmap.getWidth()* 1.0f / 2;
		delViewDiv = delBitmap.getWidth() * 1.0f / 2;
	}

	boolean setStickerBitmap(PhotoStickerBaseEntity stickerBaseEntity, float[] matrixs) {
		// The entity is kept even when it is null or loading fails, so getStickerEntity can return
		// an entity that has no bitmap.
		this.stickerBaseEntity = stickerBaseEntity;
		if(stickerBaseEntity == null) {
			return false;
		}
		stickerBitmap = getStickerBitmap();
		if(stickerBitmap == null) {
			ULog.d("stickerBitmap============null");
			return false;
		}
		
		initstickerView(matrixs);
		return true;
	}

	/**
	 * For a PhotoStickerEntity, the in-memory cache keyed by its image is tried first; a missing
	 * or recycled cached bitmap, or any other entity type, falls back to the file stored under the
	 * entity id.
	 */
	private Bitmap getStickerBitmap() {
		Bitmap defaultBitmap = null;
		if(stickerBaseEntity instanceof  PhotoStickerEntity) {
			defaultBitmap = BitmapLoader.getCahceImageBitmap(((PhotoStickerEntity) stickerBaseEntity).getImg());
			if(defaultBitmap != null && !defaultBitmap.isRecycled()) {
				return defaultBitmap;
			}
		}
		return PhotoStickerBitmapStorage.getBitmapFromFile(stickerBaseEntity.id);
	}
	
	private void initstickerView(float[] matrixs) {
		stickerMidPoint = new PointF();
		//画该选中区域边缘时的画笔
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(2);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		stickerPointFs = new PointF[4];
		stickerPath = new Path();
		stickerRegion = new Region();
		stickerRectF = new RectF();
		stickerWidth = stickerBitmap.getWidth();
		stickerHeight = stickerBitmap.getHeight();
		// Limits are converted with GmqUtil.dp2px: growth stops once the top edge exceeds 0.65
		// times the bitmap width taken as dp, and shrinking stops once both edges are below 50 dp.
		maxstickerSize = GmqUtil.dp2px(context, (stickerWidth * 1.3f / 2));
		minstickerSize = GmqUtil.dp2px(context, 50);
		stickerMatrix = new Matrix();
		// Values saved by getMatrixValues restore an earlier placement exactly; without them the
		// sticker is centred.
		if(matrixs != null) {
			stickerMatrix.setValues(matrixs);
		} else {
			setStickerToCenter();
		}
		getStickerBitmapPoint();
		setStickerMidPoint();
	}

	
	// 将贴纸居中，超过一半宽高时缩小
	private void setStickerToCenter() {
		float scale;
		// width / 2 is integer division. Example: for a 1080x1920 view and an 800x400 sticker, 800
		// exceeds 540, so scale is min(1080/1600, 1920/800) = 0.675, giving 540x270, then dx = 270
		// and dy = 825.
		if(stickerWidth > (width / 2) || stickerHeight > (height / 2)) {
			scale = Math.min(width / (stickerWidth * 2), height / (stickerHeight * 2));
			// Scaling about the origin happens before the translation, so dx and dy can be
			// computed from the scaled size directly.
			stickerMatrix.postScale(scale, scale);
		}
		else {
			scale = 1.0f;
		}
		float dx = (width - (stickerWidth * scale)) * 1.0f / 2;
		float dy = (height - (stickerHeight * scale)) * 1.0f / 2;
		stickerMatrix.postTranslate(dx, dy);
	}

	private void setStickerMidPoint() {
		// The centre of the bounding box, which for the parallelogram an affine matrix produces is
		// also the sticker's own centre.
		stickerMidPoint.x = (stickerRectF.left + stickerRectF.right) * 1.0f / 2;
		stickerMidPoint.y = (stickerRectF.top +  stickerRectF.bottom) * 1.0f / 2;
	}

	
	private void getStickerBitmapPoint() {
		float[] f = new float[9];
		stickerMatrix.getValues(f);
		
		// Each corner applies only the affine entries f[0] to f[5] to (0,0), (w,0), (0,h) and
		// (w,h); the perspective entries are not read.
		float p0X = f[0] * 0 + f[1] * 0 + f[2];
	    float p0Y = f[3] * 0 + f[4] * 0 + f[5];
	    float p1X = f[0] * stickerWidth + f[1] * 0 + f[2];
	    float p1Y = f[3] * stickerWidth + f[4] * 0 + f[5];
	    float p2X = f[0] * 0 + f[1] * stickerHeight + f[2];
	    float p2Y = f[3] * 0 + f[4] * stickerHeight + f[5];
	    float p3X = f[0] * stickerWidth + f[1] * stickerHeight + f[2];
	    float p3Y = f[3] * stickerWidth + f[4] * stickerHeight + f[5];
		stickerPath = new Path();
		// Visiting corners 0, 1, 3, 2 goes round the quadrilateral instead of crossing it, so the
		// region covers the rotated sticker itself.
		stickerPath.moveTo(p0X, p0Y);
		stickerPath.lineTo(p1X, p1Y);
		stickerPath.lineTo(p3X, p3Y);
		stickerPath.lineTo(p2X, p2Y);
		stickerPath.close();
		stickerPath.computeBounds(stickerRectF, true);
		// The path region is clipped to the integer-truncated bounds, giving the area used by
		// isInStickerViewRect.
		stickerRegion.setPath(stickerPath, new Region((int)stickerRectF.left, (int)stickerRectF.top, (int)stickerRectF.right, (int)stickerRectF.bottom));
		
		stickerPointFs[0] = new PointF(p0X, p0Y);
		stickerPointFs[1] = new PointF(p1X, p1Y);
		stickerPointFs[2] = new PointF(p2X, p2Y);
		stickerPointFs[3] = new PointF(p3X, p3Y);
		// w and h are the on-screen lengths of the top and left edges, so they reflect the current
		// scale whatever the rotation.
		double w = Math.sqrt((p0X-p1X)*(p0X-p1X)+(p0Y-p1Y)*(p0Y-p1Y));
		double h = Math.sqrt((p0X-p2X)*(p0X-p2X)+(p0Y-p2Y)*(p0Y-p2Y));
		isForbidScaleLarge = w > maxstickerSize ? true : false;
		// Shrinking is blocked only when both edges are below the minimum, while growth is judged
		// on the top edge alone.
		isForbidScaleSmall = w < minstickerSize && h < minstickerSize ? true : false;
	}

	boolean moveStickerView(MotionEvent event, PointF oldPoint) {
		float deltaX = event.getX() - oldPoint.x;
		float deltaY = event.getY() - oldPoint.y;
		// These become the margin that must stay inside the view: the smaller of the bounds size
		// and minstickerSize.
		float currentStickerWidth = Math.abs(stickerRectF.left - stickerRectF.right);
		float currentStickerHeight = Math.abs(stickerRectF.bottom - stickerRectF.top);
		// 保证move后最起码能看见minsticker大小
		currentStickerWidth = Math.min(currentStickerWidth, minstickerSize);
		currentStickerHeight = Math.min(currentStickerHeight, minstickerSize);
		// Example: with view width 1080, minstickerSize 150 and bounds from 1000 to 1300, the
		// margin is 150 and the max left is 930. A rightward drag with left at 1000 is zeroed, and
		// with left at 900 a delta of 80 is cut to 30.
		float stickerMaxleft = width - currentStickerWidth;
		float stickerMaxTop = height - currentStickerHeight;
		if(deltaX > 0) {
			if(stickerRectF.left >= stickerMaxleft) {
				deltaX = 0;
			} else {
				if(deltaX > stickerMaxleft - stickerRectF.left) {
					deltaX = stickerMaxleft - stickerRectF.left;
				}
			}
		} else if(deltaX < 0){
			// Leftward drags keep the bounds' right edge at least one margin inside the view's
			// left side; the vertical checks below mirror this.
			if(stickerRectF.right < currentStickerWidth) {
				deltaX = 0;
			} else {
				if(deltaX < currentStickerWidth - stickerRectF.right) {
					deltaX = currentStickerWidth - stickerRectF.right;
				}
			}
		}
		if(deltaY > 0) {
			if(stickerRectF.top >= stickerMaxTop) {
				deltaY = 0;
			} else {
				if(deltaY > stickerMaxTop - stickerRectF.top) {	
					deltaY = stickerMaxTop - stickerRectF.top;
				}
			}
		} else if(deltaY < 0) {
			if(stickerRectF.bottom < currentStickerHeight) {
				deltaY = 0;
			} else {
				if(deltaY < currentStickerHeight - stickerRectF.bottom) {
					deltaY = currentStickerHeight - stickerRectF.bottom;
				}
			}
		}
		// False tells the caller that both deltas were clamped to zero and nothing moved.
		if(deltaX == 0 && deltaY == 0) {
			return false;
		}
		// 更新贴纸中心位置
		stickerMatrix.postTranslate(deltaX,  deltaY);
		setStickerMidPoint();
		getStickerBitmapPoint();
		return true;
	}

	
	void scaleAndRotateStickerView(MotionEvent event) {
		float newDist = distance(event);
		// The ratio compares with the last distance at which scaling was accepted, so the
		// reference stays put while a limit blocks scaling. Example: old 200 and new 240 give 1.2,
		// applied if growth is allowed.
		float scale = newDist / stickerOldDist;
		if((scale > 1 && !isForbidScaleLarge) || (scale < 1 && !isForbidScaleSmall)) {
			stickerMatrix.postScale(scale, scale, stickerMidPoint.x, stickerMidPoint.y);
			stickerOldDist = newDist;
		}
		// Rotation is applied on every call, regardless of the scale limits, about the same
		// centre.
		float newRotation = rotation(event);
		float deltaRotation = newRotation - stickerOldRotation;
		stickerMatrix.postRotate(deltaRotation, stickerMidPoint.x, stickerMidPoint.y);
		stickerOldRotation = newRotation;
        // Recomputing the corners also refreshes the scale limits for the next move event.
        getStickerBitmapPoint();
	}
	
	/**
	 * 判断触摸点是否在贴纸里面删除的按钮上
	 */
	boolean isInDelViewRect(MotionEvent event) {
		if(stickerPointFs == null) {
			return false;
		}
		// Checks a square as wide as the delete bitmap, centred on corner 0; its edges are
		// exclusive.
		if(event.getX() > stickerPointFs[0].x - delViewDiv && event.getX() < stickerPointFs[0].x + delViewDiv &&
		   event.getY() > stickerPointFs[0].y - delViewDiv && event.getY() < stickerPointFs[0].y + delViewDiv) {
			return true;
			
		}
		return false;
	}
	
	boolean isInScaleViewRect(MotionEvent event) {
		if(stickerPointFs == null) {
			return false;
		}
		if(event.getX() > stickerPointFs[3].x - scaleViewDiv && event.getX() < stickerPointFs[3].x + scaleViewDiv &&
		   event.getY() > stickerPointFs[3].y - scaleViewDiv && event.getY() < stickerPointFs[3].y + scaleViewDiv) {
				// A hit also seeds the reference distance and angle, so this must run at
				// touch-down before scaleAndRotateStickerView.
				stickerOldDist = distance(event);
				stickerOldRotation = rotation(event);
				return true;
		}
		return false;
	}

	boolean isInStickerViewRect(MotionEvent event) {
		// Uses the region from the last getStickerBitmapPoint, so it follows the rotated outline
		// rather than the axis-aligned bounds; coordinates are truncated to int.
		return stickerRegion.contains((int)event.getX(), (int)event.getY());
	}
	/**
	 * 计算触摸点与中心点的距离
	 */
	private float distance(MotionEvent event) {
		float x = stickerMidPoint.x - event.getX();
		float y = stickerMidPoint.y - event.getY();
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * 计算手指触摸点与中心点的角度
	 */
	private float rotation(MotionEvent event) {
		float dx = stickerMidPoint.x - event.getX();
		float dy = stickerMidPoint.y - event.getY();
		// Degrees from -180 to 180 of the centre-minus-touch vector; only the difference between
		// successive values is used.
		return (float)Math.toDegrees(Math.atan2(dy, dx));
	}
	
	void drawStickerBitmap(Canvas canvas) {
		if(stickerBitmap == null) {
			return;
		}
		canvas.drawBitmap(stickerBitmap, stickerMatrix, null);
	}
	
	/**
	 * 在stickerCanvas上按scale缩放后画贴纸
	 */
	void drawSaveStickerBitmap(Canvas stickerCanvas, float scale) {
		if(stickerBitmap == null) {
			return;
		}
		// Working on a copy leaves stickerMatrix unchanged; the export scale is applied about the
		// origin after placement.
		Matrix matrix = new Matrix(stickerMatrix);
		matrix.postScale(scale, scale);
		stickerCanvas.drawBitmap(stickerBitmap, matrix, null);
	}
	
	/**
	 * Nine values in Matrix order, usable as the matrixs argument of setStickerBitmap.
	 */
	float[] getMatrixValues() {
		float[] f = new float[9];
		stickerMatrix.getValues(f);
		return f;
	}
	
	PhotoStickerBaseEntity getStickerEntity() {
		return stickerBaseEntity;
	}
	
	/**
	 * 画贴纸的边缘与删除、缩放按钮
	 */
	void drawLineScaleDelView(Canvas canvas) {
		drawLineForStickerView(canvas);
		drawDelAndScaleView(canvas);
	}
	
	private void drawLineForStickerView(Canvas canvas) {
		if(stickerPointFs == null) {
			return;
		}
		canvas.drawLine(stickerPointFs[0].x, stickerPointFs[0].y, stickerPointFs[1].x, stickerPointFs[1].y, linePaint);
		canvas.drawLine(stickerPointFs[1].x, stickerPointFs[1].y, stickerPointFs[3].x, stickerPointFs[3].y, linePaint);
		canvas.drawLine(stickerPointFs[3].x, stickerPointFs[3].y, stickerPointFs[2].x, stickerPointFs[2].y, linePaint);
		canvas.drawLine(stickerPointFs[2].x, stickerPointFs[2].y, stickerPointFs[0].x, stickerPointFs[0].y, linePaint);
	}
	
	private void drawDelAndScaleView(Canvas canvas) {
		if(delBitmap == null || stickerPointFs == null) {
			return;
		}
		// Each button bitmap is drawn centred on its corner, matching the hit squares in
		// isInDelViewRect and isInScaleViewRect.
		canvas.drawBitmap(delBitmap, stickerPointFs[0].x - delViewDiv, stickerPointFs[0].y - delViewDiv, null);
		canvas.drawBitmap(scaleBitmap, stickerPointFs[3].x - scaleViewDiv, stickerPointFs[3].y - scaleViewDiv, null);
	}
	
}
