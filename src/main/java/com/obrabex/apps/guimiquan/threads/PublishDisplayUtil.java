/*
 * Helpers for preparing picked images for a post: they flag GIFs by file extension and large, very
 * elongated images, and build PostImgEntity items from file paths using bounds-only decoding.
 */
package com.obrabex.apps.guimiquan.threads;

import android.graphics.BitmapFactory;

import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;

import java.util.ArrayList;
import java.util.List;

public class PublishDisplayUtil {
    public static boolean isGif(String filePath) {
        // Compares the last three characters ignoring case, so photo.GIF counts; paths shorter
        // than three characters throw.
        String postFix = filePath.substring(filePath.length() - 3, filePath.length());
        if (postFix != null && postFix.equalsIgnoreCase("gif")) {
            return true;
        }
        return false;
    }

    public static boolean isLongPic(int w, int h) {
        if (w != 0 && h != 0) {
            double scale = (w * 1.0) / h;
            // Long when either side is at most 0.4 of the other and a side exceeds 1280. For
            // example, 500x1500 gives 0.33 with a side of 1500, so true, while 400x1000 fails the
            // size test.
            if (scale <= 0.4 || ((h * 1.0) / w <= 0.4)) {
                if (w > 1280 || h > 1280) {
                    return true;
                }
            }
        }
        return false;
    }

    //根据filePathList 生成postEntityList
    public static List<PostImgEntity> genPostImgList(List<String> filePathList) {
        List<PostImgEntity> postEntityList = new ArrayList<>();
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int w = options.outWidth;
            int h = options.outHeight;
            boolean isGif = isGif(filePath);
            boolean isLongPic = isLongPic(w, h);
            PostImgEntity entity = new PostImgEntity(filePath, isGif, isLongPic, w, h, 0);
            postEntityList.add(entity);
        }

        return postEntityList;
    }

}
