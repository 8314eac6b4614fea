/*
 * Lazily created singleton that works out and creates directories for local pictures. It prefers
 * <external root>/data/<package>/<name> when FileUtil reports the SD card ready, and otherwise
 * uses <app files dir>/<name>. The two delete helpers resolve the "temp_change_angle_img"
 * directory and then the "local_pic" directory. They hand the file to PostCommonModel only when
 * its path contains one of them.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.post.common.PostCommonModel;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class LocalPicMgr {

	private static final String LOG_TAG = LocalPicMgr.class.getSimpleName();
	private Context _context = null;
	private String _dirPath = null;
	
	private static LocalPicMgr _instance = null;
	
	private LocalPicMgr() {
		
	}
	
	public static LocalPicMgr instance() {
		
		if (null == _instance) {
			_instance = new LocalPicMgr();
		}
		return _instance;
	}
	
	/**
	 * Stores the application context and sets _dirPath to the local_pic directory.
	 */
	public void init(Context context) {
		_context = context.getApplicationContext();
		initDir(_context);
	}
	
	/*
	 * 初始化保存本地图片的目录 
	 */
	public String initDir(Context context) {
		if(FileUtil.isSDCardReady()){
			File fileRoot = Environment.getExternalStorageDirectory();
			String packageName = context.getPackageName();
			 // Example: with external root /storage/emulated/0 and package p, this gives
			 // /storage/emulated/0/data/p/local_pic.
			 _dirPath = fileRoot.getAbsolutePath() + "/data/" + packageName +"/local_pic";
			 
		}else{
			_dirPath = context.getFilesDir().getAbsolutePath()+ "/local_pic";
		}

	    File dir = new File(_dirPath);

	    if(!dir.exists()){
	      dir.mkdirs();
	    }
	    SwitchLogger.d(LOG_TAG, "_fileDirPath:" + _dirPath);
	    return _dirPath;
	}
	
	/*
	 * 初始化保存本地图片的目录 
	 */
	public String initDir(Context context,String name) {
		String _fileDirPath = "";
		if(FileUtil.isSDCardReady()){
			File fileRoot = Environment.getExternalStorageDirectory();
			String packageName = context.getPackageName();
			 _fileDirPath = fileRoot.getAbsolutePath() + "/data/" + packageName +"/"+name;
			 
		}else{
			_fileDirPath = context.getFilesDir().getAbsolutePath()+ "/"+name;
		}

	    File dir = new File(_fileDirPath);

	    if(!dir.exists()){
	      dir.mkdirs();
	    }
	    SwitchLogger.d(LOG_TAG, "_fileDirPath:" + _fileDirPath);
	    return _fileDirPath;
	}
	
	/**
	 * Unlike deleteFileAfterUsed, this also deletes files ending in .gif.
	 */
	public void deleteFileIncludeGif(Context context,String fileName){
		if(TextUtils.isEmpty(fileName)){
			return;
		}
		String dir = LocalPicMgr.instance().initDir(context,"temp_change_angle_img");
		dir = dir == null ? "" : dir;
		// A substring match, so the directory may appear anywhere in the path; the return prevents
		// a second delete if both directories match.
		if(fileName.contains(dir)){
			PostCommonModel.getInstance().deleteFile(fileName, null, 0);
			return;
		}
		dir = LocalPicMgr.instance().initDir(context);
		dir = dir == null ? "" : dir;
		if(fileName.contains(dir)){
			PostCommonModel.getInstance().deleteFile(fileName, null, 0);
		}
	}
	/**
	 * Names ending in ".gif" are kept; empty names are ignored.
	 */
	public void deleteFileAfterUsed(Context context,String fileName){
		if(TextUtils.isEmpty(fileName) || fileName.endsWith(".gif")){
			return;
		}
		String dir = LocalPicMgr.instance().initDir(context,"temp_change_angle_img");
		dir = dir == null ? "" : dir;
		if(fileName.contains(dir)){
			PostCommonModel.getInstance().deleteFile(fileName, null, 0);
			return;
		}
		dir = LocalPicMgr.instance().initDir(context);
		dir = dir == null ? "" : dir;
		if(fileName.contains(dir)){
			PostCommonModel.getInstance().deleteFile(fileName, null, 0);
		}
	}
}
