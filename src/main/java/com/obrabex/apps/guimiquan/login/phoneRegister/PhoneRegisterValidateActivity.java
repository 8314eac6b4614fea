/*
 * Second step of phone registration. It shows the phone number from the previous screen and locks
 * the refetch button for one minute. It checks that the typed code has exactly four characters,
 * validates the code with PhoneCodeBusiness and, on success, opens PhoneRegisterSetPasswdActivity
 * with the phone, code and start_type. start_type is only passed through to the next screen.
 * Leaving by the back button or the back key first asks for confirmation, and the refetch handler
 * and RefetchCounter share _refetchBtn.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

public class PhoneRegisterValidateActivity extends BaseActivity {
	private static final String LOG_TAG = PhoneRegisterValidateActivity.class.getSimpleName();
	private static final int COUNT_DOWN_TIME = 1 * 60 * 1000;
	private static final int COUNT_DOWN_INTERVAL = 1 * 1000;
	private Button _refetchBtn;
    private String _phone = null;
    private String _code = null;
    /**
     * Read from the start_type extra (0 when absent) and forwarded unchanged to the set-password
     * screen.
     */
    private int _startType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_validate);
        getPhone();
        initView();
    }
    
    /**
     * Runs only after the server accepted the code, so the next screen receives the validated
     * phone and code.
     */
    private void toSetPasswd() {
    	 Intent intent = new Intent(this, PhoneRegisterSetPasswdActivity.class);
         intent.putExtra("code", _code);
         intent.putExtra("phone", _phone);
         intent.putExtra("start_type", _startType);
         SwitchLogger.d(LOG_TAG, LOG_TAG + " toSetPasswd _startType :" + _startType);
         startActivity(intent);
    }
    
    private void getPhone() {
    	Intent intent = getIntent();
    	_phone = intent.getStringExtra("phone");
    	_startType = intent.getIntExtra("start_type", 0);
    	SwitchLogger.d(LOG_TAG, "your input phone number is " + _phone);
    }
    
    private void initView() {
    	initBackBtn();
    	initValidateTip();
    	initRefetch();
    	initSubmit();
    	// startCounter runs last because RefetchCounter's constructor disables _refetchBtn, which
    	// initRefetch assigns.
    	startCounter();
    }
    
    private void startCounter() {
    	String btnText = getResources().getString(R.string.phone_code_refetch);
    	new RefetchCounter(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL, btnText).start();
    }
    
    private void initRefetch() {
    	_refetchBtn = (Button) this.findViewById(R.id.phone_register_validate_refetch_code);
		_refetchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The counter restarts before the request, so the button stays locked for a minute
				// even when the fetch fails; the reply only chooses the tip.
				startCounter();
				PhoneCodeBusiness.fetch(PhoneRegisterValidateActivity.this, 1, _phone, new PhoneCodeBusiness.Callback() {
					
					@Override
					public void onError(int ret) {
						// Return code 45 has its own too-frequent tip; any other error shows the
						// server-busy tip.
						if(45 == ret){
							Tip.show(PhoneRegisterValidateActivity.this, R.string.phone_code_too_frequent);
						}else{
							Tip.show(PhoneRegisterValidateActivity.this, R.string.server_busy);
						}
					}
					
					@Override
					public void onComplete(JSONObject jsonObject) {
						Tip.show(PhoneRegisterValidateActivity.this, R.string.phone_refetch_code_succ);
					}
				});
			}
		});
    }
    
    private void initSubmit() { 
    	OnSubmitClickListener submitListener = new OnSubmitClickListener();
    	ImageButton registerValidate = (ImageButton) this.findViewById(R.id.phone_register_validate_title_btn_submit);
    	registerValidate.setOnClickListener(submitListener);
    }
    
    private class OnSubmitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			_code = getInput(R.id.phone_register_validate_number_input);
			// Only input of exactly four characters is sent for validation; an empty field gives
			// "" and shows the wrong-code tip.
			if(_code == null || 4 != _code.length()){
				Tip.show(PhoneRegisterValidateActivity.this, R.string.phone_input_code_wrong);
			}else{
				validateCode();
			}
		}
    	
    }
    
    private void initValidateTip() {
    	TextView tip = (TextView) this.findViewById(R.id.phone_register_validate_tip);
    	// The tip view receives the phone number alone, with no text around it.
    	tip.setText(_phone);
    }
    
    private void tryToQuit() {
    	Resources res = getResources();
    	String tip = res.getString(R.string.phone_register_validate_give_up_confirm);
    	String okText = res.getString(R.string.ok);
    	String cancelText = res.getString(R.string.cancel);
    	// onOk finishes this screen and returns true; onCancel does nothing, so the user stays on
    	// the page.
    	GmqAlertDialog dialog = new GmqAlertDialog(this, tip, okText, cancelText, new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				PhoneRegisterValidateActivity.this.finish();
				return true;
			}

			@Override
			public void onCancel() {
				
			}
			
		});
    	dialog.show();
    }
    
    private void initBackBtn() {
    	ImageButton backBtn = (ImageButton) this.findViewById(R.id.phone_register_validate_title_btn_back);
    	backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tryToQuit();
			}
		});
    }
    
    private void validateCode() {
    	// The loading dialog must be cancelled in both callbacks; server errors are turned into
    	// tips by LoginResponseRetTip.
    	GmqLoadingDialog.create(this, R.string.loading);
    	PhoneCodeBusiness.validate(this, 1, _phone, _code, new PhoneCodeBusiness.Callback() {
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				LoginResponseRetTip.responseRetTis(PhoneRegisterValidateActivity.this, ret);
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
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key opens the confirmation dialog instead of leaving and returns false; other
		// keys keep the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			tryToQuit();
			flag = false;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Each tick shows the remaining seconds in the disabled colour; onFinish switches to the
	 * enabled colour, restores the plain label and re-enables the button.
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
			// Integer division truncates, e.g. 42700 ms left gives "(42)".
			int seconds = (int) (millisUntilFinished / 1000); 
	    	_refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_disable));
	    	_refetchBtn.setText(_btnText + "(" + String.valueOf(seconds) + ")");
		}

		@Override
		public void onFinish() {
			_refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_enable));
			_refetchBtn.setText(_btnText);
			_refetchBtn.setEnabled(true);
		}
	}
	
}
