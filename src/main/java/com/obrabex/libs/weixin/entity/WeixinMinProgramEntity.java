/*
 * Holds a WeChat mini-program id, page path and build type, and turns them into a
 * WXLaunchMiniProgram request on demand.
 */
package com.obrabex.libs.weixin.entity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.io.Serializable;

public class WeixinMinProgramEntity implements Serializable {
    
    private String          _id;
    private String          _path;
    private MinProgramType  _type;
    
    public WeixinMinProgramEntity(String id, String path, MinProgramType type) {
        _id = id;
        _path = path;
        _type = type;
    }
    
    /**
     * 获取weixin req
     */
    public WXLaunchMiniProgram.Req getReq() {

        // Each call builds a fresh request; the id goes into userName and the path into path
        // unchanged, so a null path reaches the request as null.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        
        req.userName = _id; 
        req.path = _path; 
        
        // Maps the enum one to one onto the SDK's type constants; a null type matches no branch,
        // so the request keeps its default miniprogramType.
        if (_type == MinProgramType.RELEASE) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        } else if (_type == MinProgramType.PREVIEW) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else if (_type == MinProgramType.TEST) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        }
        
        return req;
    }
    
    /**
     * Build flavours of the target mini-program, mapped in getReq onto the SDK's release, preview
     * and test constants.
     */
    public enum MinProgramType {
        
        RELEASE,
        PREVIEW,
        TEST
        
    }
}
