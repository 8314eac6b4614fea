/*
 * Builds transparent ARGB bitmaps of a requested size with decorative borders drawn from drawable
 * resources: corners plus tiled edges, left and right edges only, or top and bottom edges only.
 * Each builder decodes a source tile and derives the other sides by rotating it with createBitmap.
 * It tiles that along the edge, trims the last tile to the remaining space with clipBitmap, then
 * recycles its working bitmaps. The interior is never drawn, so it stays transparent.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 类说明：拼装相框
 */
public class PhotoFrameUtil {
	
	//拼出适合尺寸的图片
	public static Bitmap combinateFrameWithExactSize(Context context, int imgWidth, int imgHeight, int drawableLeftTop, int drawableTopCenter) {
		Bitmap bmResult = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmResult);
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		
		//draw the corners
		Bitmap bmLeftTop = decodeBitmap(context, drawableLeftTop);
		// All four corners come from the single left-top image rotated about its centre; the right
		// and bottom ones are placed so their far edges meet the result's edges.
		Bitmap bmLeftBottom = createBitmap(bmLeftTop, -90.0f);
		Bitmap bmRightBottom = createBitmap(bmLeftTop, 180.0f);
		Bitmap bmRightTop = createBitmap(bmLeftTop, 90.0f);
		int bmWidth = bmLeftTop.getWidth();
		int bmHeight = bmLeftTop.getHeight();
		int startX = imgWidth - bmWidth;
		int startY = imgHeight - bmHeight;
		
		canvas.drawBitmap(bmLeftTop, 0, 0, null);
		canvas.drawBitmap(bmLeftBottom, 0, startY, null);
		canvas.drawBitmap(bmRightBottom, startX, startY, null);
		canvas.drawBitmap(bmRightTop, startX, 0, null);
		// The corners are drawn already, so their bitmaps are freed before the edge tile is
		// decoded.
		bmLeftTop.recycle();
		bmLeftBottom.recycle();
		bmRightBottom.recycle();
		bmRightTop.recycle();
		
		//draw the widths
		Bitmap bmTopCenter = decodeBitmap(context, drawableTopCenter);
		Bitmap bmBottomCenter = createBitmap(bmTopCenter, 180.0f);
		int cutWidth = bmTopCenter.getWidth();
		int cutHeight = bmTopCenter.getHeight();
		// Tiles fill the gap between corners. Example: width 500, corner 60, tile 50 gives startX
		// 440 and ceil(380/50) = 8 tiles; the eighth starts at 410, leaves cutX 30, and is clipped
		// to 30 pixels so it ends exactly where the right corner begins.
		int widthCount = (int)Math.ceil((imgWidth - bmWidth*2)*1.0f/cutWidth);
		for(int i = 0; i < widthCount; i++){
			int drawX = bmWidth + i*cutWidth;
			int cutX = startX - drawX;
			if(cutX >= cutWidth){
				canvas.drawBitmap(bmBottomCenter, drawX, startY, null);
				canvas.drawBitmap(bmTopCenter, drawX, 0, null);
			} else if(cutX > 0){
				canvas.drawBitmap(clipBitmap(bmBottomCenter, cutX, cutHeight), drawX, startY, null);
				canvas.drawBitmap(clipBitmap(bmTopCenter, cutX, cutHeight), drawX, 0, null);
				break;
			}
		}
		
		//draw the heights
		Bitmap bmLeftCenter = createBitmap(bmTopCenter, -90.0f);
		Bitmap bmRightCenter = createBitmap(bmTopCenter, 90.0f);
		cutWidth = bmLeftCenter.getWidth();
		cutHeight = bmLeftCenter.getHeight();
		int heightCount = (int)Math.ceil((imgHeight - bmHeight*2)*1.0f/cutHeight);
		for(int i = 0; i < heightCount; i++){
			int drawY = bmHeight + i*cutHeight;
			int cutY = startY - drawY;
			if(cutY >= cutHeight){
				canvas.drawBitmap(bmLeftCenter, 0, drawY, null);
				canvas.drawBitmap(bmRightCenter, startX, drawY, null);
			} else if(cutY > 0){
				canvas.drawBitmap(clipBitmap(bmLeftCenter, cutWidth, cutY), 0, drawY, null);
				canvas.drawBitmap(clipBitmap(bmRightCenter, cutWidth, cutY), startX, drawY, null);
				break;
			}
		}
		bmLeftCenter.recycle();
		bmRightCenter.recycle();
		bmBottomCenter.recycle();
		// bmTopCenter is recycled only now because the side tiles above were derived from it.
		bmTopCenter.recycle();
		
