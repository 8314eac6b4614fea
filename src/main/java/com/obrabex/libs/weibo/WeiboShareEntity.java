/*
 * Serializable share content that is carried in intent extras and fragment arguments to the
 * activity that sends it. createWebEntity checks the web-page limits and turns a null title,
 * description or thumbnail into an empty value. The two createShare overloads differ only in
 * whether the image is given as bytes or as a file path. createMsg converts whatever is set into a
 * WeiboMultiMessage with text, image and web-page parts.
 */
package com.obrabex.libs.weibo;

import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Utility;

import java.io.Serializable;

public class WeiboShareEntity implements Serializable {
    private String _text;
    private String _imgPath;
    private ShareWebEntity _webEntity;
    private byte[] _imgData;
    
    public static ShareWebEntity createWebEntity(String url, String title, String desc, byte[] thumbData) throws IllegalArgumentException {
        // The URL must be 1 to 512 characters long; for example, a 513-character URL throws.
        if (TextUtils.isEmpty(url) || url.length() > 512) {
            throw new IllegalArgumentException("url null or url length more than 512");
        }
        
        if (title == null) {
            title = "";
        }
        else if (title.length() > 512) {
            throw new IllegalArgumentException("title length more than 512");
        }
        
        if (desc == null) {
            desc = "";
        }
        else if (desc.length() > 1024) {
            throw new IllegalArgumentException("desc length more than 1024");
        }
        
        if (thumbData == null) {
            thumbData = new byte[0];
        }
        else {
            // The limit is 32 * 1024 = 32768 bytes, so a 32768-byte thumbnail passes and a
            // 32769-byte one throws.
            if (thumbData.length > 32 * 1024) {
                throw new IllegalArgumentException("thumbData null or length more than 32768");
            }
        }
        
        return new ShareWebEntity(url, title, desc, thumbData);
    }
    
    public static WeiboShareEntity createShare(String shareText, byte[] imgData, ShareWebEntity shareWebEntity) throws IllegalArgumentException {
        if (TextUtils.isEmpty(shareText) && (imgData == null || imgData.length <= 0) && shareWebEntity == null) {
            new IllegalArgumentException("params could not be all null");
        }
        return new WeiboShareEntity(shareText, imgData, shareWebEntity); 
    }
    
    public static WeiboShareEntity createShare(String shareText, String imagePath, ShareWebEntity shareWebEntity) throws IllegalArgumentException {
        if (TextUtils.isEmpty(shareText) && TextUtils.isEmpty(imagePath) && shareWebEntity == null) {
            new IllegalArgumentException("params could not be all null");
        }
        return new WeiboShareEntity(shareText, imagePath, shareWebEntity); 
    }
    
    /**
     * Each constructor sets only one image field, so an entity holds either a path or bytes, never
     * both.
     */
    private WeiboShareEntity(String shareText, String imagePath, ShareWebEntity shareWebEntity) {
        _text = shareText;
        _imgPath = imagePath;
        _webEntity = shareWebEntity;
    }
    
    private WeiboShareEntity(String shareText, byte[] imgData, ShareWebEntity shareWebEntity) {
        _text = shareText;
        _imgData = imgData;
        _webEntity = shareWebEntity;
    }

    public WeiboMultiMessage createMsg() {
        WeiboMultiMessage ret = new WeiboMultiMessage();
        
        if (!TextUtils.isEmpty(_text)) {
            TextObject text = new TextObject();
            text.text = _text;
            ret.textObject = text;
        }
 
        // Image bytes take priority over a path. A non-null but empty byte array is still attached
        // as image data.
        if (_imgData != null) {
            ImageObject image = new ImageObject();
            image.imageData = _imgData;
            ret.imageObject = image;
        }
        else if (!TextUtils.isEmpty(_imgPath)) {
            ImageObject image = new ImageObject();
            image.imagePath = _imgPath;
            ret.imageObject = image;
        }
        
        if (_webEntity != null) {
            WebpageObject webpage = new WebpageObject();
            // A new GUID is made on each call, so two calls to createMsg give web-page objects
            // with different identify values.
            webpage.identify = Utility.generateGUID();
            webpage.actionUrl = _webEntity._webUrl;
            webpage.title = _webEntity._webTitle;
            webpage.description = _webEntity._webDes;
            // Through createWebEntity this value is never null; when no thumbnail is given it is
            // an empty array.
            webpage.thumbData = _webEntity._webThumbData;
            ret.mediaObject = webpage;
        }
        
        return ret;
    }
    
    /**
     * Only createWebEntity can build one, so the checks and defaults there apply to every
     * instance; createMsg reads its private fields directly.
     */
    public static class ShareWebEntity implements Serializable{
        private String _webUrl;
        private String _webTitle;
        private String _webDes;
        private byte[] _webThumbData;
        private ShareWebEntity(String url, String title, String description, byte[] thumbData) {
           _webUrl = url;
           _webTitle = title;
           _webDes = description;
           _webThumbData = thumbData;
        }
    }
    
}
