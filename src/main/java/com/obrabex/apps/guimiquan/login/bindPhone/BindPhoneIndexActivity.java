/*
 * Screen that ties a phone number and a password to the signed-in account. The user enters a
 * number and confirms a dialog to request an SMS code. On success, a 60-second countdown locks the
 * resend button, and an SMS observer may fill in the code field. Bind then checks that the number
 * still matches the one the code was sent to, that the code and password meet length rules, and
 * that the network is up, before BindPhoneModel sends the request. The int extra "from" decides
 * whether skipping is offered and where the screen goes on decline or success.
 */
package com.obrabex.apps.guimiquan.login.bindPhone;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMS;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMSObserver;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.ui.FilterInputTextWatcher;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

/**
 * Handles clicks on the bind, cancel and skip views itself; the code-fetch button has its own
 * listener class.
 */
public class BindPhoneIndexActivity extends BaseActivity implements View.OnClickListener{
    private final String LOG_TAG = BindPhoneIndexActivity.class.getSimpleName();
    private EditText _codeText = null;

    private EditText _passwdText = null;

    private Button _refetchBtn = null;

    private String _phoneNumberLogin = null;
    private String _code = null;

    /**
     * True from confirming the code request until the fetch callback returns, so a second request
     * cannot start while one is in flight.
     */
    private boolean _isFetchCode = false;
    private String _passwd = null;

    /**
     * Set just before submitting and cleared by both bind callbacks, so repeated taps on either
     * bind view cannot start a second request.
     */
    private boolean _isValidate = false;
    /**
     * Stays 0 until the first successful code fetch; ReadSMSListener ignores incoming codes while
     * it is 0.
     */
    private long _currentTime = 0;

    /**
     * The number the SMS code was requested for, kept apart from _phoneNumberLogin (read at bind
     * time); validatePhoneNum requires the two to be equal.
     */
    private String _phone;
    
    /**
     * Read from the "from" extra, defaulting to 0; it decides skip-button visibility, the decline
     * path in skipBindPhone and the success branch in submitBindPhone.
     */
    private int from;
    private GmsReadSMS _readSMS;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MtaNewCfg.count(this, "v310_register_step", "related_mobile_pv");
        setContentView(R.layout.bind_phone_index_activity);

        // getFrom must run before initView, which reads from to show or hide the skip button.
        getFrom();
        initView();
        
