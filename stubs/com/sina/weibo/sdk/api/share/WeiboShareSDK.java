// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share). There is no Weibo on
// this device: a share answers cancelled (errCode 1) to the activity that sent it, on the main
// thread, and no intent carries a Weibo response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(final Activity activity, BaseRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                if (!(activity instanceof IWeiboHandler.Response)) {
                    return false;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse resp = new BaseResponse();
                        resp.errCode = 1;
                        ((IWeiboHandler.Response) activity).onResponse(resp);
                    }
                });
                return true;
            }
        };
    }
}
