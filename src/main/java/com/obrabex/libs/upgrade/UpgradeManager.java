/*
 * check asks UpgradeParam for the upgrade type and either reports the latest version or shows the
 * subclass's detail dialog. The subclass acts on the user's answer through the protected choice
 * methods. chooseToUpgrade downloads the package on a background thread into a cache file, posting
 * progress to the main thread. finish then runs on the main thread, opens the package through a
 * FileProvider uri and reports onComplete. A null _callback is allowed throughout.
 */
package com.obrabex.libs.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Offers an upgrade when the installed version is below the highest one: shows the detail dialog
 * (made by the subclass); choosing to upgrade downloads the package with progress and hands it to
 * the system installer.
 */
public abstract class UpgradeManager {

	private static final String LOG_TAG = "UpgradeManager";

	private Context _context;
	private UpgradeParam _param;
	private UpgradeCallback _callback;
	private Handler _handler = new Handler(Looper.getMainLooper());

	public UpgradeManager(Context context, UpgradeParam param, UpgradeCallback callback) {
		_context = context;
		_param = param;
		_callback = callback;
	}

	protected Context getContext() {
		return _context;
	}

	protected UpgradeParam getParam() {
		return _param;
	}

	protected abstract Dialog createDetailDialog();

	public void check() {
		// Type -1 means the installed version is at or above the highest. Types 0 and 1 both show
		// the dialog.
		if (_param.getUpgradeType() < 0) {
			SwitchLogger.d(LOG_TAG, "latest version " + _param.getCurrentVersionName());
			if (_callback != null) {
				_callback.onLatestVersion();
			}
			return;
		}
		createDetailDialog().show();
	}

	/**
	 * Only logs; onSkipUpgrade is not called here.
	 */
	protected void choosetToSkip() {
		SwitchLogger.d(LOG_TAG, "skip upgrade to " + _param.getHighestVersionName());
	}

	protected void chooseToUpgrade() {
		if (_callback != null) {
			_callback.onDownloadStarted();
		}
		// The download runs off the calling thread. finish is posted back to the main looper
		// because it starts an activity and calls the callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download();
				_handler.post(new Runnable() {
					@Override
					public void run() {
						finish(apk);
					}
				});
			}
		}).start();
	}

	private File download() {
		// Falls back to the internal cache when there is no external cache dir. The fixed file
		// name means each download overwrites the last one.
		File apk = new File(_context.getExternalCacheDir() != null ? _context.getExternalCacheDir() : _context.getCacheDir(),
				"upgrade.apk");
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(_param.getApkUrl()).build()).execute();
			try {
				// Any status other than 200 returns null, which finish reports as onComplete(1).
				if (response.code() != 200) {
					SwitchLogger.e(LOG_TAG, "download fail, status code = " + response.code());
					return null;
				}
				// contentLength is -1 when the response gives no length, and then no progress is
				// posted.
				final long total = response.body().contentLength();
				InputStream in = response.body().byteStream();
				FileOutputStream out = new FileOutputStream(apk);
				try {
					byte[] buf = new byte[8192];
					int n;
					long done = 0;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						// Each chunk posts a progress event carrying a final copy of the running
						// total, for example 8192, 16384, and so on, out of total.
						done += n;
						final long downloaded = done;
						if (_callback != null && total > 0) {
							_handler.post(new Runnable() {
								@Override
								public void run() {
									_callback.onDownloadProgress(downloaded, total);
								}
							});
						}
					}
				} finally {
					out.close();
				}
				return apk;
			} finally {
				// Closing the response in finally releases it even on the early return.
				response.close();
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
			// Any failure returns null, and a partly written file is left in place.
			return null;
		}
	}

	private void finish(File apk) {
		boolean installing = false;
		if (apk != null) {
			try {
				// The authority is the app package plus ".libs.fileprovider". getUriForFile throws
				// unless a FileProvider with that authority is declared, and the throw is caught
				// below as onComplete(1).
				Uri uri = FileProvider.getUriForFile(_context, _context.getPackageName() + ".libs.fileprovider", apk);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK allows starting from a context that isn't an activity, and the read
				// grant lets the installer open the content uri.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				_context.startActivity(intent);
				installing = true;
			} catch (Exception e) {
				SwitchLogger.e(e);
			}
		}
		if (_callback != null) {
			_callback.onComplete(installing ? 0 : 1);
			// Only a must-upgrade (type 0) whose package reached the installer asks the app to
			// exit.
			if (installing && _param.getUpgradeType() == 0) {
				_callback.exitApp();
			}
		}
	}
}
