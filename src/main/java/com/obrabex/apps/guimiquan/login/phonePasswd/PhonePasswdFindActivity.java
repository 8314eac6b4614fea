/*
 * Drives the first step of password recovery: the user enters a phone number, asks for an SMS
 * code, types or auto-fills that code, and has the server check it before moving on to the reset
 * screen. Fetching stores the number in _phone. Validation refuses to go on unless the number
 * typed now still equals that stored one, so a fetch must come before a validate. Two flags,
 * _isFetchCode and _isValidate, block repeat requests while one is pending. A successful fetch
 * starts a 60-second countdown that disables the fetch button and sets _currentTime, which the SMS
 * listener requires before it fills the code field.
 */
package com.obrabex.apps.guimiquan.login.phonePasswd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMS;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMSObserver;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;

import org.json.JSONObject;

/**
 * 找回密码界面
 *
 */
public class PhonePasswdFindActivity extends BaseActivity {
    /**
     * Opens this screen from another activity. The phone number goes in the "phone_num" extra only
     * when it is non-empty, and initPhoneInput later uses it to prefill the number field.
     */
    public static void start(Activity activity, String phone){
        Intent intent = new Intent(activity, PhonePasswdFindActivity.class);
        if(!TextUtils.isEmpty(phone)){
            intent.putExtra("phone_num",phone);
        }
        activity.startActivity(intent);
    }
    
    private EditText _codeText = null;
    
    private Button _refetchBtn = null;
    
    /**
     * Number read from the field at validation time; it is compared with _phone to detect that the
     * user edited the number after requesting a code.
     */
    private String  _phoneNumberLogin = null;
    /**
     * Number for which the last code was requested. Only the fetch click handler sets it, and it
     * is sent both with the validate call and in the reset screen intent.
     */
    private String _phone;
    private String _code = null;
    
    /**
     * True from the confirm dialog's OK until the fetch request answers, so extra clicks on the
     * fetch button are ignored in between.
     */
    private boolean _isFetchCode = false;
    
    /**
     * True while a validation request is pending. It is set just before validateCode and cleared
     * in both callbacks unless the activity is finishing.
     */
    private boolean _isValidate = false;
    
