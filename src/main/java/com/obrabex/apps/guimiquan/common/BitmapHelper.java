/*
 * Shrinks images for thumbnails and uploads, and crops bitmaps to circles. The file-based methods
 * decode twice: a bounds-only pass fills outWidth and outHeight, a sample-size calculator turns
 * those into inSampleSize, and a second pass loads the reduced pixels. Upload compression takes
 * its target edge from screen width and its quality from Wi-Fi availability. Write failures come
 * back as false rather than as exceptions.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.FileOutputStream;

public class BitmapHelper {
    private static final String LOG_TAG = BitmapHelper.class.getSimpleName();
    /**
     * 按请求的宽高解码出缩略图，不改变原文件
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getBitmapThumbnails(String strFile, int width, int height) {
        // The bounds-only decode allocates no pixels. RGB_565 then stores two bytes per pixel,
        // without an alpha channel.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strFile, options);
        options.inSampleSize = calculateThumbnailsInSampleSize(options, width, height);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        options.inPurgeable = true;
        // Must be reset here, or the second decodeFile would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(strFile, options);
    }
    
    /**
     * 压缩图片到[指定尺寸]和[可接受质量]，压缩后的图片存放在destPath
     */
    public static boolean compressBitmapBeforeUpload(Context context, String sourcePath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; 
        BitmapFactory.decodeFile(sourcePath, options);
        // The bounds pass above must run first, because calculateInSampleSize reads outWidth and
        // outHeight; for example, a 720-pixel-wide screen gives a target edge of 960.
        options.inSampleSize = calculateInSampleSize(options, getUploadBitmapSize(context));
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        int quality = getUploadBitmapQuality(context);
        // A path ending in .png in any letter case stays PNG, which ignores quality; every other
        // path is re-encoded as JPEG.
        CompressFormat fmtCompress = sourcePath.toLowerCase().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG;
        Bitmap bmp = BitmapFactory.decodeFile(sourcePath, options);
        return compressBitmapByFormat(bmp, quality, destPath, fmtCompress);
    }
    
    /**
     * Any exception, such as a null bmp from a failed decode or an unwritable destPath, is printed
     * and returned as false; true means compress succeeded.
     */
    public static boolean compressBitmapByFormat(Bitmap bmp, int quality, String destPath, CompressFormat fmtCompress) {
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            boolean result = bmp.compress(fmtCompress, quality, out);
            out.close();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace(); 
            return false;
        }
    }
    
    /**
     * 通过压缩图片质量，来达到压缩图片文件大小的目的。压缩后的图片，覆盖原图片
     */
    public static boolean compressBitmapQuality(Context context, String imgPath) {
        // No inSampleSize is set, so the image is decoded at full resolution and only the JPEG
        // quality drops; the result replaces imgPath whatever its original format.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; 
        BitmapFactory.decodeFile(imgPath, options);
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        int quality = getUploadBitmapQuality(context);
        // Decoding completes before compressBitmap opens imgPath, and opening it for writing
        // truncates the original file.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
        return compressBitmap(bmp, quality, imgPath);
    }
    
    /**
     * A screen width above 480 gives 960, exactly 480 gives 640, and anything smaller gives 480.
     */
    private static int getUploadBitmapSize(Context context) {
        int width = DeviceInfo.getScreenWidth(context);
        if (width > 480) {
            return 960;
        } else if (width == 480) {
            return 640;
        }
        return 480;
    }
    
    private static int getUploadBitmapQuality(Context context) {
        if (isWifiAvailable(context)) {
            return 65;
        }
        return 40;
    }
    
    /**
     * Scale is the long edge over reqSize, except when the width-to-height ratio is at most 0.4 or
     * at least 2.5 and the long edge is 1280 or more; then it is the short edge over 640. Example:
     * 1000x4000 with reqSize 960 gives ratio 0.25, scale 1.56, sample 2, decoded 500x2000.
     */
    private static int calculateInSampleSize(Options options, int reqSize) {
        int h = options.outHeight;
        int w = options.outWidth;
        
        float xysize = w * 1.0f / h;
        int maxBorder = Math.max(w, h);
        int minBorder = Math.min(w, h);
        
        float scale = 0.0f;
        if ((xysize <= 0.4f) || (xysize >= 2.5f)) {
            if (maxBorder >= 1280) {
                scale = minBorder / 640.0f;
            } else {
                scale = maxBorder * 1.0f / reqSize;
            }
        } else {
            scale = maxBorder * 1.0f / reqSize;
        }
        
        // Scale is bucketed: below 1.5 gives 1, below 3 gives 2, below 6.5 gives 4, below 8 gives
        // 8, and otherwise the truncated scale is used. Example: 3000x2000 at reqSize 960 gives
        // scale 3.125 and sample 4, decoded 750x500.
        int inSampleSize = 1;
        if (scale < 1.5f) {
            inSampleSize = 1;
        } else if (scale < 3.0f) {
            inSampleSize = 2;
        } else if (scale < 6.5f) {
            inSampleSize = 4;
        } else if (scale < 8.0f) {
            inSampleSize = 8;
        } else {
            inSampleSize = (int)scale;
        }
        SwitchLogger.d(LOG_TAG, "reqSize = " + reqSize + " ;" + "calculateInSampleSize: " + inSampleSize);
        return inSampleSize; 
    }
    
    /**
     * Sampling applies only when either side exceeds the request, and it takes the rounded-up
     * smaller of the two ratios. Example: 4000x3000 into 1000x1000 gives ratios 3 and 4, min 3,
     * which the even rounding below turns into 2.
     */
    private static int calculateThumbnailsInSampleSize(Options options, int requestWidth, int requestHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        int inSampleSize = 1;
     
        if (height > requestHeight || width > requestWidth) {
            float heightScale = height * 1.0f / requestHeight;
            float widthScale = width * 1.0f / requestWidth;
            inSampleSize = Math.max((int)Math.ceil(Math.min(heightScale, widthScale)), 1);
        }
        
        // 采样率取偶数
        if (inSampleSize >= 2) {
            if (inSampleSize % 2 > 0) {
                inSampleSize = inSampleSize / 2 * 2;
            }
        }
        
        SwitchLogger.d(LOG_TAG, "calculateThumbnailsInSampleSize: " + inSampleSize);
        return inSampleSize;    
    }
    
    /**
     * 功能描述 将bitmap压缩根据quality保存到destPath
     */
    private static boolean compressBitmap(Bitmap bmp, int quality, String destPath) {
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            boolean result = bmp.compress(CompressFormat.JPEG, quality, out);
            out.close();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace(); 
            return false;
        }
    }
    
    /**
     * SRC_IN keeps source pixels only where the circle was drawn, and ARGB_4444 keeps the corners
     * transparent. Source is drawn at the origin, so the kept part is its top-left min square
     * rather than its centre. On an exception or OutOfMemoryError, source is returned uncropped.
     */
    public static Bitmap createCircleImage(Bitmap source, int min) { 
        try {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            Bitmap output = Bitmap.createBitmap(min, min, Config.ARGB_4444);
            Canvas canvas = new Canvas(output);
             
            /**
             * 	设置会知道的形状
             */
            canvas.drawCircle(min >> 1, min >> 1, min >> 1, paint);
             
            /**
             * 	只保留与圆形重叠的部分
             */
            Xfermode xMode = new PorterDuffXfermode(Mode.SRC_IN);
             
            // Set after the circle is drawn, so the circle paints normally and then masks the next
            // draw.
            paint.setXfermode(xMode);//设置模式
            /**
             * 	帆布上的图片
             */
            canvas.drawBitmap(source, 0, 0, paint);
             
            return output;
        } catch (Exception e) {
            SwitchLogger.e(e);
        } catch (java.lang.OutOfMemoryError e2) {
            SwitchLogger.e(LOG_TAG, "BitmapHelper.createCircleImage.oom");
        }
        
        return source;
    }
    
    public static Bitmap createCircleImage(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int min = w > h ? h : w;
        
        return createCircleImage(source, min);
    }
    
    /**
     * Returns false for a null context or missing Wi-Fi info; isAvailable means connectivity is
     * possible, not that Wi-Fi is connected.
     */
    private static boolean isWifiAvailable(Context context) {
        if (context == null) {
            return false;
        }
        
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null) {
            return false;
        }
        
        return info.isAvailable();
    }
}
