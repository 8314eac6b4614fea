/*
 * Second step of resetting a password by phone. It shows the number received from the previous
 * screen and locks the refetch button for a one-minute countdown. It checks that the typed code
 * has exactly four characters, validates the code with PhoneCodeBusiness and, on success, opens
 * PhonePasswdResetActivity with the phone and code. onCreate reads the phone before building the
 * views because the tip text and both PhoneCodeBusiness calls use _phone. The refetch handler and
 * RefetchCounter share _refetchBtn, and _code is set on submit and read when the next screen
 * starts.
 */
package com.obrabex.apps.guimiquan.login.phonePasswd;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

public class PhonePasswdValidateActivity extends BaseActivity {
	private static final String LOG_TAG = PhonePasswdValidateActivity.class.getSimpleName();
	/**
	 * One minute in milliseconds (60000), the span during which the refetch button stays disabled;
	 * ticks arrive every COUNT_DOWN_INTERVAL, one second.
	 */
	private static final int COUNT_DOWN_TIME = 1 * 60 * 1000;
	private static final int COUNT_DOWN_INTERVAL = 1 * 1000;
	/**
	 * Assigned in initRefetch; RefetchCounter's constructor reads it, so no counter may be created
	 * before initRefetch has run.
	 */
	private Button _refetchBtn;
    private String _phone = null;
    private String _code = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_passwd_validate);
        getPhone();
        initView();
    }
    
    /**
     * Runs only after the server accepted the code, so the reset screen gets the phone and code
     * that were just validated, under the extra keys "code" and "phone".
     */
    private void toSetPasswd() {
    	 Intent intent = new Intent(this, PhonePasswdResetActivity.class);
         intent.putExtra("code", _code);
         intent.putExtra("phone", _phone);
         startActivity(intent);
    }
    
    /**
     * If the launching intent lacks the extra, _phone is null, and string concatenation turns it
     * into the text "null" in the log and the tip.
     */
    private void getPhone() {
    	_phone = getIntent().getStringExtra("phone");
    	SwitchLogger.d(LOG_TAG, "your input phone number is " + _phone);
    }
    
    /**
     * startCounter must come after initRefetch, because the counter's constructor disables
     * _refetchBtn.
     */
    private void initView() {
    	initBackBtn();
    	initValidateTip();
    	initRefetch();
    	initSubmit();
    	startCounter();
    }
    
    /**
     * Each call builds a fresh timer that disables the button at once and re-enables it after one
     * minute; the plain label is read from resources so the countdown suffix is appended to it.
     */
    private void startCounter() {
    	String btnText = getResources().getString(R.string.phone_code_refetch);
    	new RefetchCounter(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL, btnText).start();
    }
    
    private void initRefetch() {
    	_refetchBtn = (Button) this.findViewById(R.id.phone_passwd_validate_refetch_code);
    	// The counter restarts before the request is sent, so the button stays locked for a minute
    	// even if the fetch fails; the reply only decides which tip appears.
    	_refetchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startCounter();
				PhoneCodeBusiness.fetch(PhonePasswdValidateActivity.this, 2, _phone, new PhoneCodeBusiness.Callback() {
					
					@Override
					public void onError(int ret) {
						// Return code 45 gets its own too-frequent tip; every other error code
						// falls back to the server-busy tip.
						if(45 == ret){
							Tip.show(PhonePasswdValidateActivity.this, R.string.phone_code_too_frequent);
						}else{
							Tip.show(PhonePasswdValidateActivity.this, R.string.server_busy);
						}
					}
					
					@Override
					public void onComplete(JSONObject jsonObject) {
						Tip.show(PhonePasswdValidateActivity.this, R.string.phone_refetch_code_succ);
					}
				});
			}
		});
    }
    
    private void initSubmit() { 
    	OnSubmitClickListener submitListener = new OnSubmitClickListener();
    	ImageButton registerNext = (ImageButton) this.findViewById(R.id.phone_passwd_validate_title_btn_submit);
    	registerNext.setOnClickListener(submitListener);
    }
    
    private class OnSubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An empty field yields "" and fails the length check, so only input of exactly four
			// characters, such as "1234", reaches the server; "123" or "12345" only show the
			// wrong-code tip.
			_code = getInput(R.id.phone_passwd_validate_number_input);
			if(_code == null || 4 != _code.length()){
				Tip.show(PhonePasswdValidateActivity.this, R.string.phone_input_code_wrong);
			}else{
				validateCode();
			}
		}
    }
    
    private void initValidateTip() {
    	TextView tip = (TextView) this.findViewById(R.id.phone_passwd_validate_tip);
    	String tipMsg;
    	Resources res = getResources();
    	
    	// The message is the head string, then the phone, then the tail string, all joined in that
    	// order.
    	tipMsg = res.getString(R.string.phone_register_validate_tip_head);
    	tipMsg += _phone;
    	tipMsg += res.getString(R.string.phone_register_validate_tip_tail);
    	tip.setText(tipMsg);
    }

    
    private void initBackBtn() {
    	ImageButton backBtn = (ImageButton) this.findViewById(R.id.phone_passwd_validate_title_btn_back);
    	backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /**
     * The loading dialog opened here is cancelled in both callbacks; errors become tips through
     * LoginResponseRetTip, and success moves on to the reset screen.
     */
    private void validateCode() {
    	GmqLoadingDialog.create(this, R.string.phone_validate_code_in_progress);
    	PhoneCodeBusiness.validate(this, 2, _phone, _code, new PhoneCodeBusiness.Callback() {
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				LoginResponseRetTip.responseRetTis(PhonePasswdValidateActivity.this, ret);
			}
			
			@Override
			public void onComplete(JSONObject jsonObject) {
				GmqLoadingDialog.cancel();
				toSetPasswd();
			}
		});
    }
      
    
    private String getInput(int id) {
    	EditText et = (EditText) this.findViewById(id);
    	String input = et.getText().toString();
    	return input;
    }
    
	
	/**
	 * Drives the refetch button label: onTick shows the remaining whole seconds in brackets, and
	 * onFinish restores the plain label and re-enables the button.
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
			// Integer division truncates, e.g. 59900 ms left gives 59, so the label reads "(59)".
			int seconds = (int) (millisUntilFinished / 1000); 
	    	_refetchBtn.setText(_btnText + "(" + String.valueOf(seconds) + ")");
		}

		@Override
		public void onFinish() {
			_refetchBtn.setText(_btnText);
			_refetchBtn.setEnabled(true);
		}
	}
	
}
