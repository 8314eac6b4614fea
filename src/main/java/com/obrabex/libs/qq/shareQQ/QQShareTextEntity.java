/*
 * Validated QQ link-share payload. create is the only way to build one. It rejects an empty title
 * or url by returning null and shortens long text. getData turns the stored fields into the SDK
 * bundle.
 */
package com.obrabex.libs.qq.shareQQ;

import android.os.Bundle;
import android.text.TextUtils;

public class QQShareTextEntity implements IQQShareEntity{
    private String _title;
    private String _url;
    private String _imgUri;
    private String _summary;
    private String _appName;

    /**
     * Package-private, so outside code goes through QQShareFactory. A 45-character title keeps its
     * first 30 characters, and a 50-character summary keeps its first 40.
     */
    static QQShareTextEntity create(String title, String url, String summary, String imgUri, String appName) {
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return null;
        }
        
        QQShareTextEntity entity = new QQShareTextEntity();
        entity._title = title.length() > 30 ? title.substring(0, 30) : title;
        entity._url = url;
        // Empty optional values stay null so that getData leaves their keys out.
        if(!TextUtils.isEmpty(imgUri)) {
            entity._imgUri = imgUri;
        }
        
        if(!TextUtils.isEmpty(summary)) {
            entity._summary = summary.length() > 40 ? summary.substring(0, 40): summary;
        }
        
        if(!TextUtils.isEmpty(appName)){
        	entity._appName = appName;
        }
        
        return entity;
    }
    
    private QQShareTextEntity() {} 
    
    @Override
    public Bundle getData() {
        final Bundle bundle = new Bundle();
        // Type 1 is sent with title and targetUrl always present; create guarantees both are
        // non-empty.
        bundle.putInt("req_type", 1);
        bundle.putString("title", _title);
        bundle.putString("targetUrl", _url);
        if(!TextUtils.isEmpty(_summary)) {
            bundle.putString("summary", _summary);
        }
        
        if(!TextUtils.isEmpty(_imgUri)) {
            bundle.putString("imageUrl", _imgUri);
        }
        
        if(!TextUtils.isEmpty(_appName)){
        	bundle.putString("appName", _appName);
        }
        
        return bundle;
    }

}
