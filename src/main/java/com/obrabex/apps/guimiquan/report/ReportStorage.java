/*
 * Keeps report batches in one file, report_data.bat, inside a report directory on external storage
 * when it is ready and in internal files otherwise. Writes append to the file; a read returns its
 * whole content and then deletes it, so each batch is read once and the next write starts a new
 * file. Reads and writes lock on this instance, so they do not interleave.
 */
package com.obrabex.apps.guimiquan.report;

import android.content.Context;
import android.os.Environment;

import com.obrabex.libs.common.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

class ReportStorage {

	private String dirPath;
	
	ReportStorage(Context context){
		initFilePath(context);
	}
	
	/**
	 * init file path
	 * file path : sdcard/data/packageName/report/report_data.bat
	 * 		或  data/data/packageName/files/report/report_data.bat
	 * file name : report_data.bat
	 */
	private void initFilePath(Context context){
		// The directory is chosen once per instance, so later changes in storage state do not move
		// the file.
		if(FileUtil.isSDCardReady()){
			File sdcardFile = Environment.getExternalStorageDirectory();
			String packageName = context.getPackageName();
			dirPath = sdcardFile.getAbsolutePath() + "/data/" + packageName + "/report";
		}else{
			dirPath = context.getFilesDir().getAbsolutePath() + "/report";
		}
		
		File dir = new File(dirPath);
		if(!dir.exists())
			dir.mkdirs();
	}
	
	/**
	 * save report data to file
	 * 
	 * file name : report_data.bat
	 * 
	 * @param data
	 */
	void saveToFile(String data){
		synchronized (this) {
			BufferedWriter writer = null;
			try{
				File dataFile = new File(dirPath, "report_data.bat");
				if(!dataFile.exists())
					dataFile.createNewFile();
				// Append mode adds each batch after the earlier ones; since batches already end in
				// a newline, records stay one per line.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataFile, true)));
				
				writer.write(data);
				writer.flush();
				
				writer.close();
			}catch(Exception e){
				e.printStackTrace();
				if(writer != null)
					try{writer.close();}catch(Exception e1){}
			}
		}
	}
	
	/**
	 * get data from file
	 * 
	 * @return
	 */
	String getDataFromFile(){
		synchronized (this) {
			BufferedReader reader = null;
			try {
				File dataFile = new File(dirPath, "report_data.bat");
				// A missing or unreadable file returns null, which callers treat as no data.
				if(dataFile != null && dataFile.exists() && dataFile.canRead()){
					reader = new BufferedReader(new FileReader(dataFile));
					
					StringBuffer sb = new StringBuffer();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
						sb.append("\n");
					}
					
					//将最后一个换行去掉
					String result = sb.toString();
					// Strips only the last newline the loop added: lines "{a}" and "{b}" give
					// "{a}\n{b}\n", returned as "{a}\n{b}".
					if(result.lastIndexOf("\n") == result.length() - 1){
						result = result.substring(0, result.length() - 1);
					}
					
					// Closed before the delete below, which clears the stored data so the same
					// batch is not returned twice.
					reader.close();
					
					//读取完成后，将文件删掉
					dataFile.delete();
					
					return result;
				}else{
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(reader != null)
					try{reader.close();}catch(Exception e1){}
			}
		}
		return null;
	}
	
	/**
	 * 检查文件是否存在，以此判断是否有缓存数据
	 * 
	 * @return
	 */
	boolean isFileExit(){
		// Same existence and readability test as getDataFromFile, so true means a read will open
		// the file.
		File dataFile = new File(dirPath, "report_data.bat");
		if(dataFile != null && dataFile.exists() && dataFile.canRead()){
			return true;
		}else{
			return false;
		}
	}
}
