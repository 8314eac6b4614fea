/*
 * Detects very elongated images and crops bitmaps to a target size. Aspect checks go through
 * isLongRatio, and the file-based check reads only the image bounds. Both clipBitmap variants
 * scale by the larger of the two target-to-source ratios and take the top-left region, so the
 * result fills the target. The file variant decodes only that region.
 */
package com.obrabex.apps.guimiquan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;

public class LargeBitmapUtil {

    /**
     * 是否长图，长图（长图比例且有一边长度超过1280px）
     * 
     * @param width
     * @param height
     */
    public static boolean isLongPic(int width, int height) {
        // A zero side would give a ratio of 0 and pass as long, so it is rejected first.
        if (0 == width || 0 == height) {
            return false;
        }

        // For example, 500x1300 has a ratio of 0.38 and a side over 1280, so it is long; 600x1300
        // has a ratio of 0.46 and is not.
        if (isLongRatio(width, height)) {
            // 有一边长度超过1280
            if (width > 1280 || height > 1280) {
                return true;
            }
        }

        return false;
    }

    /** 根据文件路径计算是否长图 */
    public static boolean isLongPic(String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);
        return isLongPic(opt.outWidth, opt.outHeight);
    }

    /**
     * 截取指定高宽的bitmap图
     * 
     * @param bitmap
     * @param width
     * @param height 截图的宽度、高度 e.g.1200*1200
     */
    public static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleWidth = width * 1.f / w;
        float scaleHeight = height * 1.f / h;

        // The larger ratio makes the scaled source cover the target, so the crop of width/scale by
        // height/scale fits inside the source. For example, a 2000x1000 bitmap cropped for
        // 1200x1200 gives scale 1.2, a 1000x1000 top-left crop, and a 1200x1200 result.
        float scale = Math.max(scaleWidth, scaleHeight);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, (int) (width / scale),
                (int) (height / scale), matrix, false);
    }

    /**
     * 截取指定高宽的bitmap图
     * 
     * @param filePath
     * @param width
     * @param height 截图的宽度、高度 e.g.1200*1200
     */
    public static Bitmap clipBitmap(String filePath, int width, int height) {

        if (TextUtils.isEmpty(filePath) || width <= 0 || height <= 0) {
            return null;
        }
        // BitmapRegionDecoder 在 API 10 以下不可用，直接不支持截图
        if (Build.VERSION.SDK_INT < 10) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inDither = false;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // 若指定InJustDecodeBounds，decodeFile并不分配空间,但可计算出原始图片的长度和宽度
        BitmapFactory.decodeFile(filePath, opt);
        // 原始图片的宽和高
        int w = opt.outWidth;
        int h = opt.outHeight;

        opt.inJustDecodeBounds = false;

        // w and h come from the bounds-only pass above, so the scale is known before any pixels
        // are decoded.
        float scaleWidth = width * 1.f / w;
        float scaleHeight = height * 1.f / h;
        float scale = Math.max(scaleWidth, scaleHeight);

        try {
            BitmapRegionDecoder bd = BitmapRegionDecoder.newInstance(filePath,
                    true);
            // Decoding only the needed region keeps memory proportional to the crop, not to the
            // whole image.
            Bitmap decodeImage = bd.decodeRegion(new Rect(0, 0,
                    (int) (width / scale), (int) (height / scale)), opt);

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(decodeImage, 0, 0,
                    decodeImage.getWidth(), decodeImage.getHeight(), matrix,
                    false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /** 是否长图比例 */
    public static boolean isLongRatio(int width, int height) {
        return (width * 1.0) / height <= (2.0 / 5)
                || (height * 1.0) / width <= (2.0 / 5);
    }

}
