/*
 * Validated Qzone link-share payload. Title, url and image are required, and missing ones make
 * create return null. Title and summary are cut to length. getData emits the image as a list.
 */
package com.obrabex.libs.qq.shareQzone;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class QzoneShareTextEntity implements IQzoneShareEntity {
    private String _title;
    private String _url;
    private String _imgUri;
    private String _summary;
    
    /**
     * A 250-character title becomes its first 200 characters, and a 700-character summary becomes
     * its first 600. An empty summary stays null and is omitted.
     */
    public static QzoneShareTextEntity create(String title, String url, String summary, String imgUri) {
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url) || TextUtils.isEmpty(imgUri)) {
            return null;
        }
        
        title = title.length() > 200 ? title.substring(0, 200) : title;
        QzoneShareTextEntity entity = new QzoneShareTextEntity();
        entity._title = title;
        entity._url = url;
        entity._imgUri = imgUri;
        
        if(!TextUtils.isEmpty(summary)) {
            entity._summary = summary.length() > 600 ? summary.substring(0, 600): summary;
        }
        
        return entity;
    }
    
    private QzoneShareTextEntity() {}
    
    @Override
    public Bundle getData() {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", _title);
        bundle.putString("targetUrl", _url);

        // create guarantees _imgUri is non-empty, so the list always holds exactly one entry.
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(_imgUri);
        bundle.putStringArrayList("imageUrl", imgList);

        if(!TextUtils.isEmpty(_summary)) {
            bundle.putString("summary", _summary);
        }

        return bundle;
    }
}
