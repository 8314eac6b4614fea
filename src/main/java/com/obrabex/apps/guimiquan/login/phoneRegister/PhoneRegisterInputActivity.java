/*
 * Runs the phone sign-up screen, where the user enters a phone number, asks for an SMS code and
 * then submits that code. Fetching a code also tells the screen whether the number is already
 * registered, which sets isPhoneRegister and relabels the submit button. Submitting then either
 * logs in directly through LoginQuickLogic or validates the code and opens the set-password
 * screen. After each successful fetch a 60-second RefetchCounter locks the fetch button, and an
 * SMS observer, registered in initView and removed in onDestroy, fills in the code box. The
 * _isFetchCode and _isValidate flags block repeat taps until each request's callback clears them.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.LoginQuickLogic;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMS;
import com.obrabex.apps.guimiquan.login.sms.GmsReadSMSObserver;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 手机注册--填写验证码、手机号码页面
 */
public class PhoneRegisterInputActivity extends BaseActivity {
	
	/**
	 * Read from the "start_type" extra, defaulting to 4; the value 3 makes onCreate finish the
	 * activity before it builds any views.
	 */
	private int _startType = 0;
	private EditText _codeText = null;
	private Button _refetchBtn = null;
	private Button _phoneRegisterBtn = null;
	private TextView _phoneRegisterTipsText = null;
	private GmsReadSMS _readSMS;
	
