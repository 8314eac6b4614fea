/*
 * Wraps a bitmap-backed GL texture that bind creates and uploads lazily; GLES20Canvas calls bind
 * while drawing. Subclasses supply the bitmap through onGetBitmap and get it back through
 * onFreeBitmap as soon as the upload is done. The bitmap is therefore held only between a size
 * query or an upload and that release. After recycle deletes the GL texture, the next bind asks
 * for the bitmap again.
 */
package com.obrabex.apps.guimiquan.common.opengl.glcanvas;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A texture whose content comes from a bitmap, uploaded to GL the first time it is drawn; the
 * bitmap is handed back through onFreeBitmap once uploaded.
 */
public abstract class UploadedTexture implements Texture {

    /** Kept from the constructor; the quad is drawn edge to edge either way. */
    private final boolean mHasBorder;
    /**
     * True by default, so the canvas disables blending for it at near-full alpha; a subclass whose
     * bitmap has transparent pixels needs setOpaque(false).
     */
    private boolean mOpaque = true;
    private Bitmap mBitmap;
    /**
     * 0 means no GL texture exists yet.
     */
    private int mId = 0;
    /**
     * -1 until the first bitmap is fetched; the size stays known after the bitmap is freed.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    protected UploadedTexture(boolean hasBorder) {
        mHasBorder = hasBorder;
    }

    protected abstract Bitmap onGetBitmap();

    protected abstract void onFreeBitmap(Bitmap bitmap);

    private Bitmap getBitmap() {
        if (mBitmap == null) {
            // The size is recorded here, which is why getWidth and getHeight keep working after
            // freeBitmap.
            mBitmap = onGetBitmap();
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }
        return mBitmap;
    }

    private void freeBitmap() {
        if (mBitmap != null) {
            onFreeBitmap(mBitmap);
            mBitmap = null;
        }
    }

    public int getWidth() {
        // Asking for the size before any upload fetches the bitmap and keeps it until bind uploads
        // it.
        if (mWidth == -1) {
            getBitmap();
        }
        return mWidth;
    }

    public int getHeight() {
        if (mHeight == -1) {
            getBitmap();
        }
        return mHeight;
    }

    public void setOpaque(boolean opaque) {
        mOpaque = opaque;
    }

    @Override
    public boolean isOpaque() {
        return mOpaque;
    }

    /** The GL texture name, uploading the bitmap first if needed; call on the GL thread. */
    int bind() {
        // The first bind creates the name, sets linear filtering and edge clamping, uploads level
        // 0 and hands the bitmap back; later binds only rebind.
        if (mId == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            mId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, getBitmap(), 0);
            freeBitmap();
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId);
        }
        return mId;
    }

    /** Frees the GL texture and the bitmap; the texture is uploaded again if drawn later. */
    public void recycle() {
        if (mId != 0) {
            GLES20.glDeleteTextures(1, new int[] {mId}, 0);
            // Resetting to 0 makes the next bind create and upload the texture again.
            mId = 0;
        }
        freeBitmap();
    }
}
