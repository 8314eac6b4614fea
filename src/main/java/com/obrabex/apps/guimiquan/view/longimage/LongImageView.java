/*
 * setImage opens a BitmapRegionDecoder and reads the image size. onDraw finds the blocks inside
 * the canvas clip, slides the window to the first of them, decodes the slots it reports as empty,
 * and draws the visible blocks. release recycles the window's bitmaps and the decoder, and it runs
 * before each new image and on detach. After release, path is null, so the next draw calls the
 * listener instead of drawing.
 */
package com.obrabex.apps.guimiquan.view.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;

/**
 * Shows an image file too tall to decode at once, at the view's width: the image is cut into
 * blocks as high as the view is wide, and only the blocks around the part on screen are decoded
 * (SlideWindows keeps three of them, and the block that leaves the window lends its bitmap to the
 * next decode). Leaving the window frees the image; the next draw without an image asks the
 * IOnPathNullListener for its path again.
 */
public class LongImageView extends View {

    private static final String TAG = "LongImageView";

    public interface IOnPathNullListener {
        void onPathNull();
    }

    /** One decoded block and its place in the image. */
    private static class Block {
        final int position;
        final Bitmap bitmap;

        Block(int position, Bitmap bitmap) {
            this.position = position;
            this.bitmap = bitmap;
        }
    }

    private String path;
    private BitmapRegionDecoder decoder;
    private int imageWidth;
    private int imageHeight;
    private SlideWindows<Block> windows = new SlideWindows<Block>();
    private ReusableBitmapDecoder bitmapDecoder = new ReusableBitmapDecoder();
    private IOnPathNullListener onPathNullListener;
    private Rect clip = new Rect();
    private Rect src = new Rect();
    private Rect dst = new Rect();

    public LongImageView(Context context) {
        super(context);
    }

    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPathNullListner(IOnPathNullListener listener) {
        this.onPathNullListener = listener;
    }

    public void setImage(String path) {
        // Releasing first frees the previous image's bitmaps before the new decoder opens.
        release();
        this.path = path;
        if (path != null) {
            try {
                decoder = BitmapRegionDecoder.newInstance(path, false);
                imageWidth = decoder.getWidth();
                imageHeight = decoder.getHeight();
            } catch (IOException e) {
                SwitchLogger.e(TAG, "cannot open " + path);
                // When opening fails, path stays set but the decoder is null, so draws return
                // without calling the listener.
                decoder = null;
            }
        }
        invalidate();
    }

    private void release() {
        for (Block block : windows.getCurrentList()) {
            // The bitmaps are recycled before the window is cleared, so none of them can be drawn
            // afterwards.
            block.bitmap.recycle();
        }
        windows.clear();
        if (decoder != null) {
            decoder.recycle();
            decoder = null;
        }
        path = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path == null) {
            if (onPathNullListener != null) {
                onPathNullListener.onPathNull();
            }
            return;
        }
        // Nothing is drawn until both the view width and the image width are positive, since the
        // scale needs both.
        if (decoder == null || imageWidth <= 0 || getWidth() <= 0) {
            return;
        }
        // a block is one view width high on screen, imageWidth high in the image
        final int blockViewHeight = getWidth();
        final float scale = getWidth() / (float) imageWidth;
        // Each block covers imageWidth rows of the image and one view width on screen. A 1000x3500
        // image on a 500 px wide view gives scale 0.5, 4 blocks, and 500 px per block on screen.
        final int blocks = (int) Math.ceil(imageHeight / (float) imageWidth);
        canvas.getClipBounds(clip);
        // The first and last visible blocks come from the clip: a clip from y 600 to 1400 with 500
        // px blocks gives blocks 1 and 2.
        int first = Math.max(0, clip.top / blockViewHeight);
        int last = Math.min(blocks - 1, clip.bottom / blockViewHeight);

        Block evicted = windows.slide(first);
        if (evicted != null) {
            // A block that slid out of the window is not recycled here. Its bitmap is handed to
            // the decoder for reuse.
            bitmapDecoder.setReuseBitmap(evicted.bitmap);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size is the inverse of the scale, rounded and at least 1. Scale 0.5 gives 2
        // and scale 2 gives 1, so each bitmap stays near its on-screen size.
        options.inSampleSize = Math.max(1, Math.round(1 / scale));
        windows.detectEmptyPosition(first, new SlideWindows.OnNeedFillEmptyPositionCallback() {
            @Override
            public void onNeedFill(int position) {
                // Slots past the last block stay empty, and the last block's region is cut off at
                // the image height.
                if (position >= blocks) {
                    return;
                }
                Rect region = new Rect(0, position * imageWidth, imageWidth,
                        Math.min(imageHeight, (position + 1) * imageWidth));
                Bitmap bitmap = bitmapDecoder.decode(decoder, region, options);
                // A failed decode leaves the slot empty, and nothing is drawn for it.
                if (bitmap != null) {
                    windows.put(position, new Block(position, bitmap));
                }
            }
        });

        for (Block block : windows.getCurrentList()) {
            // The window may hold blocks outside the clip, and only blocks from first to last are
            // drawn.
            if (block.position < first || block.position > last) {
                continue;
            }
            int top = block.position * blockViewHeight;
            // The drawn height comes from the region's height in the image, not from the bitmap,
            // so subsampling does not change it. A last block of 500 rows at scale 0.5 is drawn
            // 250 px high.
            int regionHeight = Math.min(imageHeight, (block.position + 1) * imageWidth) - block.position * imageWidth;
            src.set(0, 0, block.bitmap.getWidth(), block.bitmap.getHeight());
            dst.set(0, top, getWidth(), top + Math.round(regionHeight * scale));
            canvas.drawBitmap(block.bitmap, src, dst, null);
        }
    }
}
