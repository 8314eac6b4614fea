/*
 * Fade-in displayer that sets the bitmap on the view as it is, with no reshaping drawable. The
 * base class decides whether to fade it in.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInBitmapDisplayer extends BaseFadeInBitmapDisplayer {
    public FadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }

    @Override
    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        imageAware.setImageBitmap(bitmap);
    }
}
