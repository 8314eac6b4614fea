/*
 * On API 18 and above, marks an image URL for webp by appending ".webp" after an existing "!"
 * suffix or "!webp" otherwise. For example, "a.jpg!640" becomes "a.jpg!640.webp". Older devices
 * get the URL back unchanged.
 */
package com.obrabex.apps.guimiquan.util;

import android.os.Build;

public class QiniuUtil {

    public static String toWebpUrlIfSupport(String url) {

        if (Build.VERSION.SDK_INT >= 18) {
            // gif 和已是 webp 的地址不转换
            if (url.contains(".gif") || url.contains("webp")) {
                return url;
            }
            if (url.contains("!")) {
                url = url + ".webp";
            } else {
                url = url + "!webp";
            }
        }

        return url;
    }
}
