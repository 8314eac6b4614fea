/*
 * Builds image URLs. Relative paths are resolved against ServerCfg.CDN, a size suffix such as
 * "!640" is chosen from the screen width, and QiniuUtil may then switch the URL to webp.
 * getBackgroundUrl chains these three steps in that order. The remaining methods strip suffixes
 * back off to recover original image addresses.
 */
package com.obrabex.apps.guimiquan.util;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqUrlUtil {
    private static final String LOG_TAG = GmqUrlUtil.class.getSimpleName();

    public static int getBigPictureSizeType(Context context) {
        int screenWidth = DeviceInfo.getScreenWidth(context);
        // Screens at least 720 px wide get type 5 ("!960"), 480-719 px get type 4 ("!640"), and
        // narrower screens get type 3 ("!480").
        if (screenWidth >= 720) {
            return 5;
        }
        if (screenWidth >= 480) {
            return 4;
        }

        return 3;
    }

    public static String getSizeUrl(String url, int sizeType) {

        if (url == null || url.length() < 1) {
            return url;
        }

        // 以http开头的完整地址直接加尺寸后缀
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url + getQiniuSizeSuffix(sizeType);
        }

        // A single leading slash is kept: "img/a.jpg" and "/img/a.jpg" with type 2 both become
        // "/img/a.jpg!300".
        if (url.startsWith("/")) {
            url = url.substring(1, url.length());
        }

        url = "/" + url + getQiniuSizeSuffix(sizeType);
        return url;
    }

    /**
     * 将server返回的由App压缩上传的图片地址转化为原图地址
     * 图片命名规律：xxx.format_w_h.jpg或xxx.jpg 。
     * 我们只需要根据多一个"."剔除掉中间的所有部分，只剩下xxx.jpg的原图地址
     * @param url server返回的图片地址
     * @return String url
     */
    public static String getOriginalUrl(String url) {
        String[] tmpArray = url.split("/");
        String fileName = tmpArray[tmpArray.length - 1];
        // Only the last path segment is inspected. For example, "abc.png_100_200.jpg" splits into
        // three parts and becomes "abc.jpg", keeping the first and last parts.
        tmpArray = fileName.split("\\.");
        //当文件名以"."分割后长度大于2则为App压缩上传图片，
        //"."分割后长度不大于2，例如xxx.jpg：已是原图地址。
        if (tmpArray.length <= 2) {
            SwitchLogger.d(LOG_TAG, "file name len <= 2,is original url");
            return url;
        }

        //new file name : xxx.format
        String newFileName = tmpArray[0] + "."
                + tmpArray[tmpArray.length - 1];
        String originalUrl = url.replace(fileName, newFileName);
        SwitchLogger.d(LOG_TAG, fileName + "," + newFileName);
        SwitchLogger.d(LOG_TAG, url + "," + originalUrl);
        return originalUrl;
    }

    public static String getQiNiuOriginalUrl(String url) {
        // Everything from the first "!" onward is dropped, e.g. "a.jpg!640.webp" gives "a.jpg"; a
        // URL without "!" is returned whole.
        String[] tmpArray = url.split("!");
        String originalUrl = tmpArray[0];
        return originalUrl;
    }

    public static String getBackgroundUrl(Context context, String url) {
        url = convertUrl(url);
        url = getSizeUrl(url, getBigPictureSizeType(context));
        url = QiniuUtil.toWebpUrlIfSupport(url);

        return url;
    }

    public static String convertUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // Any URL starting with "http" is treated as absolute and left untouched.
        if (url.startsWith("http")) {
            return url;
        }

        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        return ServerCfg.CDN + url;
    }

    /**
     * Unknown size types add no suffix, so getSizeUrl then only normalizes the path.
     */
    private static String getQiniuSizeSuffix(int sizeType) {
        switch (sizeType) {
            case 1: {
                return "!150";
            }
            case 2: {
                return "!300";
            }
            case 3: {
                return "!480";
            }
            case 4: {
                return "!640";
            }
            case 5: {
                return "!960";
            }
            default: {
                return "";
            }
        }
    };
}
