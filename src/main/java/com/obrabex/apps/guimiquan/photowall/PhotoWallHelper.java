/*
 * Static helpers that launch the photo wall picker, the camera and a cropper for a calling
 * Activity, and read the picker's result back. Each launcher uses its own request code: 4097 for
 * the picker, 4098 for the camera and 4099 for cropping. onActivityResult only recognises 4097
 * together with result code 4100. The camera and crop launchers create a millisecond-named .jpg
 * path under external storage with createFileOnSDCard and return that File, or null on failure, so
 * the caller must keep it until its own result callback arrives.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Description:
 *     相册助手
 */
public class PhotoWallHelper {

    /**
     * 打开相册
     * @param activity {@link Activity}
     * @param maxCount 可选中的最大图片数量
     **/
    public static void openPhotowall(Activity activity, int maxCount) {
        openPhotowall(activity, maxCount, null);
    }

    /**
     * 打开相册，from 为统计用的来源页面
     **/
    public static void openPhotowall(Activity activity, int maxCount, String from) {
        // A maxCount of 0 or below returns silently, so no activity starts and no 4097 result will
        // ever come back.
        if (maxCount < 1) {
            return;
        }
        Intent intent = new Intent(activity, PhotoWallActivity.class);
        intent.putExtra("intent_key_stragety", new PhotoSelectedStrategy());
        intent.putExtra("max_count", maxCount);
        intent.putExtra("exclude_gif", false);
        // from is null when reached through the two-argument overload.
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 4097);
    }
    
    
    /**
     * 打开相册，不包括gif格式
     * @param activity {@link Activity}
     * @param maxCount 可选中的最大图片数量
     **/
    public static void openPhotowallExcludeGif(Activity activity, int maxCount) {
        if (maxCount < 1) {
            return;
        }
        Intent intent = new Intent(activity, PhotoWallActivity.class);
        intent.putExtra("intent_key_stragety", new PhotoSelectedStrategy());
        intent.putExtra("max_count", maxCount);
        // Same launch as openPhotowall except that GIFs are excluded and no "from" extra is sent.
        intent.putExtra("exclude_gif", true);
        activity.startActivityForResult(intent, 4097);
    }
    
    /**
     * 打开相机
     * @param activity {@link Activity}
     *
     * @return 拍照后生成图片，需调用者自己删除
     **/ 
    public static File openCamera(Activity activity) {
        // Without external storage there is nowhere to put the capture, so a toast is shown and
        // null is returned before any intent is sent.
        if(!DeviceInfo.isSDCardAvailable()){
            Toast.makeText(activity, "sdcard is not available", Toast.LENGTH_SHORT).show();
            return null;
        }
        
        try {
            // Only the directory is created here; the file itself is written later by the camera
            // app through EXTRA_OUTPUT. Two calls within the same millisecond would get the same
            // name.
            File file = PhotoWallHelper.createFileOnSDCard("data/" + activity.getPackageName() + "/camera", System.currentTimeMillis() + ".jpg");
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, 4098);
            return file;
        }
        catch (Exception e) {
            // Any failure, including ActivityNotFoundException when no camera app handles the
            // intent, ends in a toast and a null return.
            e.printStackTrace();
            Toast.makeText(activity, "Exception: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * 图片裁剪
     * @param activity {@link Activity}
     * @param croppedPath 被裁剪图片路径
     * @param width 裁剪框宽
     * @param height 裁剪框高
     * 
     * @return 裁剪返回路径
     **/
    public static File openCrop(Activity activity, String croppedPath, int width, int height) {

        if(!DeviceInfo.isSDCardAvailable()){
            Toast.makeText(activity, "sdcard is not available", Toast.LENGTH_SHORT).show();
            return null;
        }
        
        try {
            // croppedPath is the source image; the result goes to a fresh file under the crop
            // directory.
            Uri originUri = Uri.fromFile(new File(croppedPath));

            File file = PhotoWallHelper.createFileOnSDCard("data/" + activity.getPackageName() + "/crop", System.currentTimeMillis() + ".jpg");
            Uri outputUri = Uri.fromFile(file);

            // SDK levels above 9 use the Crop library and level 9 or below uses the system crop
            // intent. Both report back with request code 4099.
            if (Build.VERSION.SDK_INT > 9) {//2.3以上
                thirdLibCrop(activity, width, height, originUri, outputUri);
            }
            else {
                systemCrop(activity, width, height, originUri, outputUri);
            }
            // The returned file is only the target; it holds the cropped image once the crop
            // activity finishes successfully.
            return file;
        } catch (Exception e) {
            // Unlike openCamera, a failure here is only logged, with no toast.
            ULog.d("Exception: " + e.toString());
            e.printStackTrace();
        }
        return null;
    }
    
    
    /** 
     * 开源库裁剪
     * @param originUri 源图片路径
     * @param outputUri 输出图片路径
     **/
    private static void thirdLibCrop(Activity activity, int width, int height, Uri originUri, Uri outputUri) {
        // width and height act as both the aspect ratio and the maximum output size, so 300 and
        // 300 give a square crop of at most 300×300 pixels.
        Crop.of(originUri, outputUri).withAspect(width, height).withMaxSize(width, height).start(activity, 4099);
    }
    
    /** 
     * 系统相机裁剪
     **/
    private static void systemCrop(Activity activity, int width, int height, Uri originUri, Uri outputUri) {
        //调用系统裁剪API
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(originUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);  
        intent.putExtra("aspectY", height);  
        intent.putExtra("outputX", width);  
        intent.putExtra("outputY", height);  
        // With return-data false the cropped image is written to outputUri instead of coming back
        // inline in the result intent.
        intent.putExtra("return-data", false);  
        intent.putExtra("noFaceDetection", false); // 人脸识别
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, 4099);
    }
    
    /** 
     * 从onActivityResult返回的数据中获取图片
     * 
     * @param requestCode 请求码
     * @param resultCode 结果码
     * 
     * @return 成功时，返回图片路径，否则，返回空集合
     **/
    public static ArrayList<String> onActivityResult(int requestCode, int resultCode, Intent data) {
        // data must be non-null in this case; the method returns whatever list the picker stored
        // under "image_paths".
        if (requestCode == 4097 && resultCode == 4100) {
            return data.getStringArrayListExtra("image_paths");
        }
        
        // Camera (4098) and crop (4099) results, as well as cancellations, all yield a new empty
        // list, so callers read those images through the File returned at launch.
        return new ArrayList<String>();
    }

    /**
     * 在SDCard上创建文件
     */
    private static File createFileOnSDCard(String dirPath, String fileName) {
        // For example, "data/<package>/camera" becomes "<external root>/data/<package>/camera".
        String dirFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirPath ;
        // The mkdirs result is ignored; if it fails, the later write by the camera or crop
        // activity is what fails.
        new File(dirFullPath).mkdirs();
        String filePath = dirFullPath + "/" + fileName;
        return new File(filePath);
    }

}
