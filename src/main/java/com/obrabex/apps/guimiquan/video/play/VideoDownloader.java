/*
 * Saves a video from a URL into a fixed folder on external storage and reports the result through
 * a Callback. downLoad tries four steps in order: a file already saved, a storage-space check, a
 * complete cached copy found by checkHadCached, and finally an HTTP download on a worker thread.
 * The copy and download paths post their outcome to a Handler, so the callback runs on the thread
 * that called downLoad. Target names come from an MD5 of the URL, so a repeated URL maps to the
 * same file, and each finished file is handed to the media scanner.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloader {
	
	/**
	 * Built once when the class loads, so GmqApplication.applicationContext must already be set by
	 * then; the folder is external storage plus /data/, the package name and /guimiquan.
	 */
	private static final String DOWN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + 
			"/data/" + GmqApplication.applicationContext.getPackageName() + "/guimiquan";
	
	/**
	 * Must be called on a thread with a Looper, because the copy and download paths create a
	 * Handler on the calling thread; when the target already exists, onSucc runs synchronously
	 * before this method returns.
	 */
	public static final void downLoad(final Context context, final String url, final Callback callback) {
		File dir = new File(DOWN_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		// The name depends only on the URL, so the existence check below lets a repeated request
		// reuse an earlier download without touching the network.
		String fileName = createFileName(url);
		final String targetFilePath = DOWN_DIR + File.separator + fileName;
		File targetFile = new File(targetFilePath);
		if (targetFile.exists()) {
			if (targetFile.length() < 0) {
				targetFile.delete();
			} else {
				if (callback != null) {
					callback.onSucc(targetFilePath);
				}
			}
			return ;
		}
		// Checked only before new work, so a file already saved is still returned when storage is
		// low.
		if (!checkSDCardEnable()) {
			if (callback != null) {
				callback.onFail("磁盘空间不足");
			}
			return ;
		}
		// A copy from the player cache is used only when its metadata marks it complete; otherwise
		// the video is fetched again.
		String hadCachedFilePath = checkHadCached(url);
		if (!TextUtils.isEmpty(hadCachedFilePath)) {
			copyFile(context, hadCachedFilePath, targetFilePath, callback);
			return ;
		}
		goDownLoad(context, url, targetFilePath, callback);	
	}
	
	protected static final HttpURLConnection createConnection(String url, Object params) throws IOException 
	{
		// Uri.encode leaves the listed punctuation and existing % escapes as they are and
		// percent-encodes everything else, so a space becomes %20; connect and read timeouts are
		// both 30 seconds.
		url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
		URL urlObject = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		return connection;
	}
	
	private static final void goDownLoad(final Context context, final String url, final String targetFilePath, final Callback callback) {
		// new Handler() binds to the calling thread's Looper; what 0 means success and any other
		// value means failure.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (callback != null) {
						callback.onSucc(targetFilePath);
					}
				} else {
					if (callback != null) {
						callback.onFail("下载失败，请检查网络并重试");
					}
				}
			}
		
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The scan is requested before the success message is posted, so it is already
				// under way when onSucc runs.
				boolean succ = httpDownLoad(url, targetFilePath);
				if (succ) {
					scancerFileToMediaDb(context, targetFilePath);
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	private static final boolean httpDownLoad(String url, String targetFilePath) {
		// Any leftover .tmp file is removed first, and the data is written there and renamed only
		// after a complete write, so the name that downLoad treats as finished never holds a
		// partial file.
		String tmpFileName = targetFilePath + ".tmp";
		File tempFile = new File(tmpFileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		HttpURLConnection connection;
		try {
			connection = createConnection(url, null);
			int redirectCount = 0;
			// Follows at most five 3xx redirects through the Location header; after the fifth, the
			// last connection is read whatever its status.
			while (connection.getResponseCode() / 100 == 3 && redirectCount < 5) {
				url = connection.getHeaderField("Location");
				connection = createConnection(url, null);
				redirectCount++;
			}
		} catch (IOException e) {
			return false;
		}

		try {
			writeToFile(connection.getInputStream(), tmpFileName);
		} catch (IOException e) {
			return false;
		}
		
		File newFile = new File(tmpFileName);
		File targetFile = new File(targetFilePath);
		newFile.renameTo(targetFile);
		return true;
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1; on an I/O error both streams are closed,
	 * close errors are ignored, and the original exception is rethrown so httpDownLoad reports
	 * failure.
	 */
	private static final void writeToFile(InputStream in, String targetFilePath) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(targetFilePath);
			int bufLen = 4096;
			byte[] buf = new byte[bufLen];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e1) {
			}
			throw e;
		}
	}
	
	private static final boolean checkSDCardEnable() {
		// Needs mounted storage and an available size above 64 * 1024 * 1024 = 67,108,864.
		return DeviceInfo.isSDCardAvailable()
				&& DeviceInfo.getExternalAvailableSize() > 64 * 1024 * 1024;
	}
	
	private static final void copyFile(final Context context, final String sourceFilePath, 
			final String targetFilePath, final Callback callback) {
		
		// Same Handler pattern as goDownLoad: what 0 is success and 1 is a copy failure.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					if (callback != null) {
						callback.onSucc(targetFilePath);
					}
					break;
				case 1:
					if (callback != null) {
						callback.onFail("失败了，请检查磁盘存储并重试");
					}
					break;
				}
			}
		
		};
		new Thread(new Runnable() {
			
			public void run() {
				if (FileUtil.copy(sourceFilePath, targetFilePath)) {
					scancerFileToMediaDb(context, targetFilePath);
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * 将文件进行扫描，结果放入android手机数据库中，保证其他应用能看到保存的东西。
	 */
	private static final void scancerFileToMediaDb(Context context, String filePath) {
		try {
			// Only requests a scan, with no MIME types and no completion listener; any exception
			// is logged and ignored.
			MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String createFileName(String url) {
		return StringUtil.md5sum(url) + ".mp4";
	}
	
	private static final String checkHadCached(String url) {
		File cacheDir = new File(VideoDiskCache.CACHE_DIR);
		if (!cacheDir.exists()) {
			return null;
		}
		File targetFile;
		File pdlFile;
		String name;
		if (url.startsWith("http://")) {
			name = url.substring("http://".length());
			name = name.replace("/", "-");
			String fileName = name + ".mp4";
			targetFile = new File(cacheDir, fileName);
			String pdlName = name + ".pdl";
			pdlFile = new File(cacheDir, pdlName);
		} else if (url.startsWith("https://")) {
			name = url.substring("https://".length());
			name = name.replace("/", "-");
			String fileName = name + ".mp4";
			targetFile = new File(cacheDir, fileName);
			String pdlName = name + ".pdl";
			pdlFile = new File(cacheDir, pdlName);
		} else {
			return null;
		}
			
		if (!targetFile.exists() || !pdlFile.exists()) {
			return null;
		}
		
		// The .pdl must hold the exact URL, then a key=length line, then a start-end line, and the
		// copy counts only when the range is 0 to the length, e.g. length=5000 with 0-5000; a
		// missing line, bad split or bad number yields null.
		try {
			BufferedReader reader = new BufferedReader(new FileReader(pdlFile));
			String line = reader.readLine();
			if (TextUtils.isEmpty(line) || !line.equals(url)) {
				return null;
			}
			
			line = reader.readLine();
			if (TextUtils.isEmpty(line)) {
				return null;
			}
			String[] parts = line.split("=");
			if (parts.length != 2) {
				return null;
			}
			int contentLen = Integer.valueOf(parts[1]);
			
			line = reader.readLine();
			if (TextUtils.isEmpty(line)) {
				return null;
			}
			parts = line.split("-");
			if (parts.length != 2) {
				return null;
			}
			int start = Integer.valueOf(parts[0]);
			int end = Integer.valueOf(parts[1]);
			
			if (start == 0 && end == contentLen) {
				return targetFile.getAbsolutePath();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Both methods run on the thread that called downLoad.
	 */
	public interface Callback {
		public void onSucc(String filePath);
		public void onFail(String msg);
	}
}
