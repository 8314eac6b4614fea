/*
 * Decodes regions of a large image through BitmapRegionDecoder, trying to reuse one earlier bitmap
 * as the target buffer. The caller stores a candidate with setReuseBitmap. Each decode call then
 * checks it with canUseForInBitmap and, if it fits, sets it as options.inBitmap before decoding.
 * On KitKat and later the check compares byte sizes using getBytesPerPixel; on earlier versions it
 * needs exact dimensions.
 */
package com.obrabex.apps.guimiquan.view.longimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;

import com.obrabex.libs.common.util.SwitchLogger;

import java.lang.ref.SoftReference;

/**
 * 复用bitmap来解码大的图片
 * 目前{@link BitmapFactory.Options#outWidth}必须和{@link BitmapFactory.Options#inBitmap}的宽度必须一样，所以此方法最好配合
 * {@link SlideWindows}来保证在Options配置一样的情况下达到优化的效果
 *
 * <p/>
 */
public class ReusableBitmapDecoder {

    private static final String TAG = "ReusableBitmapDecoder";

    /**
     * Held softly so the garbage collector may reclaim the candidate under memory pressure; decode
     * then treats it as absent.
     */
    private SoftReference<Bitmap> reuseBitmap;

    public void setReuseBitmap(Bitmap bitmap) {
        this.reuseBitmap = new SoftReference<>(bitmap);
    }

    public Bitmap decode(BitmapRegionDecoder decoder, Rect rect, BitmapFactory.Options options) {

        // inBitmap reuse needs a mutable target. Clamping inSampleSize to at least 1 also keeps
        // the divisions in canUseForInBitmap from dividing by zero.
        options.inMutable = true;
        options.inSampleSize = options.inSampleSize >= 1 ? options.inSampleSize : 1;

        if (reuseBitmap != null && reuseBitmap.get() != null
                && android.os.Build.VERSION.SDK_INT >= 11
                && canUseForInBitmap(reuseBitmap.get(), options, rect.width(), rect.height())) {
            options.inBitmap = reuseBitmap.get();
            SwitchLogger.d(TAG, "decode: can reuse bitmap");
        }

        return decoder.decodeRegion(rect, options);
    }

    /**
     * 如果{@link BitmapFactory.Options#inSampleSize} > 1,那么实际使用的空间为解码区域的宽高除以 {@link BitmapFactory.Options#inSampleSize}之后的值
     * 走这里说明使用的是RegionDecoder，所以options.inSampleSize或者oldBitmap的config有可能不一样
     */
    public static boolean canUseForInBitmap(Bitmap oldBitmap, BitmapFactory.Options options, int decodeW, int decodeH) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Integer division follows the sampled output size. For example, a 1080x1920 region at
            // inSampleSize 2 with an ARGB_8888 old bitmap needs 540*960*4 = 2,073,600 bytes.
            int bytesNeed = (decodeW / options.inSampleSize)
                    * (decodeH / options.inSampleSize)
                    * getBytesPerPixel(oldBitmap.getConfig());

            return bytesNeed <= oldBitmap.getAllocationByteCount();

        } else {
            // Before KitKat the old bitmap must match the region exactly, and no sampling may
            // apply.
            return oldBitmap.getWidth() == decodeW
                    && oldBitmap.getHeight() == decodeH
                    && options.inSampleSize == 1;
        }
    }

    static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Any other config, or null, counts as one byte per pixel.
        return 1;
    }
}
