/*
 * Receives WeChat's replies to login and share requests and relays them to the entrance activity
 * waiting for them. onCreate passes the launch intent to the SDK with this activity as handler.
 * onResp sorts the reply by response type and result code, then calls the static relays, which
 * relaunch LibLoginEntranceActivity or LibShareEntranceActivity, and finishes. Subclasses supply
 * only the app id.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WxResultActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getAppId();
        if(TextUtils.isEmpty(appId)) {
            // An empty app id, or an intent the SDK will not handle, is reported as a share
            // failure, even when a login is pending.
            resultShareError();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
        if(api.handleIntent(getIntent(), this)==false) {
            resultShareError();
        }
    }


    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
        	if(resp.errCode == BaseResp.ErrCode.ERR_OK){
        		// The cast holds for COMMAND_SENDAUTH responses, and the auth code is forwarded as
        		// the login token.
        		String code = ((SendAuth.Resp) resp).code;
        		loginSucc(code);
        		return;
        	} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        	    loginCancel();
        	    return;
            }
	        // Any other auth result, such as a denial, reaches this line.
	        loginError();
        } else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    resultShareSucc();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resultShareCancle();
                    break;
                default:
                    resultShareError();
                    break;
            }
        } else {
            // Other response types close without relaying anything, so a waiting entrance activity
            // gets its result only from its resume check.
            finish();
        }
    }

    private void resultShareSucc() {
        shareResultSucc(this);
        this.finish();
    }

    private void resultShareCancle() {
        shareResultCancel(this);
        this.finish();
    }

    private void resultShareError() {
        shareResultError(this);
        this.finish();
    }

    private void loginSucc(String code) {
        loginSucc(this, code);
        this.finish();
    }

    private void loginCancel() {
        loginCancel(this);
        this.finish();
    }

    private void loginError() {
        loginError(this);
        this.finish();
    }

    public static void shareResultCancel(Activity activity) {
        LibShareEntranceActivity.resultCancel(activity);
    }

    public static void shareResultError(Activity activity) {
        LibShareEntranceActivity.resultError(activity);
    }

    public static void shareResultSucc(Activity activity) {
        LibShareEntranceActivity.resultSucc(activity);
    }

    /**
     * Each relay relaunches the target on top of the task with a code, and the entrance activity
     * then finishes with the matching result.
     */
    public static void loginSucc(Activity activity, String code) {
        LibLoginEntranceActivity.resultSucc(activity, code);
    }

    public static void loginError(Activity activity) {
        LibLoginEntranceActivity.resultError(activity);
    }

    public static void loginCancel(Activity activity) {
        LibLoginEntranceActivity.resultCancel(activity);
    }

    protected abstract String getAppId();

}