		return bmResult;
	}
	
	//只包含左、右边框的相框
	public static Bitmap combinateFrameLeftRight(Context context, int imgWidth, int imgheight, int drawableLeft) {
		Bitmap bmLeft = decodeBitmap(context, drawableLeft);
		int cutWidth = bmLeft.getWidth();
		int cutHeight = bmLeft.getHeight();
		// Example: height 500 with a 120-pixel tile gives 5 rows; the last starts at 480 and is
		// clipped to 20 pixels.
		int count = (int)Math.ceil(imgheight*1.0f/cutHeight);
		Bitmap bmResult = Bitmap.createBitmap(imgWidth, imgheight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmResult);
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		int drawX = imgWidth - cutWidth;
		Bitmap bmRight = createBitmap(bmLeft, 180.0f);
		for(int i = 0; i < count; i++){
			int drawY = i*cutHeight;
			int cutY = imgheight - drawY;
			if(cutY >= cutHeight){
				canvas.drawBitmap(bmLeft, 0, drawY, null);
				canvas.drawBitmap(bmRight, drawX, drawY, null);
			} else if(cutY > 0){
				canvas.drawBitmap(clipBitmap(bmLeft, cutWidth, cutY), 0, drawY, null);
				canvas.drawBitmap(clipBitmap(bmRight, cutWidth, cutY), drawX, drawY, null);
				break;
			}
		}
		bmLeft.recycle();
		bmRight.recycle();
		return bmResult;
	}
	
	
	public static Bitmap combinateFrameTopBottom(Context context, int imgWidth, int imgHeight, int drawableBottom) {
		
		Bitmap bmBottom = decodeBitmap(context,drawableBottom);
		int cutWidth = bmBottom.getWidth();
		int cutHeight = bmBottom.getHeight();
		int count = (int) Math.ceil(imgWidth*1.0f/cutWidth);
		int drawY = imgHeight - cutHeight;
		Bitmap bmResult = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmResult);
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		// The top edge is the bottom tile turned 180 degrees, drawn at y 0 while the original sits
		// flush with the bottom.
		Bitmap bmTop = createBitmap(bmBottom, 180.0f);
		for(int i = 0; i < count; i++){
			int drawX = i*cutWidth;
			int cutX = imgWidth - drawX;
			if(cutX >= cutWidth){
				canvas.drawBitmap(bmBottom, drawX, drawY, null);
				canvas.drawBitmap(bmTop, drawX, 0, null);
			} else if(cutX > 0){
				canvas.drawBitmap(clipBitmap(bmBottom, cutX, cutHeight), drawX, drawY, null);
				canvas.drawBitmap(clipBitmap(bmTop, cutX, cutHeight), drawX, 0, null);
				break;
			}
		}
		bmBottom.recycle();
		bmTop.recycle();
		return bmResult;
	}
	
	/**
	 * Copies the top-left x by y region, used to trim the final tile of an edge.
	 */
	private static Bitmap clipBitmap(Bitmap bitmap, int x, int y){
		return Bitmap.createBitmap(bitmap, 0, 0, x, y);
	}

	private static Bitmap createBitmap(Bitmap bitmap, float rotateDegreee) {
		Matrix matrix = new Matrix();

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rotation is about the bitmap's centre; createBitmap sizes the output to the rotated
		// bounds and smooths it because filtering is on.
		matrix.setRotate(rotateDegreee, width / 2, height / 2);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	private static Bitmap decodeBitmap(Context context, int drawable){
		return BitmapFactory.decodeResource(context.getResources(), drawable);
	}

}
