package com.obrabex.apps.guimiquan.sdk;

import android.content.Context;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

/**
 * Wraps a single Qiniu upload; a new UploadManager is built for each call, with default
 * configuration, but in the custom-host environment (ReleaseConfig.CURR_ENV 4) the files go to the
 * custom host, over http, as the other requests do.
 */
public class QiniuSdk {

	/**
	 * Holds what one upload needs: the local file, the upload token and the target key in storage.
	 */
	public static class QiniuFile {
		String uptoken = "";
		String key = "";
		File   file = null;
		
		public QiniuFile(File file, String uptoken, String key) {
			this.file = file;
			this.uptoken = uptoken;
			this.key = key;
		}
		
		public String toString() {
			// Throws if file is null; the upload token is written into debug logs.
			return "QiniuFile[" + "uri:" + file.getPath()+ ",key:" + key + ",uptoken:" + uptoken + "]";
		}
	}
	
	/**
	 * One object serves as progress listener, cancellation check and completion handler, so
	 * callers implement all three.
	 */
	public static interface Callback extends UpCancellationSignal,UpCompletionHandler,UpProgressHandler {
	}
	
	public static void  putFile(Context ctx, QiniuFile qiniuFile, Callback callback) {

		Configuration.Builder builder = new Configuration.Builder();
		if (ReleaseConfig.CURR_ENV == 4) {
			builder.zone(new FixedZone(new String[] {SharedPerferencesUtils.initPerferencesUtils(ctx).getCustomHost()}))
					.useHttps(false);
		}
		Configuration config = builder.build();
		
		// The callback goes in twice, as progress handler and as cancellation signal; CRC checking
		// is on.
		UploadOptions opt  = new UploadOptions(  
				  null,       // mime-type  
				  null,      // params  
				  true,      // check crc  
				  callback,     // upprogresshandler  
				  callback    // cancelhandle  
		);  
				
        UploadManager manager = new UploadManager(config);

        SwitchLogger.d("QiniuSdk", "upload " + qiniuFile.toString());
        
        // Returns once the upload is queued; the result arrives through callback.complete.
        manager.put(qiniuFile.file, qiniuFile.key,  qiniuFile.uptoken, callback, opt);

	}
	
}