	private String _phoneNumberLogin = null;
	private String _code = null;
    /**
     * The number the last code was requested for; a submission is accepted only while the phone
     * field still holds this number.
     */
    private String _phone;
    /**
     * Busy flags: each is set before its request starts and cleared in every callback of that
     * request.
     */
    private boolean _isFetchCode = false;
    private boolean _isValidate = false;
    private boolean isPhoneRegister = false;
    /**
     * Set once a fetch reports an existing number, so that phoneUnRegister only restores the
     * register wording after that wording was replaced.
     */
    private boolean isInputFlag = false;
    /**
     * After the first successful fetch, leaving the screen asks for confirmation instead of
     * closing at once.
     */
    private boolean _isFetchCodeSuccess = false;
    /**
     * Stays 0 until startCounter runs, so the SMS listener ignores any code that arrives before a
     * fetch has succeeded.
     */
    private long _currentTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_phone_register);
		initStartType();
		// startToClearAndDestroy sends 3, so an activity started that way closes straight away
		// without reporting or building views.
		if (_startType == 3) {
			finish();
			return;
		}
		ReportClient.report(this, "register");
		initView();
	}
	
	private void initStartType() {
	    _startType = getIntent().getIntExtra("start_type", 4);
	}
	
	/**
	 * Both views are looked up first, because initAgreement reads the tips text and initRegister
	 * attaches to the button.
	 */
	private void initView(){
		_phoneRegisterBtn = (Button) findViewById(R.id.phoneRegister_btn);
		_phoneRegisterTipsText = (TextView) findViewById(R.id.phoneRegister_text_tips);
		initBackBtn();
        initAgreement();
        initRegister();
        initInput();
        initReadSMS();
    }
	
	private void phoneRegistered() {
	    isInputFlag = true;
	    _phoneRegisterTipsText.setText("该手机号已注册，填写验证码即可快速登录");
	    _phoneRegisterBtn.setText("快速登录");
	}
	
	private void phoneUnRegister() {
	    if (!isInputFlag) {
	        return;
	    }
        _phoneRegisterTipsText.setText("该手机号尚未注册，填写验证码即可注册登录");
        _phoneRegisterBtn.setText("注册");
    }
	
	private void initInput() {
		_codeText = (EditText) findViewById(R.id.phoneRegister_input_code);
		_refetchBtn = (Button) findViewById(R.id.phoneRegister_refetch_btn);
		_refetchBtn.setOnClickListener(new OnFetchCodeClickLisnter());
	}

    private void initRegister() {
        OnRegisterClickListener listener = new OnRegisterClickListener();
        findViewById(R.id.phone_register_agreement_txt).setOnClickListener(listener);
        _phoneRegisterBtn.setOnClickListener(listener);
    }

    /**
     * Both callbacks dismiss the loading dialog and clear _isFetchCode, so another fetch is
     * possible after an error.
     */
    private void fetchRegisterCode() {
        GmqLoadingDialog.create(this, R.string.dialog_load_get_code);
        PhoneCodeBusiness.fetch(this, 1, _phone, new PhoneCodeBusiness.Callback() {
            
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                _isFetchCode = false;
                LoginResponseRetTip.responseRetTis(PhoneRegisterInputActivity.this, ret);
            }
            
            @Override
            public void onComplete(JSONObject data) {
                GmqLoadingDialog.cancel();
                _isFetchCode = false;
                try {
                    // A value of 1 switches to quick login and 0 to register. Any other value
                    // leaves isPhoneRegister as it was, but the fetch still counts as a success. A
                    // missing key throws JSONException, which skips both the success flag and the
                    // counter.
                    int isExist = data.getInt("isPhoneExist");
                    if (isExist == 1){
                        isPhoneRegister = true;
                        phoneRegistered();
                    } else if (isExist == 0) {
                        phoneUnRegister();
                        isPhoneRegister = false;
                    }
                    _isFetchCodeSuccess = true;
                    startCounter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
	
	/**
	 * Checks the number, then asks for confirmation; only the confirm branch marks the fetch busy
	 * and sends the request, and cancelling does nothing.
	 */
	private void fetchCode() {
	    if (_isFetchCode) {
            return;
        }
        // _phone is stored before the confirmation dialog, so even a cancelled dialog changes
        // which number a later submission must match.
        _phone = getInput(R.id.phoneRegister_input_phone_number);
        if (TextUtils.isEmpty(_phone)) {
            Tip.show(this, R.string.phone_register_tip_input_phone_number);
            return;
        }
        if (!StringUtil.isLegalPhoneNumber(_phone)) {
            Tip.show(this, R.string.phone_register_tip_not_legal_phone_num);
            return;
        }
        PhoneCodeBusiness.showComfirmDialog(this, _phone, new PhoneCodeBusiness.ConfirmCallback() {
            
            @Override
            public void onComplete() {
                MtaNewCfg.count(PhoneRegisterInputActivity.this, "v310_codebutton_click", "phoneregsiter");
                _isFetchCode = true;
                fetchRegisterCode();
            }
            
            @Override
            public void onCancel() {
            }
        });
	}
	
	private void startCounter() {
        _currentTime = System.currentTimeMillis();
        String text = getResources().getString(R.string.phone_login_btn_refetch_text);
        // 60000 ms in steps of 1000 ms gives about sixty ticks; the constructor disables the
        // button at once.
        RefetchCounter counter = new RefetchCounter(60000, 1000, text);
        counter.start();
    }
	
	/**
	 * Makes the part of the tips text from 《 to 》 clickable. end is moved one place so the closing
	 * mark is inside the exclusive span end. For example, with 《 at 5 and 》 at 10, the span covers
	 * indexes 5 to 10.
	 */
	private void initAgreement() {
	    String text = _phoneRegisterTipsText.getText().toString();
        int start = text.indexOf("《");
        int end = text.indexOf("》");
        end += 1;
        if (end > text.length()) {
            return;
        }
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new PhoneRegisterAgreementClickSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        _phoneRegisterTipsText.setText(spannable);
        _phoneRegisterTipsText.setMovementMethod(LinkMovementMethod.getInstance());
    }
	
	private void initBackBtn(){
		 ((ImageButton)findViewById(R.id.phoneRegister_back)).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backDialog();
			}
		});
	}
	
	private String getInput(int id) {
		String retStr = ((EditText) findViewById(id)).getText().toString();
		return retStr == null ? "" : retStr;
	}
	
	/**
	 * Runs its checks in order (phone not empty, phone valid, code not empty, code of at least 4
	 * characters, phone equal to the fetched number, network connected), showing a tip and
	 * stopping at the first failure.
	 */
	private void registerValidate() {
        if (_isValidate) {
            return;
        }
        _phoneNumberLogin = getInput(R.id.phoneRegister_input_phone_number);
        if (TextUtils.isEmpty(_phoneNumberLogin)) {
            Tip.show(this, R.string.phone_register_tip_input_phone_number);
            return;
        }
        if (!StringUtil.isLegalPhoneNumber(_phoneNumberLogin)) {
            Tip.show(this, R.string.phone_register_tip_not_legal_phone_num);
            return;
        }
        _code = _codeText.getText().toString();
        if (TextUtils.isEmpty(_code)) {
            Tip.show(this, "你还没有输入验证码哦");
            return;
        }
        if (_code.length() < 4) {
            Tip.show(this, R.string.phone_register_tip_input_not_legal_code);
            return;
        }
        // A code is bound to the number it was sent to, so changing the phone field after fetching
        // is rejected here.
        if (!TextUtils.isEmpty(_phone) && _phone.equals(_phoneNumberLogin)) {
            if (!NetUtil.isConnected(this)) {
                Tip.show(this, R.string.error_wwan);
                return;
            }
            _isValidate = true;
            // The flag comes from the last fetch: registered numbers log in with the code, and new
            // numbers go through validation and then set a password.
            if (isPhoneRegister) {
                loginQuick(_phone, _code);
            } else {
                validateCode();
            }
        } else {
            Tip.show(this, R.string.phone_login_tip_not_the_seam_phone_num);
        }
    }
	
	private void loginQuick(String phone, String code) {
	    GmqLoadingDialog.create(this, R.string.dialog_load_normal);
        LoginQuickLogic.getInstance().loginQuick(this, phone, code, new LoginQuickLogic.LoginQuickCallback() {
            
            @Override
            public void onSuccess(JSONObject result) {
                _isValidate = false;
                GmqLoadingDialog.cancel();
                loginQuickEnd();
            }
            
            @Override
            public void onError(int ret) {
                _isValidate = false;
                GmqLoadingDialog.cancel();
                LoginResponseRetTip.responseRetTis(PhoneRegisterInputActivity.this, ret);
            }
        });
	}
	
	/**
	 * With the default start type 4, this screen relaunches itself with type 3, which clears back
	 * to it and closes it. Any other type hands the clearing to LoginIndexActivity.
	 */
	private void loginQuickEnd(){
		Tip.show(this, "该手机号已注册，登录成功");
		if (_startType == 4) {
			startToClearAndDestroy(this);
		} else {
	        LoginIndexActivity.startToClearAndDestroy(this);
		}
	}
	
	/**
	 * On success it reports "register_succ" and moves on to password setup; on error it shows the
	 * tip for the returned code and allows a new submission.
	 */
	private void validateCode(){
		GmqLoadingDialog.create(this, R.string.dialog_load_normal);
        PhoneCodeBusiness.validate(this, 1, _phone, _code, new PhoneCodeBusiness.Callback() {
            
            @Override
            public void onError(int ret) {
                _isValidate = false;
                GmqLoadingDialog.cancel();
                LoginResponseRetTip.responseRetTis(PhoneRegisterInputActivity.this, ret);
            }
            
            @Override
            public void onComplete(JSONObject data) {
            	ReportClient.report(PhoneRegisterInputActivity.this, "register_succ");
                _isValidate = false;
                GmqLoadingDialog.cancel();
                toSetPasswd();
            }
        });
	}
	
	/**
	 * Passes the start type, code and phone on to the password screen; this activity is not
	 * finished here.
	 */
	private void toSetPasswd() {
		Intent intent = new Intent(this, PhoneRegisterSetPasswdActivity.class);
		intent.putExtra("start_type", _startType);
		intent.putExtra("code", _code);
		intent.putExtra("phone", _phone);
		startActivity(intent);
	}

	private class OnRegisterClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            registerValidate();
        }
    }
	
	private class OnFetchCodeClickLisnter implements View.OnClickListener {
	    
	    @Override
	    public void onClick(View v) {
	        fetchCode();
	    }
	    
	}
	
	private void end() {
		ActivityUtil.hideInputPanel(this);
        this.finish();
    }
	
	/**
	 * Before any code has been sent, back closes the screen at once. After a send it asks for
	 * confirmation, because the SMS may still arrive.
	 */
	private void backDialog() {
	    if(!_isFetchCodeSuccess) {
	        end();
	        return;
	    }
	    GmqAlertDialog dialog = new GmqAlertDialog(PhoneRegisterInputActivity.this, "验证码短信可能略有延迟哦，确定要放弃注册？", "等待", "退出注册", new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
                // The cancel callback is what actually leaves the screen, hiding the keyboard
                // first.
                PhoneRegisterInputActivity.this.end();
            }
            
            @Override
            public boolean onOk() {
                return false;
            }
        });
	    dialog.show();
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed and routed to backDialog, so the dialog check also
        // covers the hardware key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction()) {
            backDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Shows the remaining seconds on the fetch button and enables it again when the time runs out.
     */
    private class RefetchCounter extends CountDownTimer {
        
        private String _btnText;
        
        public RefetchCounter(long millisInFuture, long countDownInterval, String text) {
            super(millisInFuture, countDownInterval);
            _btnText = text;
            _refetchBtn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: 59500 ms left shows "(59)", and 999 ms shows "(0)".
            int countDown = (int) (millisUntilFinished / 1000);
            _refetchBtn.setText(_btnText + "(" + String.valueOf(countDown) + ")");
        }

        @Override
        public void onFinish() {
            _refetchBtn.setText(_btnText);
            _refetchBtn.setEnabled(true);
        }
    }
    
    @Override
    protected void onDestroy() {
        unRegisterReadSMS();
        super.onDestroy();
    }
    
    private void initReadSMS() {
        _readSMS = GmsReadSMS.getInstance();
        _readSMS.initRegisterContentObsever(this, new ReadSMSListener());
    }
    
    private class ReadSMSListener implements GmsReadSMSObserver.GmsReadSMSListener {
        
        @Override
        public void onSucess(String code) {
            // Drops codes that arrive while closing, that are empty, that come before the views
            // exist or that come before any fetch succeeded.
            if (isFinishing() || TextUtils.isEmpty(code) || _codeText == null || _currentTime == 0) {
                return;
            }
            _codeText.requestFocus();
            _codeText.setText(code);
            // Puts the cursor after the last character of the inserted code.
            _codeText.setSelection(code.length());
        }
        
    }
    
    /**
     * The null check covers an activity that finished in onCreate before initReadSMS ran.
     */
    private void unRegisterReadSMS() {
        if (_readSMS == null) {
            return;
        }
        _readSMS.unregisterObsever();
    }
    
    /**
     * Starts this activity with FLAG_ACTIVITY_CLEAR_TOP and start type 3, so the activities above
     * it are cleared and the new instance then finishes itself in onCreate.
     */
    public static void startToClearAndDestroy(Context context) {
        Intent intent = new Intent(context, PhoneRegisterInputActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_type", 3);
        context.startActivity(intent);
    }
}
