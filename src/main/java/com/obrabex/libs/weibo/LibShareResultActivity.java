/*
 * Sends a multi-part message to Weibo and passes the outcome to LibShareEntranceActivity. onCreate
 * registers the app with the share API and, on a fresh launch, sends the request built from the
 * share entity. Weibo's reply comes back as a new intent, which handleWeiboResponse turns into an
 * onResponse call. _shareState tracks returns when no reply arrives: 1 means the request was sent,
 * onActivityResult moves it to 2, and the next onResume moves it to 3. A further resume while in
 * state 3 reports a cancel. Every outcome relaunches the entrance activity and then finishes this
 * one.
 */
package com.obrabex.libs.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class LibShareResultActivity extends Activity implements IWeiboHandler.Response {
    private IWeiboShareAPI _weiboShareAPI;
    private String _token;
    private WeiboShareEntity _shareEntity;
    
    /**
     * Starts at 1, meaning the request has been sent but nothing has come back yet.
     */
    private int _shareState = 1;
    
    public static void start(Activity fromActivity, String appKey, String token, WeiboShareEntity shareEntity) {
        Intent intent = new Intent(fromActivity, LibShareResultActivity.class);
        intent.putExtra("app_key", appKey);
        intent.putExtra("login_token", token);
        intent.putExtra("share_entity", shareEntity);
        
        fromActivity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initData()) {
            finish();
            return;
        }
        
        if (savedInstanceState == null) {
            share();
        }
        else {
            _shareState = savedInstanceState.getInt("share_state", 1);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that is not a Weibo response is reported as an error.
        if (!_weiboShareAPI.handleWeiboResponse(intent, this)) {
            resultError();
        }
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("share_state", _shareState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Traced: an activity result gives 1 to 2, the following resume gives 2 to 3, and the
        // resume after that cancels. A resume while still in state 1 does nothing.
        if (_shareState == 3) {
            resultCancel();
        }
        else if (_shareState == 2) {
            _shareState = 3;
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first activity result moves the state; later ones leave 2 or 3 as they are.
        if (_shareState == 1) {
            _shareState = 2;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private boolean initData() {
        String appKey = getIntent().getStringExtra("app_key");
        _shareEntity = (WeiboShareEntity)getIntent().getSerializableExtra("share_entity");
        if (TextUtils.isEmpty(appKey) || _shareEntity == null) {
            return false;
        }
        
        _token = getIntent().getStringExtra("login_token");
        _weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, appKey);
        // Registration happens in initData, so it is done before share() sends anything.
        _weiboShareAPI.registerApp();
        return true;
    }
    
    private void share() {
        // create a request object
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // add the data to be sent to weibo
        request.multiMessage = _shareEntity.createMsg();
        // The current time in milliseconds is used as the transaction id for this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The token may be null when the caller gave no login token.
        _weiboShareAPI.sendRequest(this, request, null, _token, null);
    }
    
    private void resultSucc() {
        // The entrance activity is relaunched before this one finishes, so the CLEAR_TOP flag can
        // remove this activity from the stack.
        LibShareEntranceActivity.resultShareSucc(this);
        finish();
    }
    
    private void resultError() {
        LibShareEntranceActivity.resultShareError(this);
        finish();
    }
    
    private void resultCancel() {
        LibShareEntranceActivity.resultShareCancel(this);
        finish();
    }

    // IWeiboHandler.Response
    
    @Override  
    public void onResponse(BaseResponse baseResp) {  
        // An errCode other than 0, 1 or 2 sends nothing back and leaves this activity open.
        switch (baseResp.errCode) {  
        case 0:  
            resultSucc();
            break;  
        case 1:  
            resultCancel();
            break;  
        case 2:  
            resultError();
            break;  
        }  
    }

}
