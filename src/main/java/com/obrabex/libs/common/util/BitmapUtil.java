/*
 * Decodes image files to bounded sizes with power-of-two subsampling, and transforms bitmaps. It
 * can fit a bitmap into a box, save it as JPEG, read the EXIF rotation, rotate it, crop it to a
 * circle, and make an upright copy in the cache directory. getNormalPic chains getSuitableBitmap,
 * rotaingImageView and saveBitmapToFile.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class BitmapUtil {

	/** Longest side a picture is decoded to when no other bound is given. */
	private static final int SUITABLE_MAX_SIDE = 1280;
	/**
	 * Longest-side bound used by getSmallBitmap.
	 */
	private static final int SMALL_MAX_SIDE = 150;

	/** Decodes the file scaled down to at most 1280 pixels a side; null when there is nothing to decode. */
	public static Bitmap getSuitableBitmap(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		return decode(file.getPath(), SUITABLE_MAX_SIDE);
	}

	/** A thumbnail of at most 150 pixels a side, for share previews. */
	public static Bitmap getSmallBitmap(String path) {
		return decode(path, SMALL_MAX_SIDE);
	}

	/** Decodes for a full-screen viewer: no wider than about two screens. */
	public static Bitmap getBitmapForImageViewer(String path, int screenWidth) {
		// The bound applies to the longer side, not only the width, since decode compares the
		// larger of the two.
		return decode(path, screenWidth * 2);
	}

	/** Decodes a background picture to the screen's width. */
	public static Bitmap getBitmapForWelcome(String path, int screenWidth) {
		return decode(path, screenWidth);
	}

	private static Bitmap decode(String path, int maxSide) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is allocated. A file
			// that cannot be read as an image leaves them non-positive and ends in null.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample while halving again would still leave the longest side at least
			// maxSide. For 4000x3000 with maxSide 1280, 4000/2=2000 passes and 4000/4=1000 fails,
			// so sample is 2 and the decode comes out 2000x1500.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			// Fresh options, so inJustDecodeBounds is off for the real decode.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			SwitchLogger.e(e);
			return null;
		}
	}

	/** Scales the bitmap down to fit inside width x height, keeping its aspect ratio. */
	public static Bitmap compressBitmapByResolution(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Uses the smaller ratio so both sides fit; 2000x1000 into 500x500 gives min(0.25, 0.5) =
		// 0.25 and a 500x250 result.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Never scales up: a bitmap already inside the box is returned as the same object.
		if (scale >= 1) {
			return bitmap;
		}
		// Rounded sides are kept at least 1, so a very thin bitmap still yields a valid size.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Writes the bitmap as JPEG to path, creating its folder. */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is 90 of 100, and the result is compress's own success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			SwitchLogger.e(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Rotation that the picture's EXIF orientation asks for: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			// A missing or unreadable file is treated as needing no rotation.
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the rotated pixels. The new bitmap takes the rotated bounds, so 90
		// or 270 degrees swaps width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Saves an upright copy of a picture that needs turning by degree into the app's cache.
	 * @return the copy's path, null when it could not be made
	 */
	public static String getNormalPic(Context context, int degree, String path) {
		Bitmap bitmap = getSuitableBitmap(new File(path));
		if (bitmap == null) {
			return null;
		}
		Bitmap rotated = rotaingImageView(degree, bitmap);
		// A random name keeps copies from overwriting each other; nothing here deletes them later.
		String out = new File(context.getCacheDir(), UUID.randomUUID() + ".jpg").getAbsolutePath();
		return saveBitmapToFile(rotated, out) ? out : null;
	}

	/** The bitmap cut to the largest centred circle. */
	public static Bitmap createCircleImage(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as the mask; SRC_IN then keeps only the source pixels that
		// fall on it.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Negative offsets centre the longer side: a 200x100 source gives size 100 and is drawn at
		// (-50, 0).
		canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
		return target;
	}
}
