/*
 * Shows a loaded image in its view and then, depending on where the image came from, fades the
 * whole view in. display first hands the bitmap to the abstract setImageBitmap, so each subclass
 * chooses the drawable that is set. It then asks FadeInBitmapUtil to run an alpha animation
 * lasting durationMillis.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.obrabex.apps.guimiquan.common.bitmaploader.util.FadeInBitmapUtil;

/**
 * Image渐显下载效果的基类
 *
 */

public abstract class BaseFadeInBitmapDisplayer implements BitmapDisplayer {
    /**
     * Length of the fade in milliseconds, passed unchanged to FadeInBitmapUtil.animate.
     */
    private final int durationMillis;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisk;
    private final boolean animateFromMemory;

    public BaseFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory) {
        this.durationMillis = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisk = animateFromDisk;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        setImageBitmap(imageAware, bitmap);
        // Each flag enables the fade for one source only. For example, with only
        // animateFromNetwork true, a disk-cache hit is shown at once with no animation.
        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) || (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE) || (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            FadeInBitmapUtil.animate(imageAware.getWrappedView(), durationMillis);
        }
    }

    /**
     * Runs before the fade, so the animation acts on the new image.
     */
    protected abstract void setImageBitmap(ImageAware imageAware, Bitmap bitmap);
}
