/*
 * Keeps report text in local storage through ReportStorage, turns it into a UTF-8, AES-encrypted,
 * Base64 string, and sends it to the server. A caller reads the stored text, encrypts it, and
 * passes both the plain and the encrypted forms to reportUpLoad. Only the encrypted form goes into
 * the request. The plain form is kept so that an upload error can write it back to storage for a
 * later attempt.
 */
package com.obrabex.apps.guimiquan.report;

import android.content.Context;
import android.util.Base64;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.util.ULog;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ReportModel {

	private Context context;
	
	private ReportStorage reportStorage;
	
	ReportModel(Context context){
		this.context = context;
		this.reportStorage = new ReportStorage(context);
	}
	
	/**
	 * 将要上报的数据，保存到本地
	 * 
	 * @param dataStr
	 */
	void saveDataToStorage(String dataStr){
		reportStorage.saveToFile(dataStr);
	}
	
	/**
	 * 本地是否有要上报的数据；true ：有、go on；false : 没有、wait
	 * 
	 * @return
	 */
	boolean hasStorageData(){
		return reportStorage.isFileExit();
	}
	
	/**
	 * get report_data from file
	 * returns null if the file is missing, unreadable or reading fails
	 * 
	 * @return
	 */
	String getStorageData(){
		return reportStorage.getDataFromFile();
	}
	
	/**
	 * aes算法加密
	 * 
	 * 1.加密算法
	 * 2.base64加密
	 * @param str
	 * @return
	 */
	String encrypt(String str){
		byte[] b = str.getBytes(Charset.forName("utf-8"));
		byte[] data = encryptContent(b);
		// Base64.DEFAULT wraps its output with line breaks, so the value sent as "data" may
		// contain newlines.
		String rs = Base64.encodeToString(data, Base64.DEFAULT);
		return rs;
	}

	/*
	 * aes加密算法
	 * 
	 */
	private byte[] encryptContent(byte[] byteConent) {
		return AESUtil.encrypt(byteConent);
	}
	
	/**
	 * 上报给服务器；失败时把原始数据重新存回本地，等下次上报
	 * 
	 * @param reportData 从本地读出的原始数据
	 * @param data
	 */
	void reportUpLoad(final String reportData, String data){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data", data);
		params.put("ver", "1");
		
		final NHttpRequestHelper<Object> request = new NHttpRequestHelper<Object>(context, new NHttpRequestHelper.Callback<Object>() {
			@Override
			public void onSuccess(Object result) {
				ULog.d("report succ");
			}
			@Override
			public void onError(int errorType, JSONObject json) {
				ULog.d("report fail");
				// The plain text is re-saved, not the encrypted form, so the next cycle encrypts
				// it again; the appended newline keeps it apart from text saved after it.
				saveDataToStorage(reportData + "\n");
			}
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return null;
			}
		});
		request.startGetting("/mobi/v1/report/data_sync.json", params);
	}
	
}
