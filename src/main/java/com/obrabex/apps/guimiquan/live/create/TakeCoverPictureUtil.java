/*
 * Runs the two-step cover flow: it opens the photo wall for one non-GIF image, starts a crop when
 * that result arrives, and hands the cropped file to the stored callback when the crop succeeds.
 * It works only if the activity passes its onActivityResult calls here, and the latest
 * openPhotowall callback replaces any earlier one.
 */
package com.obrabex.apps.guimiquan.live.create;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.util.ArrayList;

class TakeCoverPictureUtil {
    
    private Activity mActivity;
    private IPicCallback mCallback;
    private File mFile;
    
    public TakeCoverPictureUtil(Activity activity) {
        mActivity = activity;
    }
    
    public void openPhotowall(IPicCallback callback){
        mCallback = callback;
        PhotoWallHelper.openPhotowallExcludeGif(mActivity, 1);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4097: photo picked from the photo wall
        if (requestCode == 4097) {
            ArrayList<String> fileList = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
            // An empty or cancelled pick shows an error tip and starts no crop.
            if (fileList == null || fileList.size() == 0) {
                Tip.show(mActivity, R.string.post_add_forum_photo_take_error);
                return;
            }
            String filePath = fileList.get(0);
            // The crop target is 16 * 49 = 784 by 460. The returned file is kept until the crop
            // result arrives, and a null file later shows a crop-failed tip.
            mFile = PhotoWallHelper.openCrop(mActivity, filePath, 16 * 49, 460);
        }
        // 4099: crop finished
        if (requestCode == 4099 && resultCode == Activity.RESULT_OK ) {
            if (mFile != null) {
                mCallback.onSucc(mFile);
            }else{
                Tip.show(mActivity, "裁剪失败");
            }
        }
    }
    
    public interface IPicCallback{
        void onSucc(File file);
    }
}
