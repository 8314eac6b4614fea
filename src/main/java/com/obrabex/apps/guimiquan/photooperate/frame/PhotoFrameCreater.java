/*
 * Builds transparent ARGB_8888 bitmaps of an exact size, with borders tiled from drawable
 * resources. Each public method decodes its pieces, makes rotated copies with createBitmap and
 * draws them on a Canvas backed by the new bitmap. The last tile of each run is trimmed with
 * clipBitmap so it stops at the edge. The decoded and rotated sources are recycled before the
 * result is returned. The full variant places four rotated corners and fills the gaps with an edge
 * piece; the other two tile one edge piece along only the left and right or only the top and
 * bottom.
 */
package com.obrabex.apps.guimiquan.photooperate.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class PhotoFrameCreater {

    /**
     * 角铺设
     */
    public static Bitmap combinateFrameWithExactSize(Context context, int outWidth, int outHeight, int resFrameCorner, int resFrameEdge) {
        // A new ARGB_8888 bitmap starts fully transparent, so the middle and any uncovered area
        // stay see-through.
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pain = new Paint();
        pain.setColor(Color.TRANSPARENT);

        // 角放置
        Bitmap src = decodeBitmap(context, resFrameCorner);
        // The corner art serves as the top-left corner. Turning it -90, 180 and 90 degrees about
        // its centre gives the bottom-left, bottom-right and top-right corners.
        Bitmap srcVerticalReverse = createBitmap(src, -90);// 逆时针旋转90度
        Bitmap srcVerReverse = createBitmap(src, 180);// 旋转180度
        Bitmap srcHorizontalReverse = createBitmap(src, 90);// 顺时针旋转90度
        
        int cornerWidth = src.getWidth();
        int cornerHeight = src.getHeight();
        // Offsets of the right and bottom corners; for example, a 600x400 output with a 50x50
        // corner places them at x 550 and y 350. They use the unrotated size for all four corners,
        // which fits the rotated copies exactly when the corner is square.
        int outWidthTemp = outWidth - cornerWidth;
        int outHeightTemp = outHeight - cornerHeight;
        
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(srcVerticalReverse, 0, outHeightTemp, null);
        canvas.drawBitmap(srcVerReverse, outWidthTemp, outHeightTemp, null);
        canvas.drawBitmap(srcHorizontalReverse, outWidthTemp, 0, null);
        
        // 回收角对象
        src.recycle();
        srcVerticalReverse.recycle();
        srcVerReverse.recycle();
        srcHorizontalReverse.recycle();
        src = null;
        srcVerticalReverse = null;
        srcVerReverse = null;
        srcHorizontalReverse = null;
        
        // 边线上底部铺设
        src = decodeBitmap(context, resFrameEdge);
        // The edge art is used as-is along the top, and its 180-degree copy along the bottom.
        srcVerReverse = createBitmap(src, 180);// 旋转180度
        
        int edgeWidth = src.getWidth();
        int edgeHeight = src.getHeight();
        // The span between the two corners, tiled by the edge width and rounded up. With outWidth
        // 600, 50-wide corners and a 120-wide edge, the span is 500 and ceil(500/120) = 5 tiles.
        int widthTemp = outWidth - 2 * cornerWidth;
        int heightTemp = (int) Math.ceil(widthTemp * 1.0f / edgeWidth);// 边线多出的数量
        Bitmap subSrc = null;
        Bitmap subVerReverseSrc = null;
        int tmpWidth;
        
        for (int i = 0; i < heightTemp; i++) {
            int left = cornerWidth + i * edgeWidth;
            // Pixels left before the right corner. In the example, lefts 50, 170, 290 and 410
            // leave 500, 380, 260 and 140, so those four tiles are whole; left 530 leaves 20, so
            // the fifth is clipped to 20.
            tmpWidth = outWidthTemp - left;
            int top = 0;
            if (tmpWidth >= edgeWidth) {
                // The bottom tiles sit at the corners' y offset, so they are flush with the bottom
                // when the edge is as tall as the corner.
                canvas.drawBitmap(srcVerReverse, left, outHeightTemp, null);
                canvas.drawBitmap(src, left, top, null);
            } else if (tmpWidth > 0) {
                // 末段裁剪
                subSrc = clipBitmap(src, tmpWidth, edgeHeight);
                subVerReverseSrc = clipBitmap(srcVerReverse, tmpWidth, edgeHeight);
                canvas.drawBitmap(subVerReverseSrc, left, outHeightTemp, null);
                canvas.drawBitmap(subSrc, left, top, null);
                // A clipped tile is always the last one in the run.
                break;
            }
        }

        // 边线两边铺设
        Bitmap srcHorizontalReverseOut = createBitmap(src, -90);// 逆时针旋转90度
        Bitmap srcHorizontalReverseIn = createBitmap(src, 90);// 顺时针旋转90度
        edgeWidth = srcHorizontalReverseOut.getWidth();
        edgeHeight = srcHorizontalReverseOut.getHeight();
        // The vertical span between the top and bottom corners. With outHeight 400, 50-tall
        // corners and a rotated height of 120, the span is 300 and ceil(300/120) = 3 tiles: tops
        // 50 and 170 are whole, and top 290 is clipped to 60.
        widthTemp = outHeight - 2 * cornerHeight;
        heightTemp = (int) Math.ceil(widthTemp * 1.0f / edgeHeight);// 边线多出的数量
        subSrc = null;
        subVerReverseSrc = null;
        
        for (int i = 0; i < heightTemp; i++) {
            int left = 0;
            int top = cornerHeight + i * edgeHeight;
            // tmpWidth is reused here for the height left above the bottom corner.
            tmpWidth = outHeightTemp - top;
            if (tmpWidth >= edgeHeight) {
                canvas.drawBitmap(srcHorizontalReverseOut, left, top, null);
                canvas.drawBitmap(srcHorizontalReverseIn, outWidthTemp, top, null);
            } else if (tmpWidth > 0) {
                // 末段裁剪
                subSrc = clipBitmap(srcHorizontalReverseOut, edgeWidth, tmpWidth);
                canvas.drawBitmap(subSrc, left, top, null);
                subVerReverseSrc = clipBitmap(srcHorizontalReverseIn, edgeWidth, tmpWidth);
                canvas.drawBitmap(subVerReverseSrc, outWidthTemp, top, null);
                break;
            }
        }
        
        // 回收对象
        srcHorizontalReverseOut.recycle();
        srcHorizontalReverseOut = null;
        srcHorizontalReverseIn.recycle();
        srcHorizontalReverseIn = null;
        srcVerReverse.recycle();
        srcVerReverse = null;
        src.recycle();
        src = null;

        return bitmap;
    }
    
    
    /**
     * 只有左右边放置
     */
    public static Bitmap combinateFrameLeftRight(Context context, int outWidth, int outHeight, int resFrameEdge) {
        // Tiles one edge piece down the left side and its 180-degree copy down the right, with no
        // corners; the top and bottom stay transparent.
        Bitmap src = decodeBitmap(context, resFrameEdge);
        int edgeWidth = src.getWidth();
        int edgeHeight = src.getHeight();
        // Tiles needed to cover the full height, rounded up. With outHeight 1000 and a 300-tall
        // edge there are 4: tops 0, 300 and 600 are whole, and top 900 is clipped to 100.
        int count = (int)Math.ceil( 1.0f * outHeight / edgeHeight);
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pain = new Paint();
        pain.setColor(Color.TRANSPARENT);
        
        // The right column's x position, so the rotated copy touches the right border.
        int outWidthTemp = outWidth - edgeWidth;
        
        Bitmap srcVerReverse = createBitmap(src, 180);// 旋转180度
        for (int i = 0; i < count; ++i) {
            int left = 0;
            int top = i * edgeHeight;
            int length = outHeight - top;
            if (length >= edgeHeight) {
                canvas.drawBitmap(src, left, top, null);
                canvas.drawBitmap(srcVerReverse, outWidthTemp, top, null);
            } else if(length > 0){
                // Keeps the top length rows of each column's tile, so both columns end at
                // outHeight.
                Bitmap srcTmp = clipBitmap(src, edgeWidth, length);
                canvas.drawBitmap(srcTmp, left, top, null);
                
                Bitmap srcTmp2 = clipBitmap(srcVerReverse, edgeWidth, length);
                canvas.drawBitmap(srcTmp2, outWidthTemp, top, null);
                break;
            }
        }
        src.recycle();
        srcVerReverse.recycle();
        src = null;
        srcVerReverse = null;
        return bitmap;
    }

    /**
     * 只有上下边放置
     */
    public static Bitmap combinateFrameTopBottom(Context context, int outWidth, int outHeight, int resFrameEdge) {
        // Tiles one edge piece along the bottom and its 180-degree copy along the top, the reverse
        // of the full-frame method, with the sides left transparent.
        Bitmap src = decodeBitmap(context, resFrameEdge);
        
        int edgeWidth = src.getWidth();
        int edgeHeight = src.getHeight();
        // With outWidth 700 and a 200-wide edge this gives ceil(3.5) = 4 tiles: lefts 0, 200 and
        // 400 are whole, and left 600 is clipped to 100.
        int count = (int)Math.ceil(1.0f * outWidth / edgeWidth);
        
        int outHeightTemp = outHeight - edgeHeight;
        
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pain = new Paint();
        pain.setColor(Color.TRANSPARENT);
        
        Bitmap srcVerReverse = createBitmap(src, 180);// 旋转180度
        
        for (int i = 0; i < count; ++i) {
            int left = i * edgeWidth;
            int length = outWidth - left;
            int top = 0;
            if( length >= edgeWidth){
                canvas.drawBitmap(src, left, outHeightTemp, null);
                canvas.drawBitmap(srcVerReverse, left, top, null);
            }else if( length > 0){
                // Keeps the left length columns of each tile, so both rows end at outWidth.
                Bitmap srcTmp = clipBitmap(src, length, edgeHeight);
                canvas.drawBitmap(srcTmp, left, outHeightTemp, null);
                
                Bitmap srcTmp2 = clipBitmap(srcVerReverse, length, edgeHeight);
                canvas.drawBitmap(srcTmp2, left, top, null);
                break;
            }
        }
        
        src.recycle();
        srcVerReverse.recycle();
        src = null;
        srcVerReverse = null;
        
        return bitmap;
    }

    /** 剪切 */
    private static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
        // Takes the top-left width x height region. The callers clip only when 0 < remaining <
        // tile size, so the region always lies inside the source.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }
    
    /** 旋转 */
    private static Bitmap createBitmap(Bitmap src, float degrees) {
        Matrix matrix = new Matrix();
        int width = src.getWidth();
        int height = src.getHeight();
        // Rotates about the integer centre. A createBitmap call with a matrix sizes the result to
        // the rotated bounds, so 90-degree turns swap width and height, and the true argument asks
        // for filtering.
        matrix.setRotate(degrees, width / 2, height / 2);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /** 解析 */
    private static Bitmap decodeBitmap(Context context, int resId) {
        // The decoded size of each resource drives every offset and tile count in the methods
        // above.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
    
    
}
