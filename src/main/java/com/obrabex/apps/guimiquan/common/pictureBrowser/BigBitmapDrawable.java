/*
 * Draws bitmaps larger than the GL maximum texture size by cutting them into a grid of tiles when
 * constructed, then drawing each tile scaled into the drawable's bounds. Bitmaps within the limit
 * keep the empty tile list and fall back to plain BitmapDrawable drawing.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES10;

import java.util.ArrayList;

public class BigBitmapDrawable extends BitmapDrawable {

	
	private ArrayList<ArrayList<Bitmap>> bitmapMatrix;
	private Bitmap  bitmap;

	/**
	 * Returns the GL_MAX_TEXTURE_SIZE query result but never less than 2048, so tiles are at least
	 * 2048 pixels per side wherever the bitmap is that large.
	 */
	private int getMAXBounds() {
		int []retval = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, retval, 0);
		return Math.max(retval[0], 2048);
	}
	
	public BigBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
		this.bitmap = bitmap;
		bitmapMatrix = new ArrayList<ArrayList<Bitmap>>();
		// Split bitmaps larger than the maximum texture size into tiles
		if (bitmap.getHeight() > getMAXBounds() || bitmap.getWidth() > getMAXBounds()) {
			// Rows are cut top to bottom and each row left to right; the last tile in a row or
			// column takes the remainder, e.g. a width of 5000 with a limit of 2048 gives tile
			// widths 2048, 2048 and 904.
			int curHeight = 0;
			int forHeight;
			do {
				int curWidth = 0;
				ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
				forHeight = Math.min(getMAXBounds(), bitmap.getHeight() - curHeight);
				int forWidth;
				do {
					forWidth = Math.min(getMAXBounds(), bitmap.getWidth() - curWidth);
					bitmapArray.add(Bitmap.createBitmap(this.bitmap, curWidth, curHeight, forWidth, forHeight));
					curWidth += forWidth;
				} while (bitmap.getWidth() - curWidth > 0);
				curHeight += forHeight;
				bitmapMatrix.add(bitmapArray);
			} while (bitmap.getHeight() - curHeight > 0);
		}
	}
	
	public void draw(Canvas canvas) {
		if (bitmapMatrix.size() == 0) {
			super.draw(canvas);
			return;
		}
		// One scale, the larger of the width and height ratios, is applied to every tile, so the
		// picture covers the bounds and may overflow one side. Each row's height comes from its
		// first tile, and tiles sit edge to edge after per-tile int truncation.
		Rect rect = getBounds();
		int curHeiget = rect.top;
		float scale = Math.max((float) rect.width() / (float) bitmap.getWidth(),
				(float) rect.height() / (float) bitmap.getHeight()); 
		for (int i = 0; i < bitmapMatrix.size(); i++) {
			int curWidth = rect.left;
			int forHeight = curHeiget;
			ArrayList<Bitmap> bitmapArray = bitmapMatrix.get(i);
			for (int j = 0; j < bitmapArray.size(); j++) {
				Bitmap cur = bitmapArray.get(j);
				int forWidth = curWidth + (int) (scale * cur.getWidth());
				if (j == 0) forHeight = curHeiget + (int) (scale * cur.getHeight());
				canvas.drawBitmap(cur, null, new Rect(curWidth, curHeiget, forWidth, forHeight), null);
				curWidth = forWidth;
			}
			curHeiget = forHeight;
		}
	}

}