        ReportClient.report(this, "bind_phone");
    }
    
    private void initView(){
        findViewById(R.id.bind).setOnClickListener(this);
        findViewById(R.id.btn_bind).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        View skipBtn = findViewById(R.id.btn_skip);
        if (0 == from) {
            skipBtn.setVisibility(View.GONE);
        } else {
            skipBtn.setVisibility(View.VISIBLE);
            skipBtn.setOnClickListener(this);
        }
        initCodeInput();
        initReadSMS();
        initEditPasswd();
    }

    private void getFrom() {
        Intent it = getIntent();
        from = it.getIntExtra("from", 0);
    }
    
    private void initEditPasswd(){
        _passwdText = (EditText)findViewById(R.id.passwd_text);
        // The first watcher is built with a limit of 16 and its callback shows that limit in a
        // tip; the second is given a space as its filter and shows a no-space tip when it reports
        // filtered text.
        _passwdText.addTextChangedListener(new MaxInputTextWatcher(_passwdText, 16, new MaxInputTextWatcher.Callback(){
            @Override
            public void onTextChanged(String str, int inputNum) {}
            @Override
            public void onMaxInputReached(int maxInputNum) {
                Tip.show(BindPhoneIndexActivity.this, "密码不能超过" + maxInputNum + "个字符");
            }
        }));
        _passwdText.addTextChangedListener(new FilterInputTextWatcher(_passwdText, " ", new FilterInputTextWatcher.Callback() {
            @Override
            public void onFiltered(String filteredStr) {
                SwitchLogger.d(LOG_TAG, "filteredStr=[" + filteredStr + "]");
                Tip.show(BindPhoneIndexActivity.this, R.string.report_input_can_not_space);
            }
        }));
    }
    
    @Override
    public void onClick(View v) {
        // R.id.bind and R.id.btn_bind both run the same bind flow.
        switch (v.getId()) {
        case R.id.bind:
        case R.id.btn_bind:
            onBindPhoneClick();
            break;
        case R.id.btn_cancel:
            showCancelDialog();
            break;
        case R.id.btn_skip:
            skipBindPhoneDialog();
            break;
        default:
            break;
        }
    }
    
    private void showCancelDialog(){
        notBindPhoneDialog(getResources().getString(R.string.bind_phone_no));
    }
    
    private void notBindPhoneDialog(String tipStr) {
        // Only the negative button acts: it runs skipBindPhone and reports bind_phone_cancel; the
        // positive callback just returns false.
        new GmqAlertDialog(this, tipStr, "继续绑定", "不绑定", new GmqAlertDialog.Callback(){
            @Override
            public boolean onOk() {
                return false;
            }
            @Override
            public void onCancel() {
                skipBindPhone();
                ReportClient.report(BindPhoneIndexActivity.this, "bind_phone_cancel");
            }
        }).show();
    }
    private void skipBindPhoneDialog() {
        notBindPhoneDialog(getResources().getString(R.string.bind_phone_skip));
    }
    
    /**
     * from 0 and 2 just finish; 1 clears the login screen and opens the next screen; any other
     * value leaves the activity open.
     */
    private void skipBindPhone(){
        switch (from) {
        case 0:
            finish();
            break;
        case 1:
            fromLoginIndexActivityToSkipBindPhone();
            break;
        case 2:
            finish();
            break;
        default:
            break;
        }
    }
    
    private void fromLoginIndexActivityToSkipBindPhone(){
        MtaNewCfg.count(this, "v240_bangding_pass");
        LoginIndexActivity.startToClearAndDestroy(this);
        // The stored user-label flag is read from shared preferences and handed to
        // ActivityJump.startIndividualActivity, the same step the bind success path takes.
        boolean isSetUserLabelTag = SharedPerferencesUtils.initPerferencesUtils(this).isSetUserLabelTag();
        ActivityJump.startIndividualActivity(this, isSetUserLabelTag);
        finish();
    }

    /**
     * Requests an SMS code for _phone, passing 4 as the request type, under a loading dialog.
     */
    private void fetchCode() {
        GmqLoadingDialog.create(this, R.string.loading);
        PhoneCodeBusiness.fetch(this, 4, _phone, new PhoneCodeBusiness.Callback() {
            @Override
            public void onError(int ret) {
                // Clearing the flag lets the user request again; ret values 44, 45, 121 and 79
                // each pick their own message, and any other value shows send_code_fail.
                _isFetchCode = false;
                GmqLoadingDialog.cancel();
                int resId = R.string.send_code_fail;
                if (44 == ret) {
                    resId = R.string.login_request_code_frequently_error;
                } else if (45 == ret) {
                    resId = R.string.register_get_verification_phone_exist;
                } else if (121 == ret) {
                    resId = R.string.phone_request_code_daily;
                } else if (79 == ret) {
                    resId = R.string.exception_account_zombee;
                }
                Tip.show(BindPhoneIndexActivity.this, resId);
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                GmqLoadingDialog.cancel();
                _isFetchCode = false;
                // Only a successful fetch starts the countdown, which also sets _currentTime and
                // so enables SMS auto-fill.
                startCounter();
            }
        });
    }

    private void initCodeInput() {

        _codeText = (EditText)findViewById(R.id.bind_phone_code_inputer);
        _refetchBtn = (Button)findViewById(R.id.bind_phone_code_fetch_button);
        _refetchBtn.setOnClickListener(new OnFetchCodeClickLisnter());
    }

    private class OnFetchCodeClickLisnter implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (_isFetchCode) {
                return;
            }

            // The number is captured before the confirm dialog and becomes the one the bind step
            // must match.
            _phone = getInput(R.id.bind_phone_input);
            if (TextUtils.isEmpty(_phone)) {
                Tip.show(BindPhoneIndexActivity.this, R.string.register_phone_null);
                return;
            }

            if (!StringUtil.isLegalPhoneNumber(_phone)) {
                Tip.show(BindPhoneIndexActivity.this, R.string.login_phone_not_legal);
                return;
            }
            
            PhoneCodeBusiness.showComfirmDialog(BindPhoneIndexActivity.this, _phone, new PhoneCodeBusiness.ConfirmCallback() {
                @Override
                public void onComplete() {
                    MtaNewCfg.count(BindPhoneIndexActivity.this, "v310_codebutton_click", "bindphone");
                    // The flag is set only once the user confirms; cancelling the dialog leaves it
                    // false.
                    _isFetchCode = true;
                    fetchCode();
                }
                @Override
                public void onCancel() {
                }
            });
        }

    }

    /**
     * id must belong to an EditText in the current layout.
     */
    private String getInput(int id) {

        EditText editText = (EditText)findViewById(id);
        return editText.getText().toString();
    }

    private void startCounter() {

        _currentTime = System.currentTimeMillis();
        String btnText = getResources().getString(R.string.register_resend_code_btn_text);
        // 60,000 ms with 1,000 ms ticks: the button label counts down about once per second, then
        // onFinish restores the plain text.
        RefetchCounter counter = new RefetchCounter(60 * 1000,
                                                    1000,
                                                    btnText);
        counter.start();
    }

    private class RefetchCounter extends CountDownTimer {

        private String _btnText;

        public RefetchCounter(long millisInFuture, long countDownInterval, String btnText) {

            super(millisInFuture, countDownInterval);
            _btnText = btnText;
            // The button is disabled as soon as a counter is constructed, not when it starts;
            // onFinish re-enables it.
            _refetchBtn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates, so 59,400 ms remaining shows as 59.
            int elapseSecond = (int)(millisUntilFinished / 1000);
            _refetchBtn.setText(_btnText + "(" + String.valueOf(elapseSecond) + ")");
        }

        @Override
        public void onFinish() {

            _refetchBtn.setText(_btnText);
            _refetchBtn.setEnabled(true);
        }

    }

    private void onBindPhoneClick() {

        if (_isValidate) {
            return;
        }

        // Checks run in order, each showing its own tip and stopping at the first failure; the
        // network check comes last, so bad input is reported even offline.
        if (!validatePhoneNum()) {
            return;
        }

        if (!validateFetchCode()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_available);
            return;
        }
        // Set only after every check passes, so a failed check never leaves binding locked.
        _isValidate = true;

        // 绑定手机号码 
        submitBindPhone();
    }

    private boolean validatePhoneNum() {

        _phoneNumberLogin = getInput(R.id.bind_phone_input);

        if (TextUtils.isEmpty(_phoneNumberLogin)) {
            Tip.show(this, R.string.register_phone_null);
            return false;
        } else if (!StringUtil.isLegalPhoneNumber(_phoneNumberLogin)) {
            Tip.show(this, R.string.login_phone_not_legal);
            return false;
        } else if (TextUtils.isEmpty(_phone) || !_phone.equals(_phoneNumberLogin)) {
            Tip.show(this, R.string.register_phone_different);
            return false;
        }
        return true;

    }

    private boolean validateFetchCode() {

        _code = _codeText.getText().toString();
        if (TextUtils.isEmpty(_code)) {
            Tip.show(this, "你还没有输入验证码哦");
            return false;
        } else if (_code.length() < 4) {
            Tip.show(this, R.string.register_verifycation_code_less);
            return false;
        }
        return true;
    }

    private boolean validatePassword() {

        _passwd = getInput(R.id.passwd_text);
        if (null == _passwd) {
            _passwd = "";
        }
        // The trimmed length catches a password of only spaces, while the 6-character minimum is
        // checked on the untrimmed text, so "  abcd" (6 characters) passes.
        if (_passwd.trim().length() <= 0) {
            Tip.show(this, R.string.register_passwd_null);
            return false;
        } else if (_passwd.length() < 6) {
            Tip.show(this, R.string.register_passwd_short);
            return false;
        }
        return true;
    }

    private void submitBindPhone() {

        // The loading dialog opened here is closed in onFailed and on the general success path.
        GmqLoadingDialog.create(this);
        BindPhoneModel.getInstance().bindPhone(this, 
                _phoneNumberLogin, _code, _passwd, new BindPhoneModel.BindPhoneCallback() {
                    
                    @Override
                    public void onSuccess() {
                        // Cleared first so every success branch unlocks binding.
                        _isValidate = false;
                        ReportClient.report(BindPhoneIndexActivity.this, "account_phone_bind");
                        // With from 0 and MineInfoModel already loaded, the cached profile is
                        // marked as bound and RESULT_OK goes back to the caller, skipping device
                        // binding and navigation.
                        if (0 == from && MineInfoModel.instance().hasData()) {
                            MineInfoModel.instance().setHasBindPhone();
                            setResult(RESULT_OK);
                            GmqTip.show(getApplicationContext(), "绑定成功");
                            finish();
                            return;
                        }
                        SwitchLogger.d(LOG_TAG, "bind phone success");
                        String tipText = getResources().getString(R.string.register_success);
                        Tip.show(BindPhoneIndexActivity.this, tipText);
                        
                        // Device info is bound with a null callback, so its outcome is not
                        // observed here.
                        initBindClientDeviceInfo();
                        
                        MtaNewCfg.count(BindPhoneIndexActivity.this, "v181_related_mobile");
                        GmqLoadingDialog.cancel();
                        // Same exit as skipping from the login flow: clear the login screen, open
                        // the next screen using the stored label flag, then finish.
                        LoginIndexActivity.startToClearAndDestroy(BindPhoneIndexActivity.this);
                        boolean isSetUserLabelTag = SharedPerferencesUtils.initPerferencesUtils(BindPhoneIndexActivity.this).isSetUserLabelTag();
                        ActivityJump.startIndividualActivity(BindPhoneIndexActivity.this, isSetUserLabelTag);
                        finish();
                    }
                    
                    @Override
                    public void onFailed(int status) {
                        GmqLoadingDialog.cancel();
                        _isValidate = false;
                        // The status goes unchanged to LoginResponseRetTip, which chooses the
                        // message.
                        LoginResponseRetTip.responseRetTis(BindPhoneIndexActivity.this,status);
                    }
                });
    }
    
    private void initBindClientDeviceInfo(){
        ReportDeviceInfo reportDeviceInfo = ReportDeviceInfo.initDeviceInfo();
        reportDeviceInfo.bindDeviceInfo(this, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key-down and shows the cancel dialog instead of closing the screen
        // directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showCancelDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onDestroy() {
        unRegisterReadSMS();
        super.onDestroy();
    }
    private void initReadSMS() {
        // GmsReadSMS is a shared instance; the observer registered here is removed in onDestroy.
        _readSMS = GmsReadSMS.getInstance();
        _readSMS.initRegisterContentObsever(this, new ReadSMSListener());
    }
    private void unRegisterReadSMS() {
        // Covers onDestroy running when initReadSMS never did.
        if (null == _readSMS) {
            return;
        }
        _readSMS.unregisterObsever();
    }
    private class ReadSMSListener implements GmsReadSMSObserver.GmsReadSMSListener {
        @Override
        public void onSucess(String verifyCode) {
            // Drops codes that arrive while finishing, are empty, arrive before the view is bound,
            // or come before any code was successfully requested.
            if (isFinishing() || TextUtils.isEmpty(verifyCode) || null == _codeText || 0 == _currentTime) {
                return;
            }
            _codeText.requestFocus();
            _codeText.setText(verifyCode);
            _codeText.setSelection(verifyCode.length());

        }
    }

}
