/*
 * Saves a share image to a folder under the app's cache storage. shareToAlbum stores the activity,
 * content and listener in fields, checks the image URL and storage, and has BitmapLoader fetch the
 * image. It then copies the loader's cached file on a worker thread. The worker reports back
 * through a Handler with code 0 (saved), 1 (image unavailable) or 2 (write failed), and the
 * handler shows a toast and calls the listener on the thread that started the share.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumShareLogic {
	
	private Activity _activity;
	private BaseShareContent _shareContent;
	private ShareController.SnsShareListener _shareLisener;
	
	/**
	 * Each call overwrites the stored fields, so the callbacks of an earlier share still in flight
	 * see the newest activity and content.
	 */
	public void shareToAlbum(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener shareLisener) {
		this._activity = activity;
		this._shareContent = shareContent;
		this._shareLisener = shareLisener;
		startToShare();
	}

	private void startToShare() {
		
		String topicQRCodeImgUrl = this._shareContent.getImgUrl();
		// An empty URL ends the share with no toast and no listener call.
		if (TextUtils.isEmpty(topicQRCodeImgUrl)) {
			return;
		}
		if (false == isSDReady()) {
			Toast.makeText(this._activity, "SD卡不存在，请插入SD后再下载", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Created on the calling thread, so message handling returns to that thread's Looper; the
		// worker thread posts here instead of touching the UI.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				// Drops results that arrive after the activity is gone or finishing, and the
				// listener call is dropped with them.
				if (null == _activity || true == _activity.isFinishing()) {
					return;
				}
				switch (msg.what) {
				case 0: // succ
					Toast.makeText(_activity, "已下载到" + (String)msg.obj, Toast.LENGTH_SHORT).show();
					if (null != _shareLisener) {
						_shareLisener.onShareSucc(SharePlatform.ALBUM);
					}
					break;
				case 1: // network fail
					if (null != _shareLisener) {
						_shareLisener.onShareFail(SharePlatform.ALBUM);
					}
					Toast.makeText(_activity, "网络不给力，快检查下你的网络吧", Toast.LENGTH_SHORT).show();
					break;
				case 2: // sd card fail
					if (null != _shareLisener) {
						_shareLisener.onShareFail(SharePlatform.ALBUM);
					}
					Toast.makeText(_activity, "下载失败，请检查SD卡再下载", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
		
		BitmapLoader.preExecute(_shareContent.getImgUrl(), new BitmapLoadingListener() {
			
			@Override
			public void onLoadingFailed(String imgUrl, View view, FailReason reason) {
				if (null != _activity && false == _activity.isFinishing()) {
					mHandler.obtainMessage(1).sendToTarget();
				}
			}
			
			@Override
			public void onLoadingComplete(String imgUrl, View view, Bitmap loadedImage) {
				// The copy runs on a new thread; the loaded bitmap itself is ignored, and the
				// cached file is copied instead.
				new Thread(new DownloadToAlbumTask(_shareContent.getImgUrl(), mHandler)).start();
			}
		});
	}
	
	private boolean isSDReady() {
		String state = Environment.getExternalStorageState();
		if (false == android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		}
		boolean hasSDPermission = hasExternalStoragePermission(_activity);
		if (false == hasSDPermission) {
			return false;
		}
		long freeSize = getSDFreeSize();
		// Free space is in kilobytes, so 100 or less fails: 4096-byte blocks with 20 available
		// give 81920 / 1024 = 80 KB.
		if (freeSize <= 100) {
			return false;
		}
		return true;
	}

	private boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		// 0 is PackageManager.PERMISSION_GRANTED.
		return perm == 0;
	}
	
	private long getSDFreeSize() {
		File file = Environment.getExternalStorageDirectory();
		if(file == null || !file.isDirectory()){
			return 0;
		}
		StatFs statFs=new StatFs(file.getPath());
		long blocSize = statFs.getBlockSize();
		long availaBlock = statFs.getAvailableBlocks();
		return (blocSize * availaBlock) / 1024;
	}
	
 	private class DownloadToAlbumTask implements Runnable {
		
		String topicQRCodeImgUrl;
		Handler handler;
		
		public DownloadToAlbumTask(String topicQRCodeImgUrl, Handler handler) {
			this.topicQRCodeImgUrl = topicQRCodeImgUrl;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			
			// A missing cache file is reported as code 1, the same as a failed download.
			File sourceFile = BitmapLoader.getCacheImageFile(topicQRCodeImgUrl);
			if (null == sourceFile) {
				handler.obtainMessage(1).sendToTarget();
				return;
			}
			
			File destDir = StorageUtils.getOwnCacheDirectory(_activity, "data/" + _activity.getPackageName() + "/album");
			File destFile = null;
			if (null != destDir && true == destDir.exists() && true == destDir.isDirectory()) {
				// The file is named after the content title. With an empty title or no directory,
				// destFile stays null and no message is sent at all.
				if (false == TextUtils.isEmpty(_shareContent.getTitle())) {
					destFile = new File(destDir, _shareContent.getTitle() + ".png");
				}
			}
			if (null != sourceFile && null != destFile) {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					fis = new FileInputStream(sourceFile);
					// FileOutputStream truncates, so an existing file with the same title is
					// overwritten.
					fos = new FileOutputStream(destFile);
					byte[] buffer = new byte[1024];
					int len;
		            while ((len = fis.read(buffer)) != -1) {
		            	fos.write(buffer, 0, len);
		            }
		            fos.flush();
		            fis.close();
		            fos.close();
		            
		            // The success message carries the directory path rather than the file's, and
		            // the toast shows that path.
		            handler.obtainMessage(0, destDir.getAbsolutePath()).sendToTarget();
				} catch (FileNotFoundException e) {
					handler.obtainMessage(2).sendToTarget();
					e.printStackTrace();
				} catch (IOException e) {
					handler.obtainMessage(2).sendToTarget();
					e.printStackTrace();
				}
			}
		}
		
	}

}
