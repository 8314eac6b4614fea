/*
 * Runs one Weibo SSO authorization and returns its outcome to the caller. It reads the app key,
 * scope and redirect URL from the launching intent, builds an SsoHandler and calls authorize. The
 * SDK's answer comes back through onActivityResult, which hands it to the handler, and the handler
 * then calls onComplete, onWeiboException or onCancel. Each of those sets result code 100 for
 * success, 101 for error or 102 for cancel, then finishes the activity.
 */
package com.obrabex.libs.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class LibLoginEntranceActivity extends Activity implements WeiboAuthListener {
    private SsoHandler _ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app key or scope the activity finishes without calling setResult, so the
        // caller gets Android's default canceled result rather than 101 or 102.
        if (!initData()) {
            finish();
            return;
        }
        // Only start login on a fresh launch. A recreated activity's new handler was never
        // authorized, so it can't read the result of the flow already in progress: end as cancel.
        if (savedInstanceState == null) {
            login();
        }
        else {
            resultCancel();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must go to the same handler that called authorize, or none of the listener callbacks
        // below will fire.
        _ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    private boolean initData() {
        String appKey = getIntent().getStringExtra("app_key");
        String scope = getIntent().getStringExtra("scope");
        String redirectUrl = getIntent().getStringExtra("redirect_url");
        // The redirect URL may be null or empty; only the app key and scope are required.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(scope)) {
            return false;
        }
        
        AuthInfo authInfo = new AuthInfo(this, appKey, redirectUrl, scope);
        _ssoHandler = new SsoHandler(this, authInfo);
        return true;
    }
    
    private void login() {
        _ssoHandler.authorize(this);
    }

    // WeiboAuthListener
    
    public void onComplete(Bundle values) {
        Oauth2AccessToken tokenObj = Oauth2AccessToken.parseAccessToken(values);

        // A parsed token without a valid session counts as an error, not a cancel.
        if (tokenObj.isSessionValid()) {
            resultSucc(tokenObj.getUid(), tokenObj.getToken(), tokenObj.getExpiresTime(), tokenObj.getRefreshToken(), tokenObj.getPhoneNum());
        }
        else {
            resultError();
        }
    }

    public void onWeiboException(WeiboException e) {
        resultError();
    }

    public void onCancel() {
        resultCancel();
    }

    /**
     * Callers must read the exact extra keys written here: the refresh token is under
     * "refresh_token" and the expiry time is stored as a long under "ecpired_time".
     */
    private void resultSucc(String uid, String authCode, long authcodeExpire, String alipayOpenId, String alipayUserId) {
        Intent res = new Intent();
        res.putExtra("uid", uid);
        res.putExtra("token", authCode);
        res.putExtra("refresh_token", alipayOpenId);
        res.putExtra("ecpired_time", authcodeExpire);
        res.putExtra("phone_num", alipayUserId);
        setResult(100, res);
        finish();
    }
    
    private void resultError() {
        setResult(101);
        finish();
    }
    
    private void resultCancel() {
        setResult(102);
        finish();
    }
    
}
