/*
 * Uploads one image file in two stages: PicCompressQualityHelper first compresses it, and the
 * compressed file, or the original path if compression fails, is passed to FileUploader. Only
 * success is reported back, through UploadPicCallback; a failed upload shows a tip and never calls
 * the callback.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.PicCompressQualityHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.util.ArrayList;

public class UploadPicLogic {
    private Activity activity       = null;
    
    public interface UploadPicCallback{
        public void uploadPicSucc(String fileName);
    }
    
    public UploadPicLogic(Activity activity){
        this.activity = activity;
    }
        
    public void uploadPic(final String imgPath, final UploadPicCallback uploadPicCallback){
        
        PicCompressQualityHelper.Callback callback = new PicCompressQualityHelper.Callback() {
            
            @Override
            public void onSuccess(File file) {
                fileUpLoader(file.getAbsolutePath(), uploadPicCallback);
            }
            
            @Override
            public void onFail() {
                // Compression failure is not fatal: the uncompressed original is uploaded instead.
                fileUpLoader(imgPath, uploadPicCallback);
            }
        };
        
        PicCompressQualityHelper picCompressQualityHelper = new PicCompressQualityHelper(activity, callback);
        ArrayList<String> files = new ArrayList<String>();
        files.add(imgPath);
        picCompressQualityHelper.compressPic(activity, files);
    }
    
    private void fileUpLoader(String path, final UploadPicCallback uploadPicCallback) {
        // Any loading dialog already open is cancelled first, then a new one is opened for the
        // upload.
        GmqLoadingDialog.cancel();
        GmqLoadingDialog.create(activity, "正在上传图片…");
        
        FileUploader fileUpload = new FileUploader(activity, "chat", new File(path),
                new FileUploader.UploadCallback() {
                    @Override
                    public void onSuccess(int code, String fileName, String extra) {
                        GmqLoadingDialog.cancel();
                        // The returned name gets a leading slash, so abc.jpg becomes /abc.jpg.
                        uploadPicCallback.uploadPicSucc("/" + fileName);
                    }

                    @Override
                    public void onFailed(int taskId, int code) {
                        GmqLoadingDialog.cancel();
                        // Failure only closes the dialog and shows the code; the caller's callback
                        // is not invoked, so the caller gets no failure signal.
                        Tip.show(activity, "图片上传失败，请重试! code=" + code);
                    }

                    @Override
                    public void onProgress(int taskId, double fileOffset) {

                    }

                    @Override
                    public void onCancel(int taskId) {
                    }
                });

        fileUpload.execute();
    }
}
