/*
 * Builds WeChat share requests: a subclass supplies only the media object, while this base puts
 * the title, description and optional thumbnail into a WXMediaMessage. It then wraps the message
 * in a SendMessageToWX request whose scene is either timeline or chat.
 */
package com.obrabex.libs.weixin.entity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.Serializable;

abstract public class AbsWeixinShareEntity implements Serializable {
    protected String        _desc;
    protected byte[]        _thumbData;
    protected String        _title;

    abstract protected WXMediaMessage.IMediaObject createMediaObject();

    /**
     * The thumbnail is assigned only when it is non-null, so otherwise the message keeps its own
     * default; createMediaObject runs last, after the common fields.
     */
    protected final WXMediaMessage createMessage() {
        WXMediaMessage  msg = new WXMediaMessage();
        msg.title = _title;
        msg.description = _desc;
        if (null != _thumbData) {
            msg.thumbData = _thumbData;
        }
        msg.mediaObject = createMediaObject();
        return msg;
    }
    
    public final SendMessageToWX.Req getReq(boolean isTimelineScene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds as a string, so two requests
        // built in the same millisecond get the same id.
        req.transaction = "" + System.currentTimeMillis();
        req.message = createMessage();
        if (isTimelineScene) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        return req;
    }
}
