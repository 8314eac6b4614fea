/*
 * Checks share text against byte limits and builds web-page share entities, and compresses
 * thumbnails through BitmapUtils to a byte cap. A failed check returns null instead of throwing.
 */
package com.obrabex.libs.weixin.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obrabex.libs.common.utils.BitmapUtils;

public class WeixinShareFactory {
    /**
     * All three caps count bytes of the encoded data, not characters.
     */
    private static final int    MAX_TITLE_BYTE          = 512;
    private static final int    MAX_DESCRIPTION_BYTE    = 1024;
    private static final int    MAX_THUMB_BYTE          = 32768;
    
    public static AbsWeixinShareEntity createWeb(
            String title, String description, byte[] thumbData,
            String url) {        
        // At least one of title or description must be non-empty; afterwards a null title becomes
        // an empty string, while a null description stays null.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            return null;
        }
        
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        
        if (null == title) {
            title = "";
        }

        if (isStringByteOver(title, MAX_TITLE_BYTE)) {
            return null;
        }
        
        if (isStringByteOver(description, MAX_DESCRIPTION_BYTE)) {
            description.substring(0, Math.min(MAX_DESCRIPTION_BYTE, description.length()));
            return null;
        }

        // The thumbnail is set after construction because the web entity's constructor takes no
        // thumbnail; a null thumbData leaves the message without one.
        AbsWeixinShareEntity web = new WeixinShareWebEntity(url, title, description);
        web._thumbData = thumbData;
        
        return web;
    }
    
    /**
     * Uses the platform default charset, so one multi-byte character counts as several bytes, and
     * a null string never counts as over. Example: a 200-character title of three-byte characters
     * is 600 bytes, which exceeds the 512 cap.
     */
    private static boolean isStringByteOver(String str, int size) {
        return str != null && str.getBytes().length > size;
    }
    
    /**
     * Produces thumbnail bytes for an entity's thumbData, sized against the 32768-byte cap by
     * BitmapUtils.
     */
    public static byte[] getSuitableBitmapData(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        
        return BitmapUtils.getSuitableBitmapDataInBytes(bitmap, MAX_THUMB_BYTE);
    }
    
}
