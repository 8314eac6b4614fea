/*
 * Second step of binding a phone number. It shows the number passed in BIND_PHONE_NUM_KEY, takes
 * the SMS code and submits it through BindPhoneModel. A 60-second CountDownTimer keeps the refetch
 * button disabled, both on create and after each refetch. On a successful bind, the account built
 * from LoginBusiness's bind info is saved, AccountHook is notified and device info is reported. A
 * first logon then syncs the profile and opens MineInfoActivity; other cases return through
 * LoginIndexActivity. The isSubmit and isRefetch flags block overlapping requests while one is
 * pending.
 */
package com.obrabex.apps.guimiquan.login.bindPhone;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.common.ui.CustomTextView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

public class BindPhoneValidateActivity extends BaseActivity implements View.OnClickListener {

	private final String lOG_TAG = BindPhoneValidateActivity.class.getSimpleName();
	
	/**
	 * Callers starting this activity put the phone number under this extra; a missing value
	 * becomes an empty string.
	 */
	public final static String BIND_PHONE_NUM_KEY = "bind_phone_number";
	
	private static final int COUNT_DOWN_TIME = 60 * 1000;
	private static final int COUNT_DOWN_INTERVAL = 1000;
	
	private EditText validateCode = null;
	private TextView validatePhone = null;
	private Button _refetchBtn = null;
	private String phoneNumber = null;
	/**
	 * isRefetch is true only while a code request is pending and is cleared in both of its
	 * callbacks.
	 */
	private boolean isRefetch = false;
	private boolean isSubmit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_validate);

		initIntent();
		initView();
		// initView must run before startCounter, because the RefetchCounter constructor disables
		// _refetchBtn, which initView assigns.
		startCounter();
	}
	
	private void startCounter() {
		String btnText = BindPhoneValidateActivity.this.getResources().getString(R.string.phone_code_refetch);
		(new RefetchCounter(COUNT_DOWN_TIME,COUNT_DOWN_INTERVAL,btnText)).start();
	}
	
	/**
	 * Each instance disables the button when constructed, shows the remaining seconds on every
	 * tick and re-enables the button on finish.
	 */
	private class RefetchCounter extends CountDownTimer {

		private String _btnText = "";
		
		public RefetchCounter(long millisInFuture, long countDownInterval, String btnText) {
			super(millisInFuture, countDownInterval);
			_btnText = btnText;
			_refetchBtn.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59800 ms left shows as "(59)" after the button text.
			millisUntilFinished /= 1000;
			int second = (int)millisUntilFinished;
			
			_refetchBtn.setTextColor(BindPhoneValidateActivity.this.getResources().getColor(
					R.color.register_validate_refresh_btn_disable));
			_refetchBtn.setText(_btnText + "(" + String.valueOf(second) + ")");
		}

		@Override
		public void onFinish() {
			_refetchBtn.setTextColor(BindPhoneValidateActivity.this.getResources().getColor(
					R.color.register_validate_refresh_btn_enable));
			_refetchBtn.setText(_btnText);
			_refetchBtn.setEnabled(true);
		}
	}
	
	private void initIntent() {
		Intent intent = this.getIntent();
		if(null != intent) {
			phoneNumber = intent.getStringExtra(BIND_PHONE_NUM_KEY);

			phoneNumber = (null == phoneNumber) ? "" : phoneNumber;
		}
	}
	
	private void initView() {
		CustomTextView title = (CustomTextView)this.findViewById(R.id.phone_register_validate_title);
		validatePhone = (TextView)this.findViewById(R.id.phone_register_validate_tip);
		validateCode = (EditText)this.findViewById(R.id.phone_register_validate_number_input);
		
		title.setText("绑定手机号");
		
		// Repeats the null check from initIntent so that a missing intent also yields an empty
		// number rather than null.
		phoneNumber = (null == phoneNumber) ? "" : phoneNumber;
		validatePhone.setText(phoneNumber);
		ImageButton back = (ImageButton) this.findViewById(R.id.phone_register_validate_title_btn_back);
		ImageButton next = (ImageButton) this.findViewById(R.id.phone_register_validate_title_btn_submit);
		_refetchBtn = (Button) this.findViewById(R.id.phone_register_validate_refetch_code);
		
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		_refetchBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    switch(v.getId()) {
	        case R.id.phone_register_validate_title_btn_back:
	            BindPhoneValidateActivity.this.finish();
	            break;
	        case R.id.phone_register_validate_title_btn_submit:
	            submit();
	            break;
	        case R.id.phone_register_validate_refetch_code:
	            // Taps are ignored while an earlier refetch request is still pending.
	            if(!isRefetch) {
	                isRefetch = true;
	                startFetch();
	            }
	            break;
	    }
	}
	
	private void submit() {
		if(isSubmit) {
			return;
		}
		
		String code = validateCode.getText().toString();
		if(null == code) {
			code = "";
		} else {
			// Trimming makes a whitespace-only code count as empty, which shows the tip instead of
			// submitting.
			code = code.trim();
		}
		
		if(code.equals("")) {
			String tip = "你还没有输入验证码哦";
			Tip.show(this, tip);
			return;
		}
		
		// Set before the request and reset in both callbacks, so extra taps on submit while
		// binding are ignored.
		isSubmit = true;
		GmqLoadingDialog.create(this);
		BindPhoneModel.getInstance().bindPhone(this, phoneNumber, code, "", new BindPhoneModel.BindPhoneCallback(){
            @Override
            public void onSuccess() {
                isSubmit = false;
                GmqLoadingDialog.cancel();
                SwitchLogger.d(lOG_TAG, "bind phone success");
                String tips = getResources().getString(R.string.login_bind_phone_success);
                Tip.show(BindPhoneValidateActivity.this, tips);

                //保存账号信息
                LoginBusiness loginBusiness = new LoginBusiness(BindPhoneValidateActivity.this);
                // The first-logon flag chooses the destination at the end of this callback.
                boolean isFirst = loginBusiness.isFirstLogon();
                
                BindPhoneAccountEntity entity = loginBusiness.getBindPhoneInfo();
                Account account = new Account(entity.get_uid(), entity.get_auth(), entity.get_pauth(), 1);
                AccountKeeper.saveAccount(BindPhoneValidateActivity.this, account);
                AccountHook.onLogon(BindPhoneValidateActivity.this);

                // Device info is reported only after the account has been saved and AccountHook
                // notified.
                initBindClientDeviceInfo();
                
                MtaNewCfg.count(BindPhoneValidateActivity.this, "v181_related_mobile");
                if(isFirst) {
                    jumpToInfoEditAfterLogin();
                } else {
                    LoginIndexActivity.startToClearAndDestroy(BindPhoneValidateActivity.this);
                }
            }

            @Override
            public void onFailed(int ret) {
                GmqLoadingDialog.cancel();
                isSubmit = false;
                SwitchLogger.e(lOG_TAG, "bind phone fail");
                LoginResponseRetTip.responseRetTis(BindPhoneValidateActivity.this, ret);
            }
		    
		});
	}
	

	private void initBindClientDeviceInfo() {
		ReportDeviceInfo reportDeviceInfo = ReportDeviceInfo.initDeviceInfo();
		reportDeviceInfo.bindDeviceInfo(this, null);
	}
	
	private void startFetch() {
		// The countdown restarts before the request goes out, so the button stays disabled for 60
		// seconds even if the request fails.
		startCounter();
		PhoneCodeBusiness.fetch(this, 1, phoneNumber, new PhoneCodeBusiness.Callback(){

			@Override
			public void onError(int ret) {			
				isRefetch = false;
			
				int resourceId = R.string.login_bind_phone_fail;
				// Return code 121 maps to the limit-exceeded text, 44 to already-bound, and 45 to
				// too-frequent. Any other code shows the generic bind-failure text.
				switch(ret) {
					case 121:
				        resourceId = R.string.phone_code_exceed_limit;
				        break;
					case 44:
					    resourceId = R.string.login_bind_phone_has_bind_ret44;
					    break;
					case 45:
					    resourceId = R.string.phone_register_too_frequent;
					    break;
					default:
				}
				
				Tip.show(BindPhoneValidateActivity.this, resourceId);	
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				isRefetch = false;
				Tip.show(BindPhoneValidateActivity.this, R.string.phone_refetch_code_succ);
			}
			
		});
	}

	private void jumpToInfoEditAfterLogin() {
		final MineInfoModel model = MineInfoModel.instance();
		GmqLoadingDialog.create(this);
		// A failed profile sync still leaves through LoginIndexActivity. A completed sync opens
		// MineInfoActivity and finishes this screen.
		model.syncInfoFromNetwork(new MineInfoModel.Callback(){

			@Override
			public void onError() {
				GmqLoadingDialog.cancel();
				LoginIndexActivity.startToClearAndDestroy(BindPhoneValidateActivity.this);
			}

			@Override
			public void onComplete() {
				GmqLoadingDialog.cancel();
				Intent intent = new Intent(BindPhoneValidateActivity.this, MineInfoActivity.class);
				startActivity(intent);
				finish();
			}
			
		});
		
	}
	
}
