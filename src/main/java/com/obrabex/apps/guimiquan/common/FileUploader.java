/*
 * Uploads a list of files to Qiniu storage one at a time. execute asks the server for an upload
 * token per file, naming each file by its list index plus its lowercased extension.
 * getTokenSuccess turns the reply into QiniuFile entries and starts uploadFiles at index 0. The
 * shared QiniuSdk callback advances index after each good completion and puts the next file, so
 * index names the file in flight. Progress, success, failure and cancel reach UploadCallback with
 * that index, and failures are counted through MtaNewCfg.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.sdk.QiniuSdk;
import com.obrabex.apps.guimiquan.sdk.QiniuSdk.QiniuFile;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    private Context context;
    private String scope;
    private ArrayList<File> fileList;
    private UploadCallback uploadCallback;
    private HashMap<String, String> params;
    //当前上传文件的下标
    private int index = 0;
	/**
	 * Set only by cancel and cleared by init and uploadFiles, so a retry re-enables reporting; the
	 * SDK reads it through isCancelled.
	 */
	private boolean isCancel = false;
    
    //七牛上文件信息
    private ArrayList<QiniuFile> qiniuFiles = new ArrayList<QiniuFile>();
    
    public FileUploader(Context context, String scope, File file, UploadCallback callback) {
        ArrayList<File> list = new ArrayList<File>();
        list.add(file);
        init(context, scope, list, callback);
    }
    
    public FileUploader(Context context, String scope, ArrayList<File> pathArray, UploadCallback callback) {
        init(context, scope, pathArray, callback);
    }

    /**
     * 上传音频时设置时长，需在execute之前调用
     */
    public void setVideoInfo(int longSize) {
        // The map is shared with getToken, which adds its own keys to it, so this must run before
        // execute for longSize to be sent.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        
        params.put("longSize", "" + longSize);
    }
    
    private void init(Context context, String scope, ArrayList<File> fileList, UploadCallback callback) {
        this.context = context;
        this.scope = scope;
        this.fileList = fileList;
        this.uploadCallback = callback;
        isCancel = false;
    }
    
    public void execute() {
        getToken();
    }
    
    //获取token
    private void getToken() {
        SwitchLogger.d(FileUploader.class.getSimpleName(), "FileUploader.getToken()");
        // Names are the index plus the suffix, so [a.JPG, b.png] becomes ["0.jpg","1.png"];
        // getTokenSuccess rebuilds the same strings to read the reply.
        JSONArray jsonArray = new JSONArray();
        int size = fileList.size();
        for (int i = 0; i < size; i++) {
            jsonArray.put(i + getUriSuffix(fileList.get(i)));
        }
        String filename = jsonArray.toString();
        
        if (params == null) {
            params = new HashMap<String, String>();
        }
        
        params.put("scope", scope);
        params.put("filename", filename);
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        
        HttpRequestHelper.Callback mCallback = new HttpRequestHelper.Callback() {
            
            @Override
            public Object doParse(JSONObject response) throws JSONException {
                return response;
            }
            
            @Override
            public void onSuccess(Object object) {
                getTokenSuccess((JSONObject)object);
            }
            
            @Override
            public void onError(int retCode) {
                SwitchLogger.d(FileUploader.class.getSimpleName(), "FileUploader.getTokenError()");
                // Code 123 also shows a format tip; every token error reports onFailed(-1, 0), and
                // no upload starts.
                if (retCode == 123) {
                    Tip.show(context, "文件格式错误，仅限jpg/png/gif/amr");
                }
                if (uploadCallback != null) {
                    uploadCallback.onFailed(-1, 0);
                }
                
                mtaReport("get_token_failure", "ret=" + retCode);
            }
        };
        
        HttpRequestHelper request = new HttpRequestHelper(context, mCallback);
        request.startGetting("/mobi/v1/qiniu/upload_token_get.json", params);
    }
    
    //获取token成功
    private void getTokenSuccess(JSONObject response) {
        SwitchLogger.d(FileUploader.class.getSimpleName(), "FileUploader.getTokenSuccess()");
        // 重新获取token时丢弃旧的文件信息
        qiniuFiles.clear();
        try {
            JSONObject dataObject = response.getJSONObject("data");
            int size = fileList.size();
            for (int i = 0; i < size; i++) {
                String filename = i + getUriSuffix(fileList.get(i));
                // A missing entry for any name throws, which lands in the catch as onFailed(-1,
                // 1).
                String key = dataObject.getJSONObject(filename).getString("key");
                String token = dataObject.getJSONObject(filename).getString("token");
                qiniuFiles.add(new QiniuFile(fileList.get(i), token, key));
            }
            // Reset so that uploads with fresh tokens start from the first file.
            index = 0;
            
            uploadFiles();
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadCallback != null) {
                uploadCallback.onFailed(-1, 1);
            }
            
            mtaReport("parse_token_failure", e.toString());
        }
    }
    
    //获取上传文件的后缀名，如format:.jpg
    private String getUriSuffix(File file) {
        // Takes the text after the last slash of the file URI, then the part after its last dot,
        // and lowercases it with a leading dot: IMG_1.JPG gives .jpg. A name without a dot yields
        // a dot plus the whole name.
        Uri uri = Uri.fromFile(file);
        String uriPath = uri.toString();
        String[] splitsFile = uriPath.split("/");

        if (splitsFile != null
                && splitsFile.length > 0) {
            String files = splitsFile[splitsFile.length - 1];
            String[] splitsPaths = files.split("\\.");
            if (splitsPaths != null
                    && splitsPaths.length > 0) {
                String prefix = "." + splitsPaths[splitsPaths.length - 1];
                prefix = prefix.toLowerCase();
                return prefix;
            }
        }
        return "";
    }
        
    //将图片上传至云存储
    private void uploadFiles() {
		isCancel = false;
    	SwitchLogger.d(FileUploader.class.getSimpleName(), "FileUploader.uploadFiles()   index = " + index);
    
        // Covers a retry with an index past the end, or an empty file list: onFailed(index, 3) is
        // reported and nothing is uploaded.
        final int failSize = qiniuFiles.size();
        
        // 此处一定要检查异常的一种情况，token获取成功了，但是上传的时候告诉我数量不够，那么报异常出来
        if (index >= failSize) {
            if (uploadCallback != null) {
                uploadCallback.onFailed(index, 3);
            }
            
            mtaReport("index_out_of_bounds", "index=" + index + ",size=" + qiniuFiles.size());
            return;
        }
        
        if (uploadCallback != null) {
            // Zero progress is sent only here, so files started from complete get no initial zero.
            uploadCallback.onProgress(index, 0);
        }
        QiniuSdk.putFile(context, qiniuFiles.get(index), callback);
    }
    
    /**
     * One callback instance serves every put, and it tells files apart only through the index
     * field.
     */
    QiniuSdk.Callback callback = new QiniuSdk.Callback() {
        
        @Override
        public void progress(String key, double percent) {
            SwitchLogger.d(FileUploader.class.getSimpleName(), "onProcess() key:" + key + ",percent:" + percent);
            if (isCancel) {
                return;
            }
            if (uploadCallback != null) {
                uploadCallback.onProgress(index, percent);
            }
        }
        
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (response != null) {
                SwitchLogger.d(FileUploader.class.getSimpleName(), "Complete!index ="
                        + index + ",key:" + key + " ,statusCode: "
                        + info.statusCode + ",error:" + info.error + ",reqId:"
                        + info.reqId + "," + info.path
                        + "id:" + info.id + ",path:" + info.path
                        + ",response:" + response.toString());
            }

            // Failure is checked before cancellation, so a failed upload after cancel goes to
            // onFailure, which stays silent, and onCancel is not sent.
            if (info.isOK() == false) {
                onFailure(info);
                return;
            }

            if (isCancel) {
                if (uploadCallback != null) {
                    uploadCallback.onCancel(index);
                }
                return;
            }
            
            // With no UploadCallback or a null response, nothing is reported, but index still
            // advances and the next file starts. A failed ext completion stops the chain without
            // advancing.
            if (uploadCallback != null && response != null) {
                if (!completeExt(response, key)) {
                    uploadCallback.onFailed(index, 4);
                    SwitchLogger.d(FileUploader.class.getSimpleName(), "fail,complete ext fail with key:" + key);
                    return;
                }
                uploadCallback.onSuccess(index, key, response.toString());
            }

            index++;

            // After the last file, index equals the list size, and no separate finished callback
            // is sent.
            if (index < qiniuFiles.size()) {
                QiniuSdk.putFile(context, qiniuFiles.get(index), callback);
            }
        }
        
        // Keeps the server's ext unless it is missing, empty or the text "null"; otherwise the ext
        // is copied from the key's last dot, so key abc.png adds .png. A key without a dot fails.
        private boolean completeExt(JSONObject response, String filename) {
            //补全ext
            String ext = response.optString("ext", null);
            if (TextUtils.isEmpty(ext) == false &&
                    ext.equals("null") == false) {
                return true;
            }

            int point = filename.lastIndexOf(".");
            if (point < 0) {
                return false;
            }

            ext = filename.substring(point);
            SwitchLogger.d(FileUploader.class.getSimpleName(), "complete ext with:" + ext);
            try {
                response.put("ext", ext);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } 

            return true;
        }
        
        // Leaves index on the failed file, so retry(index) resumes there with the existing tokens.
        private void onFailure(ResponseInfo info) {
            SwitchLogger.d(FileUploader.class.getSimpleName(), "upload onFial, detail:" + info.error);
            if (isCancel) {
                return;
            }
            
            if (uploadCallback != null) {
                uploadCallback.onFailed(index, 2);
            }
            
            mtaReport("upload_file_to_qiniu_failure", "statusCode:" + info.statusCode);
        }

        @Override
        public boolean isCancelled() {
            return isCancel;
        }
        
    };
    
    /**
     * 
     * @param index 表示从第几个图片开始上传，从0开始，0表示从第一张开始上；index为-1表示重新执行上传流程
     */
    public void retry(int index) {
        // -1 fetches new tokens and starts over from the first file; any other index reuses the
        // current tokens and resumes at that file.
        if (index == -1) {
            getToken();
        } else {
            this.index = index;
            uploadFiles();
        }
    }
    
    /**
     * Only sets the flag; a later good completion then reports onCancel and stops the chain
     * instead of advancing.
     */
    public void cancel() {
        isCancel = true;
    }
    
    
    
    /**
     * Every failure is counted under one event with its reason and the app version; Qiniu upload
     * failures are also sent through GMQReport.
     */
    private void mtaReport(String reason, String detail) {
        Properties properties = new Properties();
        properties.put("reason", reason);
        
        String curVersion = ActivityUtil.getCurrentVersionName(context);
        properties.put("detail", curVersion + ";" + reason + ";" + detail);
        MtaNewCfg.count(context, "v210_file_upload_failure", properties);
        
        if (reason.equals("upload_file_to_qiniu_failure")) {
            GMQReport.report(context, 2, curVersion + ";" + detail);
        }
    }
    
    public interface UploadCallback {
        public void onProgress(int index, double percent);
        public void onSuccess(int index, String key, String url);
        public void onFailed(int index, int failedSource);
        public void onCancel(int index);
    }
}
