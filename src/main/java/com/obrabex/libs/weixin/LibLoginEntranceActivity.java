/*
 * Bridges a fragment's login request to the WeChat app and turns the reply into an activity
 * result. A fragment launches it through start with app id, scope and state, and onCreate checks
 * those extras and sends a SendAuth request. The WeChat response side calls the static result
 * methods. These relaunch this activity single-top so the reply lands in onNewIntent, where the
 * matching private method sets the result and finishes. The _isFirstResume flag treats a second
 * onResume without a reply as a cancel.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LibLoginEntranceActivity extends Activity {

    private final static String APP_ID_KEY = "app_id";
    private final static String SCOPE_KEY = "scope";
    private final static String STATE_ID_KEY = "state";
    private final static String RESULT_CODE_KEY = "result_code";
    private final static String LOGIN_TOKEN_KEY = "login_token";
    private final static String ERROR_CODE_KEY = "error_code";
    private final static String IS_FIRST_RESUME_KEY = "is_first_resume";

    /**
     * These values serve both as the extra sent back through onNewIntent and as the resultCode
     * given to setResult; WeixinLoginCmd compares against the same 10, 11 and 12.
     */
    private final static int RESULT_SUCC_CODE = 10;
    private final static int RESULT_ERROR_CODE = 11;
    private final static int RESULT_CANCEL_CODE = 12;

    private String _appId;
    private String _scope;
    private String _state;

    /**
     * True until the first onResume after the request is sent. A later onResume means the user
     * came back without a reply arriving first, so it is read as a cancel. The flag is saved
     * across recreation.
     */
    private boolean _isFirstResume = true;

    public static void start(Fragment afragment, String appId,
                             String scope, String state, int requestCode) {
        Intent intent = new Intent(afragment.getActivity(), LibLoginEntranceActivity.class);
        intent.putExtra(APP_ID_KEY, appId);
        intent.putExtra(SCOPE_KEY, scope);
        intent.putExtra(STATE_ID_KEY, state);
        afragment.startActivityForResult(intent, requestCode);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes an instance already on top receive this intent in onNewIntent
     * instead of a second instance being created.
     */
    public static void resultSucc(Activity activity, String token) {
        Intent intent = new Intent(activity, LibLoginEntranceActivity.class);
        intent.putExtra(RESULT_CODE_KEY, RESULT_SUCC_CODE);
        intent.putExtra(LOGIN_TOKEN_KEY, token);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void resultCancel(Activity activity) {
        result(activity, RESULT_CANCEL_CODE);
    }

    public static void resultError(Activity activity) {
        result(activity, RESULT_ERROR_CODE);
    }

    private static void result(Activity activity, int resultCode) {
        Intent intent = new Intent(activity, LibLoginEntranceActivity.class);
        intent.putExtra(RESULT_CODE_KEY, resultCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isSucc = initData();
        // A missing app id, scope or state ends the activity with error code 101 before any
        // request is sent.
        if (isSucc == false) {
            resultError(101);
            return;
        }
        //仅在新打开时，onPasue与onResume重复表示没有登录
        //而activity销毁重置时却不表示
        if (savedInstanceState == null) {
            start();
        } else {
            // After recreation the request is not sent again. Only the flag is restored, and it
            // defaults to true so the next resume is not counted as a return.
            _isFirstResume = savedInstanceState.getBoolean(IS_FIRST_RESUME_KEY, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_FIRST_RESUME_KEY, _isFirstResume);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first onResume after start sets the flag to false. If the user switches to
        // WeChat and comes back with nothing delivered, the second onResume reports a cancel.
        if (_isFirstResume == false) {
            resultCancel();
        } else {
            _isFirstResume = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent reaching an instance without login extras just closes it with no result set.
        if (isLogining() == false) {
            this.finish();
            return;
        }

        // The code is -1 when the extra is absent, which falls to the last branch and finishes
        // without a result.
        int code = intent.getIntExtra(RESULT_CODE_KEY, -1);
        if(RESULT_CANCEL_CODE == code) {
            resultCancel();
        } else if(RESULT_ERROR_CODE == code) {
            resultError(100);
        } else if(RESULT_SUCC_CODE == code) {
            String loginToken = intent.getStringExtra(LOGIN_TOKEN_KEY);
            // A success without a token is reported as error 102.
            if(TextUtils.isEmpty(loginToken)==false) {
                resultSucc(loginToken);
                return;
            } else {
                resultError(102);
            }
        } else {
            this.finish();
        }
    }

    private boolean isLogining() {
        return !TextUtils.isEmpty(_appId) && !TextUtils.isEmpty(_scope) && !TextUtils.isEmpty(_state);
    }

    private boolean initData() {
        _appId = this.getIntent().getStringExtra(APP_ID_KEY);
        _scope = this.getIntent().getStringExtra(SCOPE_KEY);
        _state = this.getIntent().getStringExtra(STATE_ID_KEY);
        return !TextUtils.isEmpty(_appId) && !TextUtils.isEmpty(_scope) && !TextUtils.isEmpty(_state);
    }

    private void start() {

        // Error 103 means WeChat is not installed and 104 means sendReq refused the request; the
        // return value of registerApp is not checked.
        IWXAPI api = WXAPIFactory.createWXAPI(this, _appId, true);
        api.registerApp(_appId);
        if(api.isWXAppInstalled()==false) {
            resultError(103);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = _scope;
        req.state = _state;
        if(api.sendReq(req)==false) {
            resultError(104);
            return;
        }
        // Set back to true so the resume that follows sending is not counted.
        _isFirstResume = true;
    }

    /**
     * The detail code travels in the result intent under "error_code", which WeixinLoginCmd reads,
     * with 102 if it is absent.
     */
    private void resultError(int errorCode) {
        Intent intent = new Intent();
        intent.putExtra(ERROR_CODE_KEY, errorCode);
        setResult(RESULT_ERROR_CODE, intent);
        this.finish();
    }

    private void resultSucc(String token) {
        Intent intent = new Intent();
        intent.putExtra(LOGIN_TOKEN_KEY, token);
        setResult(RESULT_SUCC_CODE, intent);
        this.finish();
    }

    private void resultCancel() {
        setResult(RESULT_CANCEL_CODE);
        this.finish();
    }

}
