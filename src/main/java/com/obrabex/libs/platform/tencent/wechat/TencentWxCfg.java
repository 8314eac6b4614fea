/*
 * Config exposing the WeChat app ID that PlatformTencentWX reads when registering.
 */
package com.obrabex.libs.platform.tencent.wechat;

import com.obrabex.libs.platform.IPlatformCfg;

public class TencentWxCfg implements IPlatformCfg {
    private String _appId = null;
    
    @SuppressWarnings("unused")
    private TencentWxCfg() {}
    
    public String getAppId() {
        return _appId;
    }
}
