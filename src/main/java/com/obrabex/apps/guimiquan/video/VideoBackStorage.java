/*
 * Manages the segment files of one recording under the app's record_video/temp directory on
 * external storage. start opens a new uniquely named .mp4 file and exposes its descriptor through
 * getFd. pause closes that file and keeps its path, and cancel closes and deletes it. finish
 * renames the oldest kept segment to the target path. reset deletes the temp directory; it runs
 * from the constructor, after a successful finish, and from clear.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Context;
import android.os.Environment;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoBackStorage {
	/**
	 * start is accepted from INIT or PAUSE, pause and cancel only from START, and finish from INIT
	 * or PAUSE once a segment is kept.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_START = 1;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_STOP = 4;
	
	/**
	 * Absolute path of the segment now being written; set by start and cleared by pause and
	 * cancel.
	 */
	private String _recordingFileString;
	/**
	 * Kept segment paths in pause order: pop removes the newest and finish uses the oldest.
	 */
	private List<String> _fileList;
	private String _targetFile;
	private int _state = STATE_INIT;
	private FileOutputStream _fos;
	/**
	 * Descriptor of _fos handed to the caller via getFd; cleared when the segment is closed.
	 */
	private FileDescriptor _fd;
	private Context _context;
	
	public VideoBackStorage(Context context , String targetFileString){
		_context = context;
		_targetFile = targetFileString;
		_fileList = new ArrayList<String>();
		// Deletes any existing temp directory before any segment is made.
		reset();
	}
	
	public void start(){
		if((_state != STATE_INIT) && (_state != STATE_PAUSE)){
			logStateError("start");
			return;
		}
		makeFile();
		// If the stream could not be opened the state is left unchanged, so start can be called
		// again.
		if(_fos == null){
			return;
		}
		_state = STATE_START;
	}
	
	public void pause(){
		if(_state != STATE_START){
			logStateError("pause");
			return;
		}
		// The path is stored before it is cleared below.
		_fileList.add(_recordingFileString);
		_state = STATE_PAUSE;
		try{
			// State and fields change before flush and close, so a throwing close still leaves the
			// storage in PAUSE.
			_recordingFileString = null;
			_fd = null;
			_fos.flush();
			_fos.close();
			_fos = null;
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void cancel(){
		if(_state != STATE_START){
			logStateError("cancel");
			return;
		}
		_state = STATE_INIT;
		try{
			_fd = null;
			_fos.flush();
			_fos.close();
			_fos = null;
		}catch(IOException e){
			e.printStackTrace();
		}
		// Deleted only after the stream is closed.
		delectFile(_recordingFileString);
		_recordingFileString = null;
	}
	
	public void finish(){
		// Finishing is allowed from INIT or PAUSE, and only once a segment has been kept.
		if((_state == STATE_STOP) || (_state == STATE_START) || _fileList.isEmpty()){
			logStateError("stop");
			return;
		}
		_state = STATE_STOP;
		
		//重命名取得的视频文件为文件添加指定的名字(_targetFile)
		File betweenFile = new File(_fileList.get(0));
		File targetFile = new File(_targetFile);
		// On failure the state returns to PAUSE and the list is untouched, so finish can be
		// retried.
		if(!betweenFile.renameTo(targetFile)){
			log("rename failed:" + _targetFile);
			_state = STATE_PAUSE;
			return;
		}
		
		reset();
	}
	
	public void pop(){
		if(_fileList.size() > 0){
			// Drops the most recent segment and its file; an empty list is a no-op.
			String fileString = _fileList.remove((_fileList.size() -1));
			File file = new File(fileString);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	public void clear(){
		// Closes and deletes an open segment before the directory is wiped.
		if(_state == STATE_START){
			cancel();
		}
		reset();
		_fileList.clear();
	}
	
	public FileDescriptor getFd(){
		return _fd;
	}

	public boolean hasStorage(){
		return (_fileList.size() > 0);
	}
	
	private void makeFile(){
		// A random UUID with its dashes removed, giving a 32-character hex name.
		String fileName = UUID.randomUUID().toString().replace("-", "");
		
		log("file :" + fileName);
		_recordingFileString = newFile(String.valueOf(fileName));
	}
	
	private String newFile(String preFix){
		String targetDirString = getDir() + "/temp";
		
		File targetDir = new File(targetDirString);
		if(!targetDir.exists()){
			boolean result = targetDir.mkdirs();
			log("make dir:" + result + " " + targetDirString);
		}
		
		File targetFile = new File(targetDirString + "/" + preFix + ".mp4");
		// A leftover file with the same name is removed before writing.
		if(targetFile.exists()){
			targetFile.delete();
		}
		
		try {
			// If opening fails, _fos stays null and no descriptor is taken.
			_fos = new FileOutputStream(targetFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The path is still returned; start then sees _fos as null and aborts.
			return (targetFile.getAbsolutePath());
		}
		try {
			_fd = _fos.getFD();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (targetFile.getAbsolutePath());
	}

	private void reset(){
		String targetDirString = getDir() + "/temp";
		
		File targetDir = new File(targetDirString);
		if(targetDir.exists()){
			delectFile(targetDirString);
		}
	}
	
	private String getDir(){
		return (Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/data/" + _context.getPackageName() + "/" + "record_video");
	}
	
	private void delectFile(String path){
		File dir = new File(path);
		// Children are deleted first, since File.delete does not remove a non-empty directory.
		if(dir.exists()){
			if(dir.isDirectory()){
				String[] fileNameList = dir.list();
				for(int i=0;i<fileNameList.length;i++){
					String name = dir.getPath() + "/" + fileNameList[i];
					delectFile(name);
				}
				dir.delete();
			}else{
				dir.delete();
			}
		}
	}
	
	private void logStateError(String method){
		log("storage " + method + " with state error ,current state:" + _state);
	}
	
	private void log(String msg){
		SwitchLogger.d(VideoBackStorage.class.getSimpleName(), msg);
	}
}
