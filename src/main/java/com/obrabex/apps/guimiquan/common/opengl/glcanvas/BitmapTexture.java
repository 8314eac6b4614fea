package com.obrabex.apps.guimiquan.common.opengl.glcanvas;

import android.graphics.Bitmap;

import junit.framework.Assert;

/**
 * A texture whose content is specified by a Bitmap.
 */
public class BitmapTexture extends UploadedTexture {

    protected Bitmap mContentBitmap;

    /**
     * Constructs a texture from the specified Bitmap.
     */
    public BitmapTexture(Bitmap bitmap) {
        this(bitmap, false);
    }

    public BitmapTexture(Bitmap bitmap, boolean hasBorder) {
        super(hasBorder);
        // Rejects a null or already recycled bitmap at construction rather than at upload time.
        Assert.assertTrue(bitmap != null && !bitmap.isRecycled());
        mContentBitmap = bitmap;
    }

    @Override
    protected Bitmap onGetBitmap() {
        return mContentBitmap;
    }

    /**
     * The bitmap is shared with the caller and is not recycled here when the texture releases it.
     */
    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        // Do nothing.
    }
}
