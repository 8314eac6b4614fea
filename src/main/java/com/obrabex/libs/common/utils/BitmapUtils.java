/*
 * Shrinks image data until its JPEG encoding fits a byte limit. Input already within the limit is
 * returned untouched. Otherwise getShrinkData first scales by the ratio of maxSize to in-memory
 * pixel bytes, then falls back to a scale that assumes three bytes per pixel. Every size check and
 * every output uses JPEG at quality 100, so shrunk PNG input comes back as JPEG.
 */
package com.obrabex.libs.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    
    /**
     * Undecodable bytes raise IllegalArgumentException only when they exceed maxSize; smaller
     * input is returned without being decoded.
     */
    public static byte[] getSuitableBitmapDataInBytes(byte[] data, int maxSize) throws IllegalArgumentException, OutOfMemoryError{
        if (data == null || maxSize <= 0) {
            throw new IllegalArgumentException("data:" + data + ",maxSize:" + maxSize);
        }
        
        if (data.length <= maxSize) {
            return data;
        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new IllegalArgumentException("data can not be decode to a bitmap");
            }
            byte[] result = getShrinkData(bitmap, maxSize);
            return result != null ? result:data;
        }
    }
    
    /**
     * Unlike the byte[] overload, the limit is checked against a fresh JPEG encoding, so even a
     * bitmap that fits comes back re-encoded.
     */
    public static byte[] getSuitableBitmapDataInBytes(Bitmap bitmap, int maxSize) throws IllegalArgumentException{
        if (bitmap == null || maxSize <= 0) {
            throw new IllegalArgumentException("bitmap:" + bitmap + ",maxSize:" + maxSize);
        }
        byte[] bytes = getBytesFromBitmap(bitmap);
        if (bytes.length <= maxSize) {
            return bytes;
        } else {
            return getShrinkData(bitmap, maxSize);
        }
    }
    
    /**
     * @param maxSize 图片最大允许值 单位为字节
     */
    private static byte[] getShrinkData(Bitmap bitmap, int maxSize) throws IllegalArgumentException {
        byte[] result = getBytesFromBitmap(shrinkBitmap(bitmap, maxSize));
        // If the first result is too big, the second attempt scales the original bitmap again, not
        // the first result, and its bytes are returned as they are.
        if (result.length <= maxSize) {
            return result;
        }
        // 尝试进一步缩放
        return getBytesFromBitmap(shrinkJPEGBitmap(bitmap, maxSize));
    }

    private static Bitmap shrinkBitmap(Bitmap bitmap, int maxSize) throws IllegalArgumentException{
        // 按比例进行缩放
        double quato = Math.sqrt((double)maxSize / bitmap.getByteCount());
        // The square root of the byte ratio shrinks width times height by that ratio: maxSize
        // 100000 with a 1000x1000 ARGB_8888 bitmap of 4000000 bytes gives 0.158, so 158x158.
        return Bitmap.createScaledBitmap(bitmap, 
                (int)(bitmap.getWidth() * quato), (int)(bitmap.getHeight() * quato), false);
    }
    
    /**
     * 按宽高比重新计算尺寸进行缩放
     */
    private static Bitmap shrinkJPEGBitmap(Bitmap bitmap, int maxSize) throws IllegalArgumentException{
        // aspectRatio为图片高宽比
        double aspectRatio = (double) bitmap.getHeight() / (double) bitmap.getWidth();
        
        // newWidth * newWidth * aspectRatio * k = maxSize
        double k = 3;
        // Solves width*width*aspectRatio*3 = maxSize: maxSize 30000 and an 800x600 bitmap with
        // aspectRatio 0.75 give width 115.47 and height 86.6, truncated to 115x86.
        double newWidth = Math.sqrt(maxSize / (k * aspectRatio));
        double newHeight = aspectRatio * newWidth;
        return Bitmap.createScaledBitmap(bitmap, (int)newWidth, (int)newHeight, false);
    }
    
    private static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
