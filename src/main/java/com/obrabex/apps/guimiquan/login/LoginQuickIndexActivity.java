/*
 * Lets a user sign in or register with a phone number and an SMS code. fetchCode checks the
 * number, asks for confirmation and requests a code. The reply's isPhoneExist value sets
 * isPhoneRegister, switches the tip and button between quick-login and register wording, and
 * starts a 60-second countdown on the refetch button. login checks that the typed number and code
 * match the number the code was fetched for, then either logs in through LoginQuickLogic or
 * validates the code and moves on to the set-password screen. An SMS listener, registered in
 * initView and released in onDestroy, fills in the code once one has been requested.
 */
package com.obrabex.apps.guimiquan.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterSetPasswdActivity;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMS;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMSObserver;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginQuickIndexActivity extends BaseActivity implements View.OnClickListener{
    private EditText _numberText = null;
    private EditText _codeText = null;

    private Button _refetchBtn = null;
    private Button _loginBtn = null;
    private TextView _tipsText = null; 
    
    /**
     * Number the last code request was made for, set in fetchCode; login refuses any other number.
     */
    private String _phone = null;
    /**
     * Number read from the field when login is pressed; it is also passed on to the set-password
     * screen.
     */
    private String _phoneNumberLogin = null;
    private String _code = null;
    
    /**
     * True from the user confirming a code request until its response arrives, so fetchCode
     * returns early in between.
     */
    private boolean _isFetchCode = false;
    /**
     * True while a login or validation request is pending, so repeated taps on the login button do
     * nothing.
     */
    private boolean _isValidate = false;
    /**
     * Taken from the last fetch response. True routes login through quick login; false routes it
     * through code validation and password setup.
     */
    private boolean isPhoneRegister = false;
    /**
     * Set once the unregistered tip has been shown; phoneRegistered rewrites the texts only when
     * this is set.
     */
    private boolean _registerFlag = false;
    
    /**
     * Time of the last successful code request. It stays zero until then, and while it is zero the
     * SMS listener ignores incoming codes.
     */
    private long _currentTime = 0;
    private GmsReadSMS _readSMS;
    
    /**
     * The phone extra is added only when it is non-empty, so initNumber leaves the field blank
     * otherwise.
     */
    public static void start(Activity context, String phoneNum){
        Intent intent = new Intent(context, LoginQuickIndexActivity.class);
        if(!TextUtils.isEmpty(phoneNum)){
        	intent.putExtra("phone_num", phoneNum);
        }
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_quick_index_activity);
        
        initView();
    }
    
    private void initView(){
        _loginBtn = (Button)findViewById(R.id.loginBtn);
        _tipsText = (TextView)findViewById(R.id.tipsText);
        _numberText = (EditText)findViewById(R.id.etPhone);
        _codeText = (EditText)findViewById(R.id.etCode);
        _refetchBtn = (Button)findViewById(R.id.refetchBtn);
        _refetchBtn.setOnClickListener(this);
        _loginBtn.setOnClickListener(this);
        findViewById(R.id.backIndexBtn).setOnClickListener(this);
        findViewById(R.id.resetPasswordText).setOnClickListener(this);
        
    	// The SMS observer stays registered for the screen's whole life and is released in
    	// onDestroy.
    	initReadSMS();
    	initNumber();		
    }

	private void initNumber() {
		String number = getIntent().getStringExtra("phone_num");
		if(TextUtils.isEmpty(number)){
			return;
		}
		_numberText.setText(number);
	}
    
    /**
     * 显示该用户尚未注册,填写验证码即可注册登录
     */
    private void phoneUnregister() {
		// The flag lets a later registered response switch the texts back.
		_registerFlag = true;
		_tipsText.setText("该手机号尚未注册，填写验证码即可注册登录");
		_tipsText.setTextColor(getResources().getColor(R.color.gmq_text_red));
		_loginBtn.setText("注册");
	}
    
    /**
     * 显示该手机号已注册,填写验证码即可快速登录
     */
    private void phoneRegistered() {
		// Before phoneUnregister has run, the layout's own tip and button texts are left
		// untouched.
		if(!_registerFlag){
			return;
		}
		_tipsText.setText("该手机号已注册，填写验证码即可快速登录");
		_tipsText.setTextColor(getResources().getColor(R.color.gmq_main_color));
		_loginBtn.setText("快速登录");
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.backIndexBtn:
                finish();
                break;
            case R.id.loginBtn:
                login();
                break;
            case R.id.refetchBtn:
                fetchCode();
                break;
            case R.id.resetPasswordText:
            	startRegisterActivity();
            	break;
        }
    }
    
    //启动注册页面
    private void startRegisterActivity(){
    	// Reached from the reset-password text, with start_type 1 passed to the phone input
    	// screen.
    	Intent intent = new Intent(this, PhoneRegisterInputActivity.class);
    	intent.putExtra("start_type", 1);
    	startActivity(intent);
    }

    //点击登录
    private void login(){
        // Ignores taps while a previous request is still waiting for its reply.
        if(_isValidate){
            return;
        }
        _phoneNumberLogin = _numberText.getText().toString();
        if (TextUtils.isEmpty(_phoneNumberLogin)) {
            Tip.show(this,  R.string.phone_number_empty);
            return;
        }
        if (!StringUtil.isLegalPhoneNumber(_phoneNumberLogin)) {
           Tip.show(this,  R.string.phone_number_error);
           return;
        }
        
        _code = _codeText.getText().toString();
        if (TextUtils.isEmpty(_code)) {
            Tip.show(this,  "你还没有输入验证码哦");
            return;
        }
        // Codes shorter than four characters are rejected here, before any request is sent.
        if (_code.length() < 4) {
           Tip.show(this,  R.string.register_code_error);
           return;
        }
        // The code must have been requested for this exact number. For example, if a code is
        // fetched for one number and the field is then changed to another, the mismatch tip is
        // shown and nothing is sent.
        if(TextUtils.isEmpty(_phone) || !_phoneNumberLogin.equals(_phone)){
        	Tip.show(this, R.string.register_phone_num_inconsistent);
        	return;
        }
        if(!NetUtil.isConnected(this)){
            Tip.show(this, R.string.uninet);
            return;
        }
        // Set before either request starts; each request's callbacks clear it on both success and
        // error.
        _isValidate = true;
        // isPhoneRegister stays false until a fetch response reports that the number exists.
        if(isPhoneRegister){
        	loginQuick();
        }else{
            registerCode();
        }
    }
    
    /**
     * Validates the code with type 1 for an unregistered number. On success the user goes on to
     * choose a password; on error the status code becomes a tip.
     */
    private void registerCode(){
    	GmqLoadingDialog.create(this, R.string.logining);
        PhoneCodeBusiness.validate(this, 1, _phoneNumberLogin, _code, new PhoneCodeBusiness.Callback() {
            
            @Override
            public void onError(int status_code) {
                _isValidate = false;
                GmqLoadingDialog.cancel();
                LoginResponseRetTip.responseRetTis(LoginQuickIndexActivity.this, status_code);
            }
            
            @Override
            public void onComplete(JSONObject jsonObj) {
                _isValidate = false;
                GmqLoadingDialog.cancel();
                toSetPasswd();
            }
        });
    }

    /**
     * LoginQuickLogic saves the account and opens the next screen before onSuccess runs; this
     * screen then hands over to LoginIndexActivity.startToClearAndDestroy.
     */
    private void loginQuick(){
    	GmqLoadingDialog.create(this);
    	LoginQuickLogic.getInstance().loginQuick(this, _phoneNumberLogin, _code, new LoginQuickLogic.LoginQuickCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObj) {
				_isValidate = false;
    			GmqLoadingDialog.cancel();
    			LoginIndexActivity.startToClearAndDestroy(LoginQuickIndexActivity.this);
			}
			
			@Override
			public void onError(int status_code) {
				GmqLoadingDialog.cancel();
            	_isValidate = false;
                LoginResponseRetTip.responseRetTis(LoginQuickIndexActivity.this, status_code);
			}
		});
    }
    
    private void toSetPasswd(){
    	Intent intent = new Intent(this, PhoneRegisterSetPasswdActivity.class);
    	intent.putExtra("code", _code);
    	intent.putExtra("phone", _phoneNumberLogin);
    	intent.putExtra("start_type", 1);
        startActivity(intent);
    }
    
    //获取验证码
    public void fetchCode(){
        if(_isFetchCode){
            return;
        }

        // The network and the number are checked before the confirmation dialog, and _phone is
        // stored even if the dialog is then cancelled.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.uninet);
            return;
        }
        
        _phone = _numberText.getText().toString();
        if (TextUtils.isEmpty(_phone)) {
            Tip.show(this, R.string.phone_number_empty);
            return;
        }
        if (!StringUtil.isLegalPhoneNumber(_phone)) {
            Tip.show(this, R.string.phone_number_error);
            return;
        }
        
        PhoneCodeBusiness.showComfirmDialog(this, _phone, new PhoneCodeBusiness.ConfirmCallback() {
            
            @Override
            public void onComplete() {
                MtaNewCfg.count(LoginQuickIndexActivity.this, "v310_codebutton_click", "fastlogin");
                // The flag is raised only after confirmation, so cancelling the dialog leaves
                // fetching possible.
                _isFetchCode = true;
                fetchLoginQuickCode();
            }

            @Override
            public void onCancel() {
                
            }
        });
    }
    
    /**
     * Requests the code with type 3, the same type LoginQuickLogic uses when it validates for
     * quick login.
     */
    private void fetchLoginQuickCode(){
    	GmqLoadingDialog.create(this);
    	PhoneCodeBusiness.fetch(this, 3, _phone, new PhoneCodeBusiness.Callback() {
			
			@Override
			public void onError(int status_code) {
				_isFetchCode = false;
				GmqLoadingDialog.cancel();
                LoginResponseRetTip.responseRetTis(LoginQuickIndexActivity.this, status_code);
			}
			
			@Override
			public void onComplete(JSONObject jsonObj) {
				_isFetchCode = false;
				GmqLoadingDialog.cancel();
				// The countdown starts before the reply is parsed, so it runs even when
				// isPhoneExist cannot be read.
				startCounter();
				try {
					int isPhoneExistTag = JsonParamAnalyze.getInt(jsonObj, "isPhoneExist");
					// Only the value 1 counts as registered; any other value switches the screen
					// to registration.
					if(isPhoneExistTag == 1){
						isPhoneRegister = true;
						phoneRegistered();
					}else{
						isPhoneRegister = false;
						phoneUnregister();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
			}
		});
    }
    
    private void startCounter(){
        // Setting this non-zero timestamp enables SMS autofill in ReadSMSListener.
        _currentTime = System.currentTimeMillis();
        String btnText = getResources().getString(R.string.fetch_code);
        // Counts down 60 000 ms in 1 000 ms ticks, using the fetch_code string as the base label.
        RefetchCounter counter = new RefetchCounter(60*1000, 1000, btnText);
        counter.start();
    }
    
    @Override
	protected void onDestroy() {
		// The observer is released before the base class tears the activity down.
		unRegisterReadSMS();
		super.onDestroy();
	}
    
    /**
	 * 初始化读取短信，并监听短信的返回
	 */
	private void initReadSMS(){
		// The GmsReadSMS instance is kept in a field so unRegisterReadSMS can reach it later.
		if(_readSMS == null){
			_readSMS = GmsReadSMS.getInstance();
		}
		_readSMS.initRegisterContentObsever(this, new ReadSMSListener());
	}
	/**
	 * 注销读取短信
	 */
	private void unRegisterReadSMS(){
		
		// If initReadSMS never ran, nothing was registered and there is nothing to release.
		if(_readSMS == null){
			return ;
		}
		_readSMS.unregisterObsever();
	}
    
    private class ReadSMSListener implements GmsReadSMSObserver.GmsReadSMSListener{

		@Override
		public void onSucess(String code) {
			// Ignores the code when the screen is closing, the code is empty, the field is not
			// bound yet, or no code has been requested yet.
			if(LoginQuickIndexActivity.this.isFinishing() || TextUtils.isEmpty(code) || _codeText == null || _currentTime == 0){
				return;
			}
			_codeText.requestFocus();
			_codeText.setText(code);
			// Puts the cursor after the last character, for example at index 6 for a six-digit
			// code.
			_codeText.setSelection(code.length());
		}
    	
    }
    
    /**
     * The refetch button stays disabled from construction until onFinish, so it cannot start a
     * second request during the countdown.
     */
    private class RefetchCounter extends CountDownTimer{
        private String _btnText = null;
        public RefetchCounter(long millisInFuture, long countDownInterval, String text) {
            super(millisInFuture, countDownInterval);
            _btnText = text;
            _refetchBtn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Uses whole seconds, truncated: 59 400 ms remaining gives 59, shown as the base label
            // followed by (59).
            int time = (int)(millisUntilFinished / 1000);
            _refetchBtn.setText(_btnText + "(" + String.valueOf(time) + ")");
        }

        @Override
        public void onFinish() {
            // Restores the plain label and re-enables the button once the 60 seconds have passed.
            _refetchBtn.setText(_btnText);
            _refetchBtn.setEnabled(true);
        }
        
    }

}
