/*
 * Carries the fields of a WeChat payment order and copies them one to one into a new PayReq.
 * getReq adds no checks or defaults, so any null field stays null in the request.
 */
package com.obrabex.libs.weixin.entity;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.Serializable;

public class WeixinPayEntity implements Serializable {
    private String _appId;
    private String _partnerId;
    private String _prepayId;
    private String _packageValue;
    private String _nonceStr;
    private String _timeStamp;
    private String _sign;

    public PayReq getReq() {
        PayReq req = new PayReq();
        req.appId = _appId;
        req.partnerId = _partnerId;
        req.prepayId = _prepayId;
        req.packageValue = _packageValue;
        req.nonceStr = _nonceStr;
        req.timeStamp = _timeStamp;
        req.sign = _sign;
        return req;
    }
}
