/*
 * Fade-in displayer that wraps each bitmap in a new CircleDrawable before setting it on the view.
 * Whether the image fades in is left to the base class.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleFadeInBitmapDisplayer extends BaseFadeInBitmapDisplayer {
    public CircleFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }

    @Override
    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        imageAware.setImageDrawable(new CircleDrawable(bitmap));
    }
}
