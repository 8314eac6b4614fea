/*
 * Qzone media payload selected by QzoneShareActionStragegy for publishToQzone. getData picks type
 * 4 when a video path is set and type 3 otherwise. It adds summary, a single-image list and the
 * video path only when each is non-empty.
 */
package com.obrabex.libs.qq.shareQzone;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

class QzoneShareMediaEntity implements IQzoneShareEntity {
    private String _imgUri;
    private String _summary;
    private String _videoPathUri;
    
    private QzoneShareMediaEntity() {}
    
    @Override
    public Bundle getData() {
        final Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(_videoPathUri)) {
            bundle.putInt("req_type", 4);
        } else {
            bundle.putInt("req_type", 3);
        }
        
        if(!TextUtils.isEmpty(_summary)){
            bundle.putString("summary", _summary);
        }
        
        // The image goes in as a one-element string list, the same form QzoneShareTextEntity uses.
        if(!TextUtils.isEmpty(_imgUri)) {
            ArrayList<String> imgList = new ArrayList<String>();
            imgList.add(_imgUri);
            bundle.putStringArrayList("imageUrl", imgList);
        }
        
        if(!TextUtils.isEmpty(_videoPathUri)) {
            bundle.putString("videoPath", _videoPathUri);
        }
        
        return null;
    }

}
