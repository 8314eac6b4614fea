/*
 * Starts the camera or a gallery picker with startActivityForResult and finishes in
 * onActivityResult, which the host activity must forward. Only the latest request is tracked:
 * _cameraFile and _cutSquare hold its choices until its result arrives. The camera writes into a
 * cache file shared through a FileProvider, while a gallery pick is copied into a new cache file.
 * Either file is optionally cropped in place and then reported to the listener.
 */
package com.obrabex.libs.imageLoader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.InputStream;

/**
 * Gets a picture from the camera or the gallery for an activity, which passes its
 * onActivityResult on here; the picture, cut to a centred square when asked, is saved to a file
 * handed to the listener.
 */
public class ImageLoader {

	private static final String LOG_TAG = "ImageLoader";
	private static final int REQUEST_CAMERA = 9901;
	private static final int REQUEST_GALLERY = 9902;

	public interface ImageLoadListener {
		void onSuccess(File imageFile);

		void onFailed(String errorDesc);
	}

	private Activity _activity;
	private ImageLoadListener _listener;
	private File _cameraFile;
	private boolean _cutSquare;

	public ImageLoader(Activity activity) {
		_activity = activity;
	}

	public void setListener(ImageLoadListener listener) {
		_listener = listener;
	}

	public void takePhotoFromCamera() {
		takeAndCutPhotoFromCamera(false);
	}

	/** @param cutSquare cut the photo to a centred square */
	public void takeAndCutPhotoFromCamera(boolean cutSquare) {
		// Read in onActivityResult, so a second request before the first returns overrides it.
		_cutSquare = cutSquare;
		_cameraFile = newFile();
		try {
			// The authority must match a FileProvider declared under the package name with this
			// suffix, or this throws and the request fails with "no camera".
			Uri uri = FileProvider.getUriForFile(_activity, _activity.getPackageName() + ".libs.fileprovider", _cameraFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			_activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			SwitchLogger.e(e);
			failed("no camera");
		}
	}

	/** @param cutSquare cut the picture to a centred square */
	public void chooseAndCutPhotoFromLocal(boolean cutSquare) {
		_cutSquare = cutSquare;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			_activity.startActivityForResult(intent, REQUEST_GALLERY);
		} catch (Exception e) {
			SwitchLogger.e(e);
			failed("no gallery");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests are left to the activity.
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
			return;
		}
		// Any result other than RESULT_OK, including backing out, is reported as cancelled.
		if (resultCode != Activity.RESULT_OK) {
			failed("cancelled");
			return;
		}
		File file;
		if (requestCode == REQUEST_CAMERA) {
			// The photo is expected in the file created before the camera started; the isFile
			// check below fails if nothing was written there.
			file = _cameraFile;
		} else {
			file = copyPicked(data == null ? null : data.getData());
		}
		if (file == null || !file.isFile()) {
			failed("no picture");
			return;
		}
		if (_cutSquare) {
			Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
			if (bitmap == null) {
				failed("unreadable picture");
				return;
			}
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Crops the middle square: 4000x3000 gives size 3000 and offsets 500 and 0.
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
					size, size);
			// Overwrites the source file with the square.
			if (!BitmapUtil.saveBitmapToFile(square, file.getAbsolutePath())) {
				failed("save failed");
				return;
			}
		}
		if (_listener != null) {
			_listener.onSuccess(file);
		}
	}

	private File copyPicked(Uri uri) {
		if (uri == null) {
			return null;
		}
		// Any exception while copying yields null, which onActivityResult reports as no picture.
		File file = newFile();
		try {
			InputStream in = _activity.getContentResolver().openInputStream(uri);
			try {
				java.io.FileOutputStream out = new java.io.FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					// Nested finally blocks close both streams even when the copy fails.
					out.close();
				}
			} finally {
				in.close();
			}
			return file;
		} catch (Exception e) {
			SwitchLogger.e(e);
			return null;
		}
	}

	private File newFile() {
		// Uses internal cache when there is no external cache dir.
		File dir = new File(_activity.getExternalCacheDir() != null ? _activity.getExternalCacheDir() : _activity.getCacheDir(),
				"image_loader");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	private void failed(String desc) {
		SwitchLogger.d(LOG_TAG, "load image failed: " + desc);
		if (_listener != null) {
			_listener.onFailed(desc);
		}
	}
}
