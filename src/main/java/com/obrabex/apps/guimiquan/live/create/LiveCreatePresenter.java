/*
 * Drives the create-live screen: it shows the user's profile, controls the camera through
 * CameraUtil and lets the user pick a cover. On submit it confirms through a dialog, uploads the
 * cover if needed, requests the room and opens the anchor screen. The cover lives in two fields,
 * the local cropped file and the uploaded path, and picking a new cover clears the uploaded one so
 * it is sent again. A loading dialog covers the upload and the request and is cancelled when
 * either succeeds, fails or is cancelled.
 */
package com.obrabex.apps.guimiquan.live.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.live.anchor.LiveAnchorActivity;
import com.obrabex.apps.guimiquan.live.common.LiveAlertDialog;
import com.obrabex.apps.guimiquan.live.common.LiveUserEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class LiveCreatePresenter {
    private ILiveCreateView mLiveCreateView;
    private CameraUtil mCameraUtil;
    private String mHeadIcon;
    private String mName;
    /**
     * Absolute path of the cropped local cover file. It is deleted when replaced or after a room
     * is created.
     */
    private String mCoverFilePath;
    private Activity mActivity;
    /**
     * Server path of the uploaded cover, reused on retry so the file is not uploaded twice. It is
     * null until an upload succeeds and again after a new pick.
     */
    private String mCoverRemotePath;
    private TakeCoverPictureUtil mTakeCoverPictureUtil;
    
    public LiveCreatePresenter(Activity activity,ILiveCreateView liveCreateView) {
        mLiveCreateView = liveCreateView;
        mActivity = activity;
        // CameraUtil keeps the texture view it gets here, so the view must already exist.
        mCameraUtil = new CameraUtil(mLiveCreateView.getCameraTextureView());
    }


    public void initData() {
        mHeadIcon = MineInfoModel.instance().getIcon();
        mName = MineInfoModel.instance().getName();
        mLiveCreateView.updateUserView(mHeadIcon, mName);
    }

    private void uploadCover() {
        FileUploader uploader = new FileUploader(mActivity, "attachment",
                                                 new File(this.mCoverFilePath),
                                                 new FileUploader.UploadCallback() {

                                                     @Override
                                                     public void onSuccess(int actionId,
                                                                           String fileName,
                                                                           String path) {
                                                         // The file name abc.jpg becomes /abc.jpg. It is
                                                         // stored for retries, and the flow goes on to the
                                                         // room request.
                                                         mCoverRemotePath = "/" + fileName;
                                                         create(mCoverRemotePath);
                                                     }

                                                     @Override
                                                     public void onProgress(int actionId,
                                                                            double progress) {
                                                     }

                                                     @Override
                                                     public void onFailed(int actionId,
                                                                          int failedCode) {
                                                         // An upload failure ends the flow: the dialog closes
                                                         // and the failure code becomes a tip.
                                                         GmqLoadingDialog.cancel();
                                                         GmqTip.show(mActivity, failedCode);
                                                     }

                                                     @Override
                                                     public void onCancel(int actionId) {
                                                         GmqLoadingDialog.cancel();
                                                         GmqTip.show(mActivity, R.string.net_error);
                                                     }
                                                 });
        uploader.execute();
    }

    public void createLive() {
        judgeNetwork();
    }
    
    /**
     * Creation starts only when the user confirms with OK; cancelling does nothing.
     */
    private void judgeNetwork() {
        LiveAlertDialog.show(mActivity,new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                create();
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        });
    }
    
    /**
     * Chooses the cover source in order: an already uploaded path, then no cover, then an upload
     * of the local file that calls create(path) on success. After a failed room request, a retry
     * reuses mCoverRemotePath without uploading again.
     */
    private void create(){
        GmqLoadingDialog.create(mActivity, "直播创建中...");
        if (!TextUtils.isEmpty(mCoverRemotePath)) {
            create(mCoverRemotePath);
            return;
        }

        if (TextUtils.isEmpty(mCoverFilePath)) {
            create(null);
            return;
        }
        uploadCover();
    }

    private void create(String coverPath) {
        String auth = LoginBusiness.getInstance().getAccount().getAuth();
        // Read once and captured, so the success handler stores the same title that was sent.
        final String title = mLiveCreateView.getTitleDesc();
        LiveCreateModel.createLive(mActivity.getApplicationContext(),
                                   auth,
                                   title,
                                   coverPath, 
                                   new NHttpRequestHelper.Callback<LiveEntity>() {
                                       @Override
                                       public LiveEntity doParse(JSONObject resultJson) throws JSONException {
                                           JSONObject data = resultJson.getJSONObject("data");
                                           return LiveCreateModel.parseLiveRoom(data);
                                       }

                                       @Override
                                       public void onSuccess(LiveEntity liveRoom) {
                                           GmqLoadingDialog.cancel();
                                           // The dialog is cancelled first either way, then
                                           // nothing else happens if the screen is already
                                           // finishing.
                                           if(mLiveCreateView.isDestory()){
                                               return ;
                                           }
                                           // The local cover is deleted only on success, so a
                                           // failed attempt can retry with the same file.
                                           delFile(mCoverFilePath);
                                           // The reply gives parseLiveRoom no anchor or title, so
                                           // the current user and the sent title are attached
                                           // here.
                                           String liveMasterId = MineInfoModel.instance().getUid();
                                           LiveUserEntity userEntity = new LiveUserEntity(liveMasterId, mHeadIcon, mName);
                                           liveRoom.setUserEntity(userEntity);
                                           liveRoom.setTitle(title);
                                           LiveAnchorActivity.start(mActivity, liveRoom);
                                           mLiveCreateView.finishActivity();
                                       }

                                       @Override
                                       public void onError(int errorCode, JSONObject resultJson) {
                                           GmqLoadingDialog.cancel();
                                           // Code 24 gets its own message about the title, and
                                           // every other error shows the generic network tip.
                                           if (errorCode == 24) {
                                               Tip.show(mActivity, "直播标题包含敏感词，请修改后重试");
                                           }
                                           else {
                                               Tip.show(mActivity, R.string.net_error);
                                           }
                                       }
                                   });
    }
    
    public void takeCoverPicture() {        
        // Created once and reused, so onActivityResult reaches the same instance that started the
        // pick.
        if(mTakeCoverPictureUtil == null){
            mTakeCoverPictureUtil = new TakeCoverPictureUtil(mActivity);
        }
        mTakeCoverPictureUtil.openPhotowall(new TakeCoverPictureUtil.IPicCallback() {
            
            @Override
            public void onSucc(File file) {
                // Deletes the previous local file and clears the remote path so the next submit
                // uploads this one. The preview bitmap is decoded at full size.
                delFile(mCoverFilePath);
                mCoverFilePath = file.getAbsolutePath();
                mCoverRemotePath = null;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                mLiveCreateView.updateLiveCoverView(bitmap);
            }
        });
    }
    
    /**
     * Does nothing for empty paths or missing files. The delete result is not checked.
     */
    private void delFile(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            return ;
        }
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
    }
    
    public void startCamera() {
        mCameraUtil.startCamera();
    }
    
    public void destroyCamera() {
        mCameraUtil.destroyCamera();
    }

    public void hideInputPanel() {
        ActivityUtil.hideInputPanel(mActivity);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any pick was started are ignored.
        if(mTakeCoverPictureUtil != null){
            mTakeCoverPictureUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
