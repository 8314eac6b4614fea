/*
 * A web-page share entity: it stores a URL and returns a WXWebpageObject, which the base class
 * places in the outgoing message as its media object.
 */
package com.obrabex.libs.weixin.entity;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

class WeixinShareWebEntity extends AbsWeixinShareEntity {

    private String  _url;
    
    /**
     * Package-private, so code outside this package gets instances through
     * WeixinShareFactory.createWeb.
     */
    WeixinShareWebEntity(String url, String title, String desc){
        _url = url;
        _title = title;
        _desc = desc;
    }

    @Override
    protected WXMediaMessage.IMediaObject createMediaObject() {
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = _url;
        return object;
    }

}
