/*
 * Hands a serialized payment entity to the WeChat app and reports how the payment ended as an
 * activity result. The caller must supply the "app_id" and "pay_entity" extras. The response side
 * reaches this activity through the static result methods. These relaunch it with SINGLE_TOP and
 * CLEAR_TOP so onNewIntent maps the code to a result and finishes. As in the login and share
 * activities, a resume after the first one without a reply counts as a cancel.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrabex.libs.weixin.entity.WeixinPayEntity;

public class LibPayEntranceActivity extends Activity {

    private final static String IS_FIRST_RESUME_KEY = "first_resume";
    private final static String APP_ID_KEY = "app_id";
    private final static String PAY_KEY = "pay_entity";
    /**
     * These keys are package-visible, unlike the private ones above.
     */
    final static String RESULT_KEY = "result";
    final static String ERROR_KEY = "error_code";

    /**
     * 101 serves both as the setResult code for each failure, with the detail under ERROR_KEY, and
     * as the relaunch code that means failure.
     */
    private final static int RESULT_CODE_SUCC = 100;
    private final static int RESULT_CODE_FAIL = 101;
    private final static int RESULT_CODE_CANCEL = 102;
    private final static int RESULT_CODE_OTHER_ERROR = 103;
    private final static int RESULT_CODE_PAY_ERROR = 105;

    private String _appId;
    private WeixinPayEntity _payEntity;

    private boolean _isFirstResume = true;

    public static void resultSucc(Activity activity) {
        Intent intent = new Intent(activity, LibPayEntranceActivity.class);
        intent.putExtra(RESULT_KEY, RESULT_CODE_SUCC);
        // CLEAR_TOP removes activities above an existing instance, so that instance receives this
        // intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void resultError(Activity activity) {
        Intent intent = new Intent(activity, LibPayEntranceActivity.class);
        intent.putExtra(RESULT_KEY, RESULT_CODE_FAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void resultCancel(Activity activity) {
        Intent intent = new Intent(activity, LibPayEntranceActivity.class);
        intent.putExtra(RESULT_KEY, RESULT_CODE_CANCEL);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isSucc = initData();
        if(isSucc == false) {
            // Missing extras are reported as a failure with detail 102, the same number as
            // RESULT_CODE_CANCEL.
            resultFail(RESULT_CODE_CANCEL);
            return;
        }
        if(savedInstanceState == null) {
            startPay();
        } else {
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
        if(_isFirstResume == false) {
            // This relaunches the activity through its own static helper. The new intent arrives
            // in onNewIntent with the cancel code, and that path finishes the activity.
            resultCancel(this);
        } else {
            _isFirstResume = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int code = intent.getIntExtra(RESULT_KEY, -1);
        if(RESULT_CODE_SUCC == code) {
            resultSucc();
        } else if(RESULT_CODE_CANCEL == code) {
            resultCancel();
        } else if(RESULT_CODE_FAIL == code) {
            // resultError never puts ERROR_KEY, so the detail on that path is 100.
            int errorCode = intent.getIntExtra(ERROR_KEY, 100);
            resultFail(errorCode);
        } else {
            // Unlisted codes, including -1 for an absent extra, become failure detail 103.
            resultFail(RESULT_CODE_OTHER_ERROR);
        }
    }

    /**
     * Detail 105 means registration or sending failed, and 101 means WeChat is not installed.
     */
    private void startPay() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, _appId, true);
        if(api.registerApp(_appId)==false) {
            resultFail(RESULT_CODE_PAY_ERROR);
            return;
        }
        if(api.isWXAppInstalled()==false) {
            resultFail(RESULT_CODE_FAIL);
            return;
        }
        if(api.sendReq(_payEntity.getReq())==false) {
            resultFail(RESULT_CODE_PAY_ERROR);
        }
    }

    private boolean initData() {
        _appId = this.getIntent().getStringExtra(APP_ID_KEY);
        _payEntity = (WeixinPayEntity) this.getIntent().getSerializableExtra(PAY_KEY);
        return !TextUtils.isEmpty(_appId) && _payEntity != null;
    }

    private void resultSucc() {
        setResult(RESULT_CODE_SUCC);
        this.finish();
    }

    /**
     * Every failure uses setResult code 101; failCode goes only into the extra.
     */
    private void resultFail(int failCode) {
        Intent intent = new Intent();
        intent.putExtra(ERROR_KEY, failCode);
        setResult(RESULT_CODE_FAIL, intent);
        this.finish();
    }

    private void resultCancel() {
        setResult(RESULT_CODE_CANCEL);
        this.finish();
    }
}
