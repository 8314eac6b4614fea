/*
 * Holds a source bitmap and an optional GPUImageLookupFilter, and returns the filtered result on
 * request. setImage, and setFilter when filtering is wanted, must come before
 * getBitmapWithFilterApplied.
 */
package com.obrabex.apps.guimiquan.photooperate.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies a filter to an image and hands back the filtered bitmap. The filtering is done on the
 * CPU, off-screen, so it may be called from any thread.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    /**
     * context is neither used nor kept.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /** The image with the filter applied, or the image itself when no filter is set. */
    public Bitmap getBitmapWithFilterApplied() {
        if (filter == null) {
            return image;
        }
        // Each call filters again and returns a new bitmap; image must be set, since apply reads
        // its size.
        return filter.apply(image);
    }
}
