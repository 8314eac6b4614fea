/*
 * Builds preview entries for local images by reading only their pixel size, marking each as GIF by
 * extension and as long by aspect ratio and size.
 */
package com.obrabex.apps.guimiquan.threads.common;

import android.graphics.BitmapFactory;

import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;

import java.util.ArrayList;
import java.util.List;

public class PublishDisplayUtil {

    public static boolean isGif(String filePath) {
        // Compares the last three characters case-insensitively, so "a.GIF" counts as a GIF.
        String extension = filePath.substring(filePath.length() - 3, filePath.length());
        if(extension == null) {
            return false;
        }  

        if(extension.equalsIgnoreCase("gif")) {  
            return true;  
        } 
        return false;  
    }

    /**
     * 通过图片，生成预览数据集合
     * @param imgPathList 图片地址集合
     * @return 生成的预览数据集合
     */
    public static List<PostImgEntity> genPostImgList(List<String> imgPathList){
        List<PostImgEntity> postImgList = new ArrayList<PostImgEntity>();
        for(int i=0;i<imgPathList.size();i++) {
            String imgPath = imgPathList.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image bounds, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            boolean bGif = isGif(imgPath);
            boolean bLong = isLongPic(width, height);
            ArrayList<StickerEntity> stickerList = new ArrayList<StickerEntity>();
            // Each entry starts with an empty sticker list and 0 in the sixth argument.
            PostImgEntity postImg = new PostImgEntity(imgPath, bGif, bLong, width, height, 0, stickerList);
            postImgList.add(postImg);
            
        }
        return postImgList;
    }
    
    /**
     * 判断图片是否是长图
     * @param width 图片宽度
     * @param height 图片高度
     * @return true表示是长图、false表示非长图
     */
    public static boolean isLongPic(int width, int height) {
        // A zero side cannot be classed, so it returns false.
        if (width == 0 || height == 0) {
            return false;
        }
        
        boolean isLongPic = false;
        // Long only when a side exceeds 1280 and one side is at most 0.4 of the other. Example:
        // 500x2000 gives 0.25, so true; 500x1000 has no side over 1280, so false.
        boolean isIj1 = (double) width * 1 / height > 0.4 && (double) height * 1 / width > 0.4;
        boolean isIj2 = width > 1280 || height > 1280;
        if (isIj1 || !isIj2) {
            isLongPic = false;
        } else {
            isLongPic = true;
        }
        
        return isLongPic;
    }


}
