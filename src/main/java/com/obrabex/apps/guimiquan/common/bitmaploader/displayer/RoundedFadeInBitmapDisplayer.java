/*
 * Fade-in displayer that draws the bitmap with rounded corners using the image loader's
 * RoundedDrawable. Each instance keeps its own radius and margin.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class RoundedFadeInBitmapDisplayer extends BaseFadeInBitmapDisplayer {
    /**
     * The radius and margin are passed unchanged to a new RoundedDrawable for every displayed
     * bitmap.
     */
    private final int cornerRadius;
    private final int margin;

    public RoundedFadeInBitmapDisplayer(int cornerRadius, int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory) {
        // The shorter constructor uses a margin of 0.
        this(cornerRadius, 0, durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }

    public RoundedFadeInBitmapDisplayer(int cornerRadius, int margin, int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, margin));
    }
}
