/*
 * Buffers report strings in local storage and uploads them from a background thread.
 * setReportDataToStorage saves each non-empty string and, if the network is connected, wakes the
 * worker waiting on the shared lock. On each pass the worker sleeps, then either reads, encrypts
 * and posts the stored data to the handler, or waits on the lock when offline or when storage is
 * empty. The handler hands the plain and encrypted text to reportUpLoad on the thread whose looper
 * it was bound to.
 */
package com.obrabex.apps.guimiquan.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.libs.common.util.NetUtil;

class ReportStorageManager {

	private Context context;
	private Object lock = new Object();
	private ReportModel reportModel; 
	
	private boolean isLoopGetStorageData = true;
	
	ReportStorageManager(Context context){
		this.context = context;
		this.reportModel = new ReportModel(context);
		//起一个线程死循环一直等待本地数据，以数据文件为标准
		startThreadToDealStorageData();
	}
	
	void setReportDataToStorage(String reportData){
		if(TextUtils.isEmpty(reportData)){
			return;
		}
		
		synchronized (lock) {
			//保存report数据到本地文件中
			try {
				reportModel.saveDataToStorage(reportData);
				
				if(NetUtil.isConnected(context)){
					// notifyAll is sent only when online, because the worker would just wait again
					// if it woke without a network.
					lock.notifyAll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void startThreadToDealStorageData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 延长线程数据的获取时间，多条合并，退到后台，体现在手机上的上传时间晚
				while (isLoopGetStorageData) {
					try {
						Thread.sleep(60 * 1000);
					} catch (Exception e) {e.printStackTrace();}
					
					getReportDataFormStorage();
				}
			}}).start();
		
	}
	
	private void getReportDataFormStorage(){
		synchronized (lock) {
			try {
				if(NetUtil.isConnected(context)){ // if network is connected
					if(reportModel.hasStorageData()){ // if has report data should be report.
						String reportData = reportModel.getStorageData();
						if(!TextUtils.isEmpty(reportData)){
							String encryptStr = reportModel.encrypt(reportData);
							
							if(!TextUtils.isEmpty(encryptStr)){
								// Index 0 holds the plain text and index 1 the encrypted text, the
								// order that handleMessage passes on to reportUpLoad.
								handler.obtainMessage(0, new String[]{reportData, encryptStr}).sendToTarget();
							}
						}
					}else{
						// wait releases the lock so that setReportDataToStorage can save and
						// notify; after waking, the loop still sleeps 60 seconds before reading.
						lock.wait();
					}
				}else{
					//无网络，等待
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * This field is set before the constructor body starts the thread, so the handler exists
	  * before any message is posted.
	  */
	 private Handler handler = new Handler(){
	     @Override
	     public void handleMessage(Message msg) {
	          super.handleMessage(msg);
	          
	          String[] data = (String[])msg.obj;
	          reportModel.reportUpLoad(data[0], data[1]);
	     }};

	void closeThreadLooper(){
		this.isLoopGetStorageData = false;
	}
}
