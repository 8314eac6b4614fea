/*
 * Wraps the WeChat open SDK API object: the constructor keeps the context and config and at once
 * creates the API and registers the configured app ID with it.
 */
package com.obrabex.libs.platform.tencent.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrabex.libs.platform.IPlatformBase;

public class PlatformTencentWX implements IPlatformBase {
    private final String LOG_TAG = "PlatformTencentWX";
    private Context _context = null;
    private TencentWxCfg _wxCfg = null;
    private IWXAPI _api = null;
    
    public PlatformTencentWX(Context context, TencentWxCfg cfg) {
        _context = context;
        _wxCfg = cfg;
        
        registerApp();
    }
    
    private void registerApp() {
        // Without a config no API object is created and _api stays null.
        if(null == _wxCfg)
            return;
        String appId = _wxCfg.getAppId();
        // A null app ID becomes an empty string before creating and registering.
        appId = (null == appId)? "" : appId;
        _api = WXAPIFactory.createWXAPI(_context, appId, true);
        if(null != _api)
            _api.registerApp(appId);
    }
}
