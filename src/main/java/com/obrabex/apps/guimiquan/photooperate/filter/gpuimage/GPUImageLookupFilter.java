/*
 * Maps every pixel of a bitmap through a colour lookup bitmap, which setBitmap must supply before
 * apply runs. apply reads both bitmaps into int arrays, computes each output pixel from the table
 * and builds a new ARGB_8888 bitmap; alpha is copied unchanged.
 */
package com.obrabex.apps.guimiquan.photooperate.filter.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour lookup filter: the table is a 512x512 image of 8x8 squares, one per blue level out of
 * 64, each square indexed by red (x) and green (y). Blue between two levels mixes both squares.
 */
public class GPUImageLookupFilter {

    private Bitmap lookupBitmap;

    public void setBitmap(Bitmap bitmap) {
        this.lookupBitmap = bitmap;
    }

    /** A filtered copy of source; the source itself is left as it is. */
    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The table's width serves as the row stride, and square positions are computed from that
        // width.
        int lutSize = lookupBitmap.getWidth();
        int[] lut = new int[lutSize * lookupBitmap.getHeight()];
        lookupBitmap.getPixels(lut, 0, lutSize, 0, 0, lutSize, lookupBitmap.getHeight());
        // Side of one square, e.g. 512 / 8 = 64.
        int cell = lutSize / 8;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Blue 255 maps to level 63; blue 128 gives 31.62, so squares 31 and 32 are mixed with
            // weight 0.62.
            float blue = Color.blue(c) / 255f * 63f;
            int low = (int) Math.floor(blue);
            int high = (int) Math.ceil(blue);
            float mix = blue - low;
            // Red picks the column inside a square, e.g. red 255 with cell 64 gives x 63.
            int x = Math.round(Color.red(c) / 255f * (cell - 1));
            int y = Math.round(Color.green(c) / 255f * (cell - 1));
            // Square n sits at row n / 8 and column n % 8 of the 8x8 grid; e.g. level 31 is row 3,
            // column 7, so its top-left pixel is (448, 192).
            int c1 = lut[((low / 8) * cell + y) * lutSize + (low % 8) * cell + x];
            int c2 = lut[((high / 8) * cell + y) * lutSize + (high % 8) * cell + x];
            // Linear blend of the two table colours by mix; when blue lands exactly on a level,
            // low equals high and the first colour is used unchanged.
            pixels[i] = Color.argb(Color.alpha(c),
                    Math.round(Color.red(c1) + (Color.red(c2) - Color.red(c1)) * mix),
                    Math.round(Color.green(c1) + (Color.green(c2) - Color.green(c1)) * mix),
                    Math.round(Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * mix));
        }
        // The source is only read; its pixels were copied into the array above.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
