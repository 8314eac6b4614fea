/*
 * Handles system DownloadManager broadcasts for downloads that FileLoader started. On completion
 * it checks the download id against the flag FileLoader stored in the apk_download preferences,
 * resolves the local file path, clears the flag and asks FileLoader to open the file as an APK.
 * Ids with no stored flag are ignored, so only downloads this app recorded lead to an install
 * prompt.
 */
package com.obrabex.apps.guimiquan.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.obrabex.apps.guimiquan.util.ULog;

public class FileDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ULog.d("FileDownloadReceiver.........");
		if (null == context || null == intent) {
			return;
		}
		String action = intent.getAction();
		// Notification clicks are received but take no action.
		if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			loadComplete(context, intent);
		}
		else if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
		}
	}
	
	private void loadComplete(Context context, Intent intent) {
		
		// Defaults to 0 when the extra is missing; the flag lookup then decides whether anything
		// happens.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		if (!this.isIdMatch(context, id)) {
			return;
		}

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);

		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(query);
		// Moves to the row matching the id; the column reads below are wrapped in try blocks.
		cursor.moveToNext();
		String fileName = "";
		try {
			// If reading the filename column throws, the local URI is read instead, and if that
			// does not end in .apk a "file_path" column is tried.
			fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		} catch (Exception e) {
			Log.w(FileLoader.class.getSimpleName(), e.toString());
			try {
				fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (!fileName.endsWith(".apk")) {
					fileName = cursor.getString(cursor.getColumnIndex("file_path"));
				}
			} catch (Exception ee) {
				ee.printStackTrace();
				// An empty name makes openApkFile return without acting, though the flag is still
				// removed.
				fileName = "";
			}
		}
		
		SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
		// The flag is removed before opening, so a repeated broadcast for the same id is ignored.
		editor.remove("download_id_" + id);
		editor.commit();
		
		FileLoader.openApkFile(context, fileName);
	}
	
	private boolean isIdMatch(Context context, long id) {
		if (null == context || id < 0) {
			return false;
		}
		boolean result = PreferenceUtil.getPreference(context).getBoolean("download_id_" + id, false);
		return result;
	}
}
