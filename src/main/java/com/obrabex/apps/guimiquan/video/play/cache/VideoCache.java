/*
 * Keeps video files in a WebCache storage keyed by URL. A fetcher gets a writable file for an
 * unfinished download from getTemp and appends to it. When the download ends, setComplete copies
 * that file into storage under the final URL and deletes it. getCompletedFileAsync looks up an
 * already stored file on a new thread.
 */
package com.obrabex.apps.guimiquan.video.play.cache;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoCache {

	private Context context;
	private WebCache webCache;
	private static VideoCache videoCache;

	private VideoCache(Context context) {
		this.context = context;
		this.webCache = WebCacheCfg.getInstance().getWebCache(context, "type_video");
		initTempFile();
	}

	/**
	 * Creates the single instance on the first call and holds the application context, not the
	 * caller's context.
	 */
	public static VideoCache getInstance(Context context) {
		if (videoCache == null) {
			videoCache = new VideoCache(context.getApplicationContext());
		}
		return videoCache;
	}
	
	/**
	 * Starts each process with an empty temp file; a failure is only logged.
	 */
	private void initTempFile() {
		try {
			File tmp = new File(context.getFilesDir(), "tmp_video_file");
			if (tmp.exists()) {
				tmp.delete();
			}
			tmp.createNewFile();
		} catch (IOException e) {
			SwitchLogger.e("Video", "error init temp file");
		}
	}

	public interface Callback {
		void onDone(ICachedFile cachedFile);
		void onFailed();
	}

	/**
	 * The callback runs on the new thread, not the caller's thread; with a null callback nothing
	 * is looked up.
	 */
	public void getCompletedFileAsync(final String url, final Callback callback) {

		new Thread(){

			@Override
			public void run() {

				if (callback != null) {
					try {
						File fileCache = webCache.getStorage().get(url);
						if (fileCache != null) {
							callback.onDone(new VideoRandomAccessCachedFile(fileCache));
						} else {
							callback.onFailed();
						}
					} catch (Exception e) {
						SwitchLogger.e("Video", "error getting cached file");
						callback.onFailed();
					}
				}
			}
			
		}.start();
	}

	/**
	 * Falls back to a file that keeps nothing when the lookup or opening fails, so the result is
	 * never null.
	 */
	public ICachedFile getTemp(String url) {
		try {
			File fileCache = webCache.getStorage().get(url);
			if (fileCache == null) {
				File tmp = new File(context.getFilesDir(), "tmp_video_file");
				fileCache = tmp;
				if (tmp.exists()) {
					tmp.delete();
					tmp.createNewFile();
					fileCache = webCache.getStorage().set(url, new FileInputStream(tmp));
				}
			}
			return new VideoRandomAccessCachedFile(fileCache);
		} catch (Exception e) {
			SwitchLogger.e("Video", "error getting cached file");
		}

		return new VideoDoNothingCachedFile();
	}

	public void setComplete(String url, ICachedFile cachedFile) {
		try {
			// A VideoDoNothingCachedFile has no file, so nothing is stored for it.
			if (cachedFile.getFile() == null) {
				return;
			}
			webCache.getStorage().set(url, new FileInputStream(cachedFile.getFile()));
			cachedFile.getFile().delete();
		} catch (FileNotFoundException e) {
			SwitchLogger.e("Video", "error set complete file to cache");
		}
	}

}
