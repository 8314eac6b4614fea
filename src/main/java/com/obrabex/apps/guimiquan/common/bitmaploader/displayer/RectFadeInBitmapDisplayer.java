/*
 * Shows a loaded bitmap and, for the sources whose flags are set, cross-fades into it from a flat
 * light colour rather than fading the whole view. It keeps its own copy of the base class's fields
 * and source check. It calls the three-argument FadeInBitmapUtil.animate, which replaces the
 * bitmap set first with a TransitionDrawable.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.obrabex.apps.guimiquan.common.bitmaploader.util.FadeInBitmapUtil;

public class RectFadeInBitmapDisplayer implements BitmapDisplayer {
    private final int durationMillis;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisk;
    private final boolean animateFromMemory;

    public RectFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory) {
        this.durationMillis = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisk = animateFromDisk;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The bitmap is set first so the view shows it even when no fade runs. When a fade does
        // run, FadeInBitmapUtil swaps in its own drawable.
        setImageBitmap(imageAware, bitmap);
        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) || (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE) || (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            FadeInBitmapUtil.animate(imageAware.getWrappedView(), durationMillis, bitmap);
        }
    }

    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        imageAware.setImageBitmap(bitmap);
    }
}
