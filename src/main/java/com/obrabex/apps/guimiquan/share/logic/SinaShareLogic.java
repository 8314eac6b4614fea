/*
 * Prepares content for a Sina share by moving any in-memory image to a cache file and then passing
 * the content and the file path to SinaShareController. The image is saved only if external
 * storage is mounted, the app may write to it and more than 100 KB are free. If any of these
 * fails, or saving fails, the path passed on is empty.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.SinaShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.libs.common.util.BitmapUtil;

import java.io.File;
import java.util.UUID;

public class SinaShareLogic {
    
    /**
     * Set at the start of shareToSina and used by the storage helpers, so they work only after
     * that assignment.
     */
    private Activity _activity;
    
    public void shareToSina(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        _activity = activity;
        String imgPath = "";
        if(shareContent.getImg() != null) {
            imgPath = saveBitmapToLocal(shareContent.getImg());
            // The bitmap is cleared from the content once the save is tried, so the controller
            // gets the image only through the path, which is empty when the save did not happen.
            shareContent.setImg(null);
        }
        SinaShareController controller = new SinaShareController(activity, shareContent, imgPath);
        controller.share();
    }
    
    private String saveBitmapToLocal(Bitmap bitmap) {
        if(!isSDReady()) {
            return "";
        }
        File path = StorageUtils.getOwnCacheDirectory(_activity, "data/" + _activity.getPackageName() + "/share");
        // A random UUID as the file name gives each share its own file in the share cache folder.
        File shareImg = new File(path.getAbsolutePath(), String.valueOf(UUID.randomUUID()));
        String imgPath = shareImg.getAbsolutePath();
        if(BitmapUtil.saveBitmapToFile(bitmap, imgPath)) {
            return imgPath;
        } else {
            return "";
        }
    }
    
    private boolean isSDReady() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
               && (hasExternalStoragePermission(_activity)) && (getSDFreeSize() > 100); 
    }
    
    private boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * A missing or non-directory storage path counts as 0 free space, which fails the check in
     * isSDReady.
     */
    private long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        if(path == null || !path.isDirectory()) {
            return 0;
        }
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        // Returns free space in KB: 50 free blocks of 4096 bytes give 204800 / 1024 = 200, which
        // is above the 100 isSDReady needs.
        return (freeBlocks * blockSize) / 1024;
    }

}
