/*
 * Checks GPUImageLookupFilter on bitmaps under Robolectric. A table built in code, which maps
 * every colour to its inverse, gives exact expected pixels. Then every catalogue filter that has a
 * lookup table is applied to a gradient and must change it without flattening it. GPUImage is
 * given the source and the filter, and getBitmapWithFilterApplied returns a new bitmap.
 */
package com.obrabex.apps.guimiquan.photooperate.filter.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obrabex.apps.guimiquan.photooperate.filter.PhotoFilterListEntity;
import com.obrabex.apps.guimiquan.photooperate.filter.PhotoFilterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GPUImageLookupFilterTest {

    /** A 512x512 table that maps every colour to its inverse. */
    private static Bitmap invertingTable() {
        int[] pixels = new int[512 * 512];
        for (int blue = 0; blue < 64; blue++) {
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    int r = Math.round(x * 255f / 63), g = Math.round(y * 255f / 63), b = Math.round(blue * 255f / 63);
                    pixels[((blue / 8) * 64 + y) * 512 + (blue % 8) * 64 + x] = Color.rgb(255 - r, 255 - g, 255 - b);
                }
            }
        }
        return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void lookupTableIsAppliedPerPixelAndSourceKept() {
        // A 2×1 source: pure red, then cyan.
        Bitmap source = Bitmap.createBitmap(new int[] {Color.rgb(255, 0, 0), Color.rgb(0, 255, 255)}, 2, 1, Bitmap.Config.ARGB_8888);
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(invertingTable());
        GPUImage gpuImage = new GPUImage(RuntimeEnvironment.getApplication());
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);

        Bitmap result = gpuImage.getBitmapWithFilterApplied();

        // Red maps through the inverting table to cyan and cyan to red; the table's corner cells
        // are exact, so the pixels match exactly.
        assertEquals(Color.rgb(0, 255, 255), result.getPixel(0, 0));
        assertEquals(Color.rgb(255, 0, 0), result.getPixel(1, 0));
        // The source bitmap itself is left unchanged.
        assertEquals(Color.rgb(255, 0, 0), source.getPixel(0, 0));
    }

    /** Each filter of the catalogue, with its table from res/, tones a blue-to-yellow picture and keeps its detail. */
    @Test
    public void everyFilterTonesAPictureAndKeepsItsDetail() {
        int[] gradient = new int[64];
        for (int i = 0; i < 64; i++) {
            // From (0, 0, 255) at i = 0 to (252, 252, 3) at i = 63, in steps of 4, so all 64
            // pixels differ.
            gradient[i] = Color.rgb(i * 4, i * 4, 255 - i * 4);
        }
        Bitmap source = Bitmap.createBitmap(gradient, 64, 1, Bitmap.Config.ARGB_8888);
        for (PhotoFilterListEntity entity : PhotoFilterModel.getFilterList()) {
            // Catalogue entries without a table (lutRes ≤ 0) are skipped.
            if (entity.lutRes <= 0) {
                continue;
            }
            String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(entity.lutRes);
            GPUImageLookupFilter filter = new GPUImageLookupFilter();
            // The resource entry name is used to read the table PNG directly; the path is
            // relative, so it resolves against the working directory the tests run in.
            filter.setBitmap(BitmapFactory.decodeFile("src/main/res/drawable/" + name + ".png"));
            GPUImage gpuImage = new GPUImage(RuntimeEnvironment.getApplication());
            gpuImage.setImage(source);
            gpuImage.setFilter(filter);

            Bitmap result = gpuImage.getBitmapWithFilterApplied();

            int[] pixels = new int[64];
            result.getPixels(pixels, 0, 64, 0, 0, 64, 1);
            Set<Integer> colours = new HashSet<>();
            for (int pixel : pixels) {
                colours.add(pixel);
            }
            // More than one distinct colour means the gradient was not flattened to a single tone.
            assertTrue(entity.name + " keeps the picture's detail", colours.size() > 1);
            // An output equal to the input would mean the table had no effect.
            assertFalse(entity.name + " changes the picture", Arrays.equals(gradient, pixels));
        }
    }
}
