/*
 * Base for the activity that receives WeChat's pay response intent; the subclass supplies the app
 * id and the IWXAPIEventHandler callbacks. Without an app id it relays a failure to
 * LibPayEntranceActivity and closes. An intent the SDK will not handle just closes it.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WxPayResultActivity extends Activity implements IWXAPIEventHandler{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getAppId();
        if(TextUtils.isEmpty(appId)) {
            payError(this);
            this.finish();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
        if(api.handleIntent(getIntent(), this)==false) {
            this.finish();
            return;
        }
    }

    /**
     * Relaunches LibPayEntranceActivity with its failure code, which that activity reports as
     * detail 100.
     */
    public static void payError(Activity activity) {
        LibPayEntranceActivity.resultError(activity);
    }

    protected abstract String getAppId();

}
