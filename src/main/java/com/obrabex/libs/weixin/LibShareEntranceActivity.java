/*
 * Sends a share entity to the WeChat app for a fragment and returns the outcome as an activity
 * result. start packs the app id, the entity and a share-lite flag into extras. onCreate reads
 * them back, and share builds the request from the entity using that flag. Replies from the WeChat
 * side come back through the static methods, which relaunch this activity on top so that
 * onNewIntent maps them to setResult and finishes. A second resume without a reply is read as a
 * cancel.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrabex.libs.weixin.entity.AbsWeixinShareEntity;

public class LibShareEntranceActivity extends Activity {

    private final static String APP_ID_KEY = "app_id";
    private final static String SHARE_ENTITY_KEY = "share_entity";
    /**
     * The key string is "share_lite"; WeixinShareCmd stores the same flag under the same name in
     * its fragment arguments.
     */
    private final static String SCENE_KEY = "share_lite";
    private final static String RESULT_CODE_KEY = "result_code";
    private final static String ERROR_CODE_KEY = "error_code";
    private final static String IS_FIRST_RESUME_KEY = "first_resume";

    /**
     * These match WeixinShareCmd's result codes, which decode the setResult code.
     */
    private final static int RESULT_CODE_SUCC = 100;
    private final static int RESULT_CODE_FAIL = 101;
    private final static int RESULT_CODE_CANCEL = 102;

    private String _appId;
    private AbsWeixinShareEntity _shareEntity;
    private boolean _isShareLite;

    private boolean _isFirstResume = true;


    public static void start(Fragment afragment, String appId,
                             AbsWeixinShareEntity shareEntity, boolean isShareLite,
                             int requestCode) {
        Intent intent = new Intent(afragment.getActivity(), LibShareEntranceActivity.class);
        intent.putExtra(APP_ID_KEY, appId);
        intent.putExtra(SHARE_ENTITY_KEY, shareEntity);
        intent.putExtra(SCENE_KEY, isShareLite);
        // With CLEAR_TOP and SINGLE_TOP on the launch intent, an instance already in the task is
        // reused instead of a second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        afragment.startActivityForResult(intent, requestCode);
    }

    public static void resultSucc(Activity activity) {
        result(activity, RESULT_CODE_SUCC);
    }

    public static void resultCancel(Activity activity) {
        result(activity, RESULT_CODE_CANCEL);
    }

    public static void resultError(Activity activity) {
        result(activity, RESULT_CODE_FAIL);
    }

    private static void result(Activity activity, int resultCode) {
        Intent intent = new Intent(activity, LibShareEntranceActivity.class);
        intent.putExtra(RESULT_CODE_KEY, resultCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isSucc = initData();
        if (isSucc == false) {
            // Detail 101 when the app id or entity is missing; the request is never sent.
            resultError(101);
            return;
        }
        if (savedInstanceState == null) {
            share(_appId, _shareEntity);
        } else {
            // Restoring after recreation does not send the share again.
            _isFirstResume = savedInstanceState.getBoolean(IS_FIRST_RESUME_KEY, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the resume right after the share starts sets the flag to false. Coming back to
        // this screen without a result intent then ends with a cancel.
        if (_isFirstResume == false) {
            resultCancel();
        } else {
            _isFirstResume = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_FIRST_RESUME_KEY, _isFirstResume);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // -1 for a missing extra reaches the last branch, which gives detail 102.
        int code = intent.getIntExtra(RESULT_CODE_KEY, -1);
        if(RESULT_CODE_SUCC == code) {
            resultSucc();
        } else if(RESULT_CODE_CANCEL == code) {
            resultCancel();
        } else if(RESULT_CODE_FAIL == code) {
            // A relayed WeChat error becomes detail 100.
            resultError(100);
        } else {
            resultError(102);
        }
    }

    private boolean initData() {
        _appId = this.getIntent().getStringExtra(APP_ID_KEY);
        _shareEntity = (AbsWeixinShareEntity) this.getIntent().getSerializableExtra(SHARE_ENTITY_KEY);
        // Defaults to false when absent, which gives the non-lite request.
        _isShareLite = this.getIntent().getBooleanExtra(SCENE_KEY, false);
        return !TextUtils.isEmpty(_appId) && _shareEntity != null;
    }

    private void resultSucc() {
        setResult(RESULT_CODE_SUCC);
        this.finish();
    }

    private void resultCancel() {
        setResult(RESULT_CODE_CANCEL);
        this.finish();
    }

    private void resultError(int errorCode) {
        Intent intent = new Intent();
        intent.putExtra(ERROR_CODE_KEY, errorCode);
        setResult(RESULT_CODE_FAIL, intent);
        this.finish();
    }

    /**
     * Detail 103 when WeChat is not installed and 104 when sendReq refuses; the return value of
     * registerApp is ignored.
     */
    private void share(String appId, AbsWeixinShareEntity shareEntity) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        if(api.isWXAppInstalled()==false) {
            resultError(103);
            return;
        }
        if(api.sendReq(shareEntity.getReq(_isShareLite))==false) {
            resultError(104);
        }
    }
}
