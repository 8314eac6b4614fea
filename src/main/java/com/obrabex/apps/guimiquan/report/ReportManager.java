/*
 * Singleton that buffers report strings in memory and moves them to file storage on a background
 * thread. Producers append to reportCacheList and notify; the worker waits on the same list,
 * drains every queued entry into one newline-joined batch and passes it to ReportStorageManager.
 * closeReportThreadLooper ends the loop and discards the singleton.
 */
package com.obrabex.apps.guimiquan.report;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * 
 * report数据管理类
 * 主要作用：缓存和上报
 * 
 * 
 */
class ReportManager {

	private static volatile ReportManager reportManager;
	/*
	 * 本地线程缓存数据，
	 */
	private ArrayList<String> reportCacheList;
	
	private ReportStorageManager storageManager;
	
	private boolean isLoopGetCacheData = true;
	
	private ReportManager(Context context){
		// The application context is kept instead of the caller's, so an activity passed in is not
		// held by the singleton.
		init(context.getApplicationContext());
	}

	static ReportManager getInstance(Context context){
		if(reportManager == null){
			synchronized (ReportManager.class) {
				if(reportManager == null){
					reportManager = new ReportManager(context);
				}
			}
		}
		return reportManager;
	}
	
	private void init(Context context){
		this.storageManager = new ReportStorageManager(context);
		reportCacheList = new ArrayList<String>();
		
		//死循环线程，等待数据
		startThreadToDealCacheData();
	}
	
	/**
	 * 将上报数据放到内存
	 * 
	 * @param data
	 */
	void setReportDataToCache(String data){
		if(TextUtils.isEmpty(data)){
			return;
		}
		synchronized (reportCacheList) {
			try {
				reportCacheList.add(data);
				// Wakes the worker if it is blocked in getReportDataFromCache.
				reportCacheList.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 起一个线程，死循环，
	 */
	private void startThreadToDealCacheData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isLoopGetCacheData) {
					//必须在线程中执行，否则占主线程资源
					String reportData = getReportDataFromCache();
					//拿到数据，缓存到本地
					storageManager.setReportDataToStorage(reportData);
				}
			}
		}).start();

	}
	
	private String getReportDataFromCache(){
		StringBuffer sb = new StringBuffer();
		synchronized (reportCacheList) {
			try {
				if(reportCacheList != null && reportCacheList.size() != 0){
					Iterator<String> data = reportCacheList.iterator();
					while (data.hasNext()) {
						sb.append(data.next());
						// Every record ends with a newline, so two queued records "{a}" and "{b}"
						// become the batch "{a}\n{b}\n".
						sb.append("\n");//换行，一条一调用，服务器端也是循环解析
					}
					
					reportCacheList.clear();
				}else{
					// Returning null after waking makes this pass store nothing, which
					// setReportDataToStorage ignores; the next pass drains the list.
					reportCacheList.wait();
					return null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 接受应用退出事件，关闭线程
	 */
	void closeReportThreadLooper(){
		// The worker reads this flag only at the top of each pass, after its current wait and
		// store finish.
		isLoopGetCacheData = false;
		storageManager.closeThreadLooper();
		reportManager = null;
	}
}
