/*
 * Relays a Weibo share back to a fragment as an activity result. A fragment starts this activity
 * for result, and on a fresh launch it opens LibShareResultActivity, which does the share.
 * LibShareResultActivity reports back by relaunching this activity through one of the static
 * resultShare methods. onNewIntent turns the "result_code" extra into setResult with 100, 101 or
 * 102 and finishes. _isFirstResume lets onResume ignore the resume that follows launch. Any later
 * resume that reaches onResume cancels with 102.
 */
package com.obrabex.libs.weibo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class LibShareEntranceActivity extends Activity {
    private String _appKey;
    private String _token;
    private WeiboShareEntity _shareEntity;
    private boolean _isFirstResume = true;

    /**
     * The extra keys written here must match the ones initData reads. The result reaches
     * fromFragment.onActivityResult with the given requestCode.
     */
    public static void start(Fragment fromFragment, String appKey, String token, WeiboShareEntity shareEntity, int requestCode) {
        Intent intent = new Intent(fromFragment.getActivity(), LibShareEntranceActivity.class);
        intent.putExtra("app_key", appKey);
        intent.putExtra("login_token", token);
        intent.putExtra("share_entity", shareEntity);
        
        fromFragment.startActivityForResult(intent, requestCode);
    }
    

    /**
     * CLEAR_TOP removes the result activity stacked above this one, and SINGLE_TOP delivers the
     * intent to the existing instance through onNewIntent instead of creating a new one.
     */
    public static void resultShareSucc(Activity resultActivity) {
        Intent intent = new Intent(resultActivity, LibShareEntranceActivity.class);
        intent.putExtra("result_code", 100);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultActivity.startActivity(intent);
    }
    
    public static void resultShareError(Activity resultActivity) {
        Intent intent = new Intent(resultActivity, LibShareEntranceActivity.class);
        intent.putExtra("result_code", 101);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultActivity.startActivity(intent);
    }
    
    public static void resultShareCancel(Activity resultActivity) {
        Intent intent = new Intent(resultActivity, LibShareEntranceActivity.class);
        intent.putExtra("result_code", 102);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultActivity.startActivity(intent);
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
            // The flag is restored rather than reset, so a recreated instance that had already
            // resumed treats its next resume as a return without a result.
            _isFirstResume = savedInstanceState.getBoolean("first_resumt", true);
        }
    }
    
   
    @Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        // A missing extra reads as -1 and falls to the error branch. For example, 100 gives
        // success, 102 gives cancel, and 101 or -1 gives error.
        int resultCode = intent.getIntExtra("result_code", -1);
        
        if (resultCode == 100) {
            resultSucc();
        }
        else if (resultCode == 102) {
            resultCancel();
        }
        else {
            resultError();
        }
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("first_resumt", _isFirstResume);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after share() has launched the result activity, so it is
        // not a return from it.
        if (_isFirstResume) {
            _isFirstResume = false;
            return;
        }
        // returning here without a result from the share screen counts as a cancel
        resultCancel();
    }
    
    /**
     * Adds nothing to the base behaviour; results arrive through onNewIntent, not here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean initData() {
        _appKey = getIntent().getStringExtra("app_key");
        _shareEntity = (WeiboShareEntity)getIntent().getSerializableExtra("share_entity");
        // The login token is optional and may stay null.
        if (TextUtils.isEmpty(_appKey) || _shareEntity == null) {
            return false;
        }
        _token = getIntent().getStringExtra("login_token");
        return true;
    }

    private void share() {
        LibShareResultActivity.start(this, _appKey, _token, _shareEntity);
    }
    
    private void resultSucc() {
        setResult(100);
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
