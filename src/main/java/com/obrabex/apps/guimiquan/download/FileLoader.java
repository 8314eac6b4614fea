/*
 * Downloads an APK through the system DownloadManager and opens it for installation, or hands the
 * URL to a browser. load enqueues the request, saving to external storage when it is mounted, and
 * records "download_id_<id>" = true in the apk_download preferences. FileDownloadReceiver later
 * uses that flag to recognise the finished download and calls openApkFile with the resulting path.
 * Any failure while building or enqueuing the request falls back to openUrl.
 */
package com.obrabex.apps.guimiquan.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class FileLoader {
	public static void load(Context context, String apkUrl, String title, String description) {
		try {
			DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(apkUrl);
			DownloadManager.Request downloadRequest = new DownloadManager.Request(uri);
			downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			downloadRequest.setVisibleInDownloadsUi(true);
			downloadRequest.setTitle(title);
			downloadRequest.setDescription(description);
			// Mobile data and Wi-Fi are both allowed; roaming is excluded just below.
			downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			downloadRequest.setAllowedOverRoaming(false);

			String state = android.os.Environment.getExternalStorageState();
			if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Log.i(FileLoader.class.getSimpleName(), "sd card exists!");
				// The title becomes the file name, so two downloads with the same title target the
				// same file.
				downloadRequest.setDestinationUri(FileLoader.getExternalUri(title));
			} else {
				// With no mounted storage no destination is set, and DownloadManager keeps its own
				// default location.
				Log.i(FileLoader.class.getSimpleName(), "sd card does not exist!");
			}

			long id = mDownloadManager.enqueue(downloadRequest);

			// The flag can only be written after enqueue, because the id exists only then; the
			// receiver ignores completions whose id has no flag.
			SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
			editor.putBoolean("download_id_" + id, true);
			editor.commit();
			Log.i(FileLoader.class.getSimpleName(), "FileDownLoader.load():   id=" + id);
		} catch (Throwable e) {
			SwitchLogger.e("FileLoader", "调用系统下载组件失败，使用浏览器下载...");
			SwitchLogger.e("FileLoader", "FileDownloader.load() : e = " + e.toString());
			e.printStackTrace();
			FileLoader.openUrl(context, apkUrl);
		}
	}

	private static Uri getExternalUri(String filename) {
		// Example: title "gmq" becomes gmq.apk in the gmq_download folder under the external
		// storage root.
		if (!filename.endsWith(".apk")) {
			filename += ".apk";
		}

		File rootFile = Environment.getExternalStorageDirectory();

		File file = new File(rootFile.getPath() + File.separator + "gmq_download");

		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(file.getPath() + File.separator + filename);
		Log.i(FileLoader.class.getSimpleName(), "file.getPath()=" + file.getPath());

		return Uri.fromFile(file);
	}

	public static void openApkFile(Context context, String apkUri) {
		// Null or empty paths are ignored, and so are names that do not end in .apk; nothing is
		// launched for them.
		if(null==context || null==apkUri || "".equals(apkUri)) {
			return;
		}
		if(apkUri.endsWith(".apk")){
			if(!apkUri.startsWith("file://")) {
				apkUri = "file://" + apkUri;
			}
			Log.i(FileLoader.class.getSimpleName(), "openApkFile():path=" + apkUri);
			try {
				Intent intent = new Intent();
				// NEW_TASK is required because the caller can be a broadcast receiver's context
				// rather than an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// The package-archive MIME type sends the intent to the system installer.
				intent.setDataAndType(Uri.parse(apkUri), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}catch(Exception e){
				Log.w(FileLoader.class.getSimpleName(), "open apk failed,e=" + e); 
				e.printStackTrace();
			}
		 }
	}
	
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setFlags replaces any earlier flags, and CLEAR_TOP is then added on top; NEW_TASK lets a
		// non-activity context start the browser.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
}
