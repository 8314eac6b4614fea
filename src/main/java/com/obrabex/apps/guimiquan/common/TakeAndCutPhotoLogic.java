/*
 * Lets an Activity have the user pick one photo from the photo wall, crop it to an outputSize by
 * outputSize image, and receive the cropped file through a callback. openPhotowall stores the
 * callback and size first. The Activity must then forward its onActivityResult here: the pick
 * result starts the crop and records its target file, and the crop result passes that file to the
 * callback.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.util.ArrayList;

public class TakeAndCutPhotoLogic {
    private Activity activity;
    private int outputSize;
    private IChoosePicCallback callback;
    /**
     * Target of the current crop, set when the crop starts.
     */
    private File file;
    
    public TakeAndCutPhotoLogic(Activity activity) {
        this.activity = activity;
    }
    
    public void openPhotowall(IChoosePicCallback callback, int outputSize) {
        this.outputSize = outputSize;
        this.callback = callback;
        PhotoWallHelper.openPhotowall(activity, 1);
    }
    
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // 4097: photo wall pick result
        if(requestCode == 4097){
            ArrayList<String> guimiPath = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
            // A null or empty pick counts as a cancel, and no crop starts.
            if(guimiPath == null || guimiPath.size() == 0){
                Tip.show(activity, R.string.upload_icon_cancle);
                return;
            }
            
            file = PhotoWallHelper.openCrop(activity, guimiPath.get(0), outputSize, outputSize);
        }
        
        // 4099: system crop result
        if(requestCode == 4099 && resultCode == Activity.RESULT_OK) {
            // file stays null if no pick result has started a crop on this object.
            if(file != null) {
                callback.onChoosePicSucc(file);
            } else {
                Tip.show(activity, "裁剪失败");
            }
        }
    }
    
    public String getTempIconFilePath() {
        return (file != null) ? file.getAbsolutePath() : "";
    }
    
    public interface IChoosePicCallback {
        public void onChoosePicSucc(File file);
    }
}
