/*
 * Uploads the files from a list of local paths through one FileUploader batch, skipping any path
 * whose file is missing, and reports each file's result, an overall progress figure, completion
 * and failure to the caller's callback. fileLs and uploadFilePathLs are filled together, so a
 * position reported by the uploader maps back to the local path it came from. onFinish is called
 * at once for an empty list or when no file exists, and otherwise when the success for the last
 * position arrives.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDraftAttachmentsUploader {
    public interface UploadCallback {
        void onFinish();

        /**
         * 一张图片上传成功
         */
        void onOnePicSucc(String localPath, String url, int size);

        void onProgress(int progress);

        void onFail();
    }

    public static void uploadAttachment(Context context, List<String> filePathLs, final UploadCallback callback) {
        // An empty list finishes at once, and no uploader is created.
        if (filePathLs.isEmpty()) {
            callback.onFinish();
            return;
        }

        ArrayList<File> fileLs = new ArrayList<File>();

        final List<String> uploadFilePathLs = new ArrayList<String>();
        // A path is kept only if its file exists, and it is added to both lists at the same
        // moment, so index i in fileLs and uploadFilePathLs names the same file.
        for (String filePath : filePathLs) {
            File file = new File(filePath);
            if (file.exists()) {
                fileLs.add(file);
                uploadFilePathLs.add(filePath);
                SwitchLogger.d("PostDraftAttachmentsUploader", String.format("uploadAttachment: upload path:%s", filePath));
            }
        }
        final int attachmentSize = fileLs.size();//根据文件数组算出实际传的文件数
        final JSONArray imageInfoArray = new JSONArray();
        if (attachmentSize == 0) {
            callback.onFinish();
            return;
        }

        // If none of the paths exist, the upload finishes above before this division. Each file gets
        // an equal integer share, e.g. 3 files give 32 each.
        final int percentPerAttachment = 97 / attachmentSize;
        new FileUploader(context, "attachment", fileLs, new FileUploader.UploadCallback() {

            @Override
            public void onSuccess(int postion, String filePath, String response) {
                SwitchLogger.d("PostDraftAttachmentsUploader", "one pic succ;onSuccess: ");
                try {
                    imageInfoArray.put(new JSONObject(response));
                    // The response must be a JSON object with an integer "size". If it is not, the
                    // error is logged and onOnePicSucc is skipped for this file, but the
                    // completion check below still runs.
                    int size = new JSONObject(response).getInt("size");
                    callback.onOnePicSucc(uploadFilePathLs.get(postion), filePath, size);
                } catch (JSONException e) {
                    SwitchLogger.e("PostDraftAttachmentsUploader", "图片信息生成出错");
                }

                // Completion is tied to the success of the last position. For example, with 3
                // files onFinish fires when position 2 succeeds, even if that file's response
                // could not be parsed.
                if (postion == attachmentSize-1) {
                    callback.onFinish();
                }
            }

            @Override
            public void onProgress(int postion, double progress) {
                // Progress for each file is scaled into that file's share. For example, with 3
                // files each share is 32, so position 1 at progress 0.5 gives 32*1 + 0.5*32 = 48.
                int currentProgress = (int) (percentPerAttachment * postion + progress * percentPerAttachment);
                callback.onProgress(currentProgress);
            }

            @Override
            public void onFailed(int postion, int errorCode) {
                SwitchLogger.e("PostDraftAttachmentsUploader", "上传附件失败,code=" + errorCode);
                // A failure reports onFail. onFinish is not called from this path.
                callback.onFail();
            }

            @Override
            public void onCancel(int postion) {
                // A cancel is only logged, and the caller receives neither onFinish nor onFail.
                SwitchLogger.e("PostDraftAttachmentsUploader", "取消上传附件");
            }

        }).execute();
    }
}