    private GmsReadSMS _readSMS = null;
    /**
     * Time of the last successful fetch. It stays 0 until a code has been sent, and the SMS
     * listener ignores messages while it is 0.
     */
    private long _currentTime = 0l;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.phone_passwd_find_layout);
        
        initView();
    }
    
    /**
     * Wires the back, fetch and next buttons, then registers the SMS observer; onDestroy
     * unregisters that observer.
     */
    private void initView(){
        initBackBtn();
        initInput();
        nextClick();
        initReadSMS();
    }
    private void initInput(){
        _codeText = (EditText)findViewById(R.id.phone_passwd_find_code_input);
        _refetchBtn = (Button)findViewById(R.id.phone_passwd_find_fetch_btn);
        _refetchBtn.setOnClickListener(new OnFetchCodeClickLisnter());
        initPhoneInput();
    }

    private void initPhoneInput() {
        
        // Without the extra, the number field keeps whatever the layout gives it.
        String phone = getIntent().getStringExtra("phone_num");
        
        if(TextUtils.isEmpty(phone)){
            return;
        }
        
        EditText phoneText = (EditText)findViewById(R.id.phone_input);
        phoneText.setText(phone);
    }

    private void nextClick() {
        findViewById(R.id.phone_passwd_find_next_btn).setOnClickListener(
                new PhonePasswdFindActivity.NextClickListener());
        findViewById(R.id.phone_passwd_find_next_btn).setOnClickListener(
                new PhonePasswdFindActivity.NextClickListener());
    }

    private class NextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            codeValidateClick();
        }

    }
    
    /**
     * Checks run in order and stop at the first failure with a tip: empty or malformed number,
     * empty code, code shorter than 4 characters, number differing from the one the code was
     * fetched for, then no network. The number check also fails when no code was fetched yet,
     * because _phone is then null. Only when every check passes is the busy flag set and the
     * request sent.
     */
    private void codeValidateClick(){
        
        if(_isValidate){
            return;
        }
        
        _phoneNumberLogin = getInput(R.id.phone_input);
        
        if(TextUtils.isEmpty(_phoneNumberLogin)){
            Tip.show(PhonePasswdFindActivity.this,R.string.global_nophonenum);
            return;
        }else if(!StringUtil.isLegalPhoneNumber(_phoneNumberLogin)){
            Tip.show(PhonePasswdFindActivity.this,R.string.global_illegal_phone_number);            
            return;
        }
        
        
        _code = _codeText.getText().toString();
        
        if(TextUtils.isEmpty(_code)){
            Tip.show(PhonePasswdFindActivity.this,"你还没有输入验证码哦");
            return;
        }else if(_code.length() < 4){
            Tip.show(PhonePasswdFindActivity.this,R.string.phone_register_code_format_error);
            return;
        }
        
        if(TextUtils.isEmpty(_phone) || !_phone.equals(_phoneNumberLogin)){
            Tip.show(PhonePasswdFindActivity.this,R.string.phone_login_phonenum_changed);
            return;
        }
        
        if(!NetUtil.isConnected(this)){
            Tip.show(PhonePasswdFindActivity.this,R.string.global_net_broken);
            return;
        }
        
        _isValidate = true;
        
        validateCode();
    }
    
    private void validateCode(){
        
        GmqLoadingDialog.create(this, R.string.phone_code_validating);
        
        // The 2 passed here is the same value fetchCode sends, so the fetch and validate calls
        // stay consistent.
        PhoneCodeBusiness.validate(this, 2, _phone, _code, new PhoneCodeBusiness.Callback() {
            @Override
            public void onError(int ret) {
                
                GmqLoadingDialog.cancel();
                
                // If the activity is closing, nothing else is touched after the dialog is
                // cancelled, including the _isValidate flag.
                if(isFinishing()){
                    return;
                }
                
                _isValidate = false;
                
                // These two return codes get the generic validation-failed tip; every other code
                // is turned into a message by LoginResponseRetTip.
                if(45 == ret 
                        || 49 == ret){
                    Tip.show(PhonePasswdFindActivity.this,R.string.phone_code_validate_failed);
                    return;
                }
                
                LoginResponseRetTip.responseRetTis(PhonePasswdFindActivity.this, ret);
            }
            
            @Override
            public void onComplete(JSONObject data) {
                
                GmqLoadingDialog.cancel();
                
                if(isFinishing()){
                    return;
                }
                
                _isValidate = false;
                
                // The flag is cleared before leaving, so returning to this screen with back allows
                // another validation.
                toSetPasswd();                
            }
        });
    }
    
    /**
     * Hands the verified code and number to the reset screen, which sends them along with the new
     * password. This activity is not finished, so it stays below the reset screen.
     */
    private void toSetPasswd(){
        
        Intent intent = new Intent(PhonePasswdFindActivity.this, PhonePasswdResetActivity.class);
        
        intent.putExtra("code", _code);
        intent.putExtra("phone", _phone);
        
        startActivity(intent);
    }
    
    /**
     * Requests an SMS code for _phone. The click handler sets _isFetchCode before calling this,
     * and both callbacks clear it.
     */
    private void fetchCode(){
        
        GmqLoadingDialog.create(this, R.string.phone_code_fetching);
        
        PhoneCodeBusiness.fetch(this, 2, _phone, new PhoneCodeBusiness.Callback() {
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                
                _isFetchCode = false;
                
                // One return code gets its own tip string; all others go through
                // LoginResponseRetTip.
                if(48 == ret){
                    Tip.show(PhonePasswdFindActivity.this, R.string.get_code_quickly);
                }else{
                    LoginResponseRetTip.responseRetTis(PhonePasswdFindActivity.this, ret);
                }
            }
            
            @Override
            public void onComplete(JSONObject data) {
                
                _isFetchCode = false;
                
                GmqLoadingDialog.cancel();
                
                // Only success starts the countdown, so after an error the button stays enabled
                // for an immediate retry.
                startCounter();             
            }
        });
    }

    private void initBackBtn() {
        View backBtn = findViewById(R.id.phone_passwd_find_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Reads and checks the number, stores it in _phone, and asks the user to confirm it in a
     * dialog. The busy flag and the fetch happen only after confirmation, and cancelling leaves
     * everything as it was.
     */
    private class OnFetchCodeClickLisnter implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(_isFetchCode){
                return;
            }
            
            // _phone is assigned before the checks. An empty or malformed entry that gets rejected
            // still replaces the stored number, so a later validation fails the number match until
            // a new code is fetched.
            _phone = getInput(R.id.phone_input);
            
            if(TextUtils.isEmpty(_phone)){
                Tip.show(PhonePasswdFindActivity.this,R.string.global_nophonenum);
                return;
            }else if(!StringUtil.isLegalPhoneNumber(_phone)){
                Tip.show(PhonePasswdFindActivity.this,R.string.global_illegal_phone_number);            
                return;
            }
            
            PhoneCodeBusiness.showComfirmDialog(PhonePasswdFindActivity.this, _phone, new PhoneCodeBusiness.ConfirmCallback() {
                @Override
                public void onComplete() {
                    MtaNewCfg.count(PhonePasswdFindActivity.this,
                            "v310_codebutton_click", "forgetpassword");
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
     * Assumes the id belongs to an EditText in the current layout.
     */
    private String getInput(int id){
        return  ((EditText)findViewById(id)).getText().toString();
    }
    
    /**
     * Countdown for the fetch button: the button is disabled at construction, relabelled with the
     * remaining seconds on each tick, and restored and re-enabled when the countdown ends.
     */
    private class RefetchCounter extends CountDownTimer {
        private String _btnText;
        
        public RefetchCounter(long millisInFuture, long countDownInterval, String btnText) {
            super(millisInFuture, countDownInterval);
            
            _btnText = btnText;
            
            _refetchBtn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            
            // Integer division truncates: with 59,500 ms left, the label shows 59.
            int second = (int)(millisUntilFinished/1000);
            
            _refetchBtn.setText(_btnText+"("+String.valueOf(second)+")");
        }

        @Override
        public void onFinish() {
            _refetchBtn.setText(_btnText);
            
            _refetchBtn.setEnabled(true);
        }
    }
    
    /**
     * Runs 60,000 ms ticking every 1,000 ms, and a fresh counter is built for each successful
     * fetch.
     */
    private void startCounter(){
        
        // Marks that a code has been sent, which unlocks SMS autofill in ReadSMSListener.
        _currentTime = System.currentTimeMillis();
        
        String btnText = getResources().getString(R.string.phone_code_refetch);
        
        RefetchCounter counter = new RefetchCounter(60*1000, 1*1000, btnText);
        
        counter.start();
    }
    
    
    /*
     * 读取验证码
     */
    @Override
    protected void onDestroy() {
        // Unregisters the observer before super.onDestroy so the registration made in initReadSMS
        // does not outlive this activity.
        unRegisterReadSMS();
        super.onDestroy();
    }
    
    private void initReadSMS(){

        
        // The reader comes from getInstance, and this activity's observer stays registered on it
        // until unRegisterReadSMS runs.
        _readSMS = GmsReadSMS.getInstance();

        _readSMS.initRegisterContentObsever(this, new ReadSMSListener());
    }
    
    private void unRegisterReadSMS(){
        
        if(_readSMS == null){
            
            return;
        }
        
        _readSMS.unregisterObsever();
    }
    
    /**
     * Receives a code taken from an incoming SMS and puts it in the code field with the cursor at
     * the end. It ignores the code when the activity is closing, the text is empty, the field is
     * not set up, or no code has been fetched yet.
     */
    private class ReadSMSListener implements GmsReadSMSObserver.GmsReadSMSListener{
        @Override
        public void onSucess(final String smsNum) {
            if(isFinishing()){
                return;
            }
            
            if(TextUtils.isEmpty(smsNum)){
                return;
            }
           
            if(_codeText == null){
                return ;
            }
            
            if(_currentTime == 0){
                return ;
            }
            
            _codeText.requestFocus();

            _codeText.setText(smsNum);
            _codeText.setSelection(smsNum.length());
            return ;
        }
    }
}
