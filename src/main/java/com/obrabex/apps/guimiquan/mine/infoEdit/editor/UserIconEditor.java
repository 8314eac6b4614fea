/*
 * Lets the user replace their profile icon in three asynchronous steps: a photo is picked and cut
 * through TakeAndCutPhotoLogic, the result is compressed and uploaded behind a progress dialog
 * through UpLoadUserIconLogic, and the returned source string is sent as the "avatar" field
 * through InfoSetter. Each step starts from the previous step's callback, and the parsed server
 * reply reaches FinishEditCallback as the new icon and completion degree. The owning activity's
 * results reach the photo helper only through finishEdit. Both helpers are created lazily and kept
 * for later edits.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.TakeAndCutPhotoLogic;
import com.obrabex.apps.guimiquan.common.UpLoadUserIconLogic;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoEditLogic;
import com.obrabex.apps.guimiquan.util.ULog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIconEditor implements InfoEditor<String> {
    private Activity activity;
    private FinishEditCallback callback;
    
    /**
     * Created on the first edit call; uploadIcon runs only from the picker callback, so it can
     * read this field without a null check.
     */
    private TakeAndCutPhotoLogic takeAndCutPhotoLogic;
    private UpLoadUserIconLogic uploadIconLogic;
    
    public UserIconEditor(Activity activity, FinishEditCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
    
    @Override
    public void edit(String oldVal) {
        if(null == takeAndCutPhotoLogic) {
            takeAndCutPhotoLogic = new TakeAndCutPhotoLogic(activity);
        }
        
        // oldVal is not used: the new icon always comes from the picker, and only a successful
        // pick continues to uploadIcon.
        takeAndCutPhotoLogic.openPhotowall(new TakeAndCutPhotoLogic.IChoosePicCallback() {
            @Override
            public void onChoosePicSucc(File selectFile) {
                uploadIcon(selectFile);    
            }
        }, 640);
    }
    
    private void uploadIcon(File selectFile) {
        // A missing or deleted file ends the flow silently: no dialog is shown and the callback is
        // not told.
        if(null == selectFile ||!selectFile.exists()) {
            return;
        }
        
        if(null == uploadIconLogic) {
            uploadIconLogic = new UpLoadUserIconLogic(activity);
        }
        
        // The dialog is shown before the upload starts and is handed to compressAndUploadPic,
        // which passes it back in onUploadSucc so submitAvatar can advance and dismiss it.
        final ProgressDialog uploadIconDialog = uploadIconLogic.createUploadDialog();
        uploadIconDialog.show();
        // selectFile only gates this step; the path compressed and uploaded is the temp icon path
        // held by takeAndCutPhotoLogic.
        uploadIconLogic.compressAndUploadPic(takeAndCutPhotoLogic.getTempIconFilePath(), new UpLoadUserIconLogic.IUploadUserIconCallback() {
            @Override
            public void onUploadSucc(ProgressDialog progressDialog, String src) {
                ULog.d(" FileName=" + src);
                submitAvatar(progressDialog, src);
            }
        }, uploadIconDialog);
    }
    
    private void submitAvatar(final ProgressDialog dialog, String avatarUri) {
        // A null or empty source leaves nothing to save, so the dialog is closed here and the
        // callback is skipped.
        if(null == avatarUri || avatarUri.length() <= 0) {
            dialog.dismiss();
            return;
        }
        
        // Progress stays at 99 while the profile update is pending; onSuccess or onError dismisses
        // the dialog.
        dialog.updateProgress(99);
        
        InfoSetter infoSeter = new InfoSetter(activity);
        infoSeter.setParams("avatar", avatarUri);
        infoSeter.start(new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                // The reply may arrive after the activity is gone; in that case nothing, the
                // dialog included, is touched.
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                
                // data is the InfoSetterResult built by doParse below.
                InfoSetterResult result = (InfoSetterResult)data;
                dialog.dismiss();
                if(null != callback) {
                    callback.onIconEdited(result.getAvater(), result.getCompleteDegree());
                }
            }
            
            @Override
            public void onError(int errorNo) {
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                
                dialog.dismiss();
                MineInfoEditLogic.tips(activity, errorNo);
            }
            
            @Override
            public Object doParse(JSONObject jObj) throws JSONException {
                // Reads data.icon and data.finishRate; a missing key or wrong type makes getString
                // or getInt throw JSONException.
                JSONObject result = jObj.getJSONObject("data");
                return new InfoSetterResult(result.getString("icon"), result.getInt("finishRate"));
            }
        });
    }
    
    @Override
    public void finishEdit(int requestCode, int resultCode, Intent data) {
        // Before the first edit there is no photo helper, so results that arrive earlier are
        // dropped.
        if(null == takeAndCutPhotoLogic) {
            return;
        } 
        takeAndCutPhotoLogic.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Carries the two parsed reply fields from doParse to onSuccess, which receives them only as
     * Object.
     */
    private static class InfoSetterResult{
        private String _avater;
        private int _completeDegree;
        
        public InfoSetterResult(String avater, int completeDegree) {
            _avater = avater;
            _completeDegree = completeDegree;
        }
        
        public String getAvater() {
            return _avater;
        }
        
        public int getCompleteDegree() {
            return _completeDegree;
        }
    }
    
    /**
     * Implemented by the caller to receive the stored icon string and the completion degree from
     * the server reply.
     */
    public interface FinishEditCallback {
        public void onIconEdited(String newAvater, int completeDegree);
    }
}
