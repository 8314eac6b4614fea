/*
 * Builds paths on external storage for recorded videos, preview images and sliced frames, and
 * creates directories as they are needed. The layout nests: <external storage>/data/<package
 * name>/record_video, then its preview subdirectory, then preview/slice_frames. Unique names come
 * from a random UUID with the hyphens removed, giving 32 hex characters. The slice directory can
 * also be listed or emptied.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class VideoStorageUtil {

    /**
     * Only the directory is created; the returned .mp4 path itself does not exist yet.
     */
    public static String createVideoFileUnique(Context context){
        String dir = getVideoDir(context);
        mkdirsIfNoExists(dir);
        String fileName = UUID.randomUUID().toString().replace("-", "") + ".mp4";
        return dir + File.separator + fileName;
    }

    public static String createPreviewFileUnique(Context context){
        String dir = getPreviewDir(context);
        mkdirsIfNoExists(dir);
        String fileName = UUID.randomUUID().toString().replace("-", "") + ".jpeg";
        return dir + File.separator + fileName;
    }

    /**
     * The returned path keeps %03d unformatted, for whatever later numbers the frames: for a video
     * name clip, number 7 would give clip_007.jpeg.
     */
    public static String createSliceFilePattern(Context context,String videoFileName){
        String dir = getSliceDir(context);
        mkdirsIfNoExists(dir);
        return dir + File.separator + videoFileName + "_%03d.jpeg";
    }

    public static void clearSliceDir(Context context){
        clearDir(getSliceDir(context));
    }

    public static String[] getSliceFile(Context context){
        return fileList(getSliceDir(context));
    }

    /**
     * Returns the full paths of the directory's direct entries, or null when the path is not an
     * existing directory.
     */
    private static String[] fileList(String dirPath){
        File file = new File(dirPath);
        if(file.exists() && file.isDirectory()){
            String[] fileNames = file.list();
            if(fileNames.length > 0){
                for(int i = 0 ;i < fileNames.length ;i++){
                    fileNames[i] = dirPath + File.separator + fileNames[i];
                }
            }
            return fileNames;
        }else{
            return null ;
        }
    }

    private static String getSliceDir(Context context){
        return getPreviewDir(context) + File.separator + "slice_frames";
    }

    private static String getPreviewDir(Context context){
        return getVideoDir(context) + File.separator + "preview";
    }

    /**
     * Every other directory here sits under this one, which depends only on external storage and
     * the package name.
     */
    private static String getVideoDir(Context context){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/record_video";
    }

    private static void mkdirsIfNoExists(String path){
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * Deletes only direct entries and keeps the directory itself; File.delete does not remove a
     * subdirectory that is not empty.
     */
    private static void clearDir(String dirPath){
        File file = new File(dirPath);
        if(file.exists() && file.isDirectory()){
            String[] fileNames = file.list();
            if(fileNames != null && fileNames.length > 0){
                for(int i = 0 ;i < fileNames.length ;i++){
                    String path = dirPath + File.separator + fileNames[i];
                    new File(path).delete();
                }
            }
        }
    }
}
