/*
 * Runs the login screen: password login by phone number or email, third-party login through QQ,
 * Sina and WeChat, and links to registration, password recovery and SMS quick login. onCreate
 * reads the start type and an optional WeChat code from the intent, inflates the layout and wires
 * the controls through initView. QQ, Sina and WeChat successes all pass through
 * unObrabexLoginSucc, which sends the user to the bind-phone screen or to the home screen, while
 * the password path goes home directly. Failures go through loginFail or loginWithPhoneFail, which
 * turn server return codes into dialogs or tips.
 */
package com.obrabex.apps.guimiquan.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.CantLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.bindPhone.BindPhoneIndexActivity;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdFindActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.weixin.WeixinLibFacade;
import com.obrabex.libs.weixin.WeixinLoginCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIndexActivity extends BaseActivity {
    private static final String LOG_TAG = "LoginIndexActivity";
	private Button _loginBtn;
	private EditText _passwdInput = null;

	private ImageButton _backBtn;
	private Button _qqBtn;
	private Button _sinaBtn;
	/**
	 * Start type 3 comes from startToClearAndDestroy and makes onCreate close the screen at once;
	 * no other value is acted on here.
	 */
	private int _startType = 0;
	/**
	 * While one of these flags is set, a second tap on the matching button only shows a tip; every
	 * callback branch clears it, cancel included.
	 */
	private boolean _isQqLogining = false;
	private boolean _isSinaLogining = false;
	private LoginBusiness _loginBusiness;
	/**
	 * A non-null WeChat code, read from the intent, makes onCreate start a WeChat login without
	 * user input.
	 */
	private String _wechatCode = null;
	/**
	 * Counts password-login failures that carry a positive return code; only the third one shows
	 * the SMS-login offer.
	 */
	private int _loginObrabexFailAccount = 0;
	private ImageView _delPasswdImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getStartType();
		// When start type is 3 the activity finishes before setContentView, so no view field is
		// ever assigned in that case.
		if (3 == _startType) {
			this.finish();
			return;
		}
		setContentView(R.layout.activity_login_index);
		initView();
		_loginBusiness = LoginBusiness.getInstance();
		// A WeChat authorization code in the intent means the login runs straight away, with no
		// tap from the user; _loginBusiness must already be set because the success path calls
		// unObrabexLoginSucc, which reads it.
		if (null != _wechatCode) {
			loginWithWeChatByCode(_wechatCode);
		}
	}
	
	/**
	 * hasExtra guards keep the defaults, 0 and null, when the launching intent lacks either extra.
	 */
	private void getStartType() {
		Intent intent = getIntent();
		if (intent.hasExtra("start_type")) {
			_startType = intent.getIntExtra("start_type", 0);
		}
		if(intent.hasExtra("login_with_wechat_after_code_key")){
			_wechatCode = intent.getStringExtra("login_with_wechat_after_code_key");
		}
	}

	/**
	 * The two fields found first must be set before initPasswdEdit and initDelPasswdImg attach
	 * listeners to them.
	 */
	private void initView() {
        _passwdInput = (EditText) findViewById(R.id.activity_login_index_passwd_input);
        _delPasswdImg =(ImageView) findViewById(R.id.activity_login_index_del_password_img);

		initSinaLogin();
		initQqLogin();
		initObrabexLogin();
		initObrabexRegister();
		initBackBtn();
		initForgetPasswd();
		loginQuick();
		initWxLogin();
        initPasswdEdit();
        initDelPasswdImg();
	}

    private void initDelPasswdImg() {
        _delPasswdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _passwdInput.setText("");
            }
        });
    }

    private void initPasswdEdit() {
        // Each text change toggles the clear icon: it is hidden when the field is empty and shown
        // as soon as it holds any character.
        _passwdInput.addTextChangedListener(new EditTextWatcher(16, new EditTextWatcher.Callback() {
            @Override
            public void onInput(String curStr, int cursorPosition) {
                if(TextUtils.isEmpty(curStr)){
                    hideDelPasswdImg();
                }else {
                    showDelPasswdImg();
                }
            }

            @Override
            public void onMaxLength(String curStr, int cursorPosition) {

            }
        }));
    }

    private void hideDelPasswdImg() {
        _delPasswdImg.setVisibility(View.GONE);
    }

    private void showDelPasswdImg () {
        _delPasswdImg.setVisibility(View.VISIBLE);
    }

    private void findPhonePasswd() {
		// The current account text is handed over so the recovery screen can start from what the
		// user already typed.
		PhonePasswdFindActivity.start(this,((EditText)findViewById(R.id.activity_login_index_account_input)).getText().toString());
	}

	private void initForgetPasswd() {
		((TextView) findViewById(R.id.activity_login_index_forget_passwd)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> perList= new ArrayList<>();
				perList.add(getResources().getString(R.string.read_phone_state));
				findPhonePasswd();
			}
		});
	}
	
	private void initBackBtn() {
		_backBtn = (ImageButton) findViewById(R.id.login_top_back);
		_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before finishing so it does not stay over the screen
				// underneath.
				ActivityUtil.hideInputPanel(LoginIndexActivity.this);
				finish();
			}
		});		
	}

	private void initSinaLogin() {
		_sinaBtn = (Button)findViewById(R.id.login_bottom_sina);
		_sinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sinaLogin();
			}
		});
	}
	
	private void sinaLogin() {
		SwitchLogger.d(LOG_TAG, "do sina login");
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.tip_network_error);
			return;
		}
		if (_isSinaLogining) {
			Tip.show(this, R.string.tip_login_fail_sina_isloging);
			SwitchLogger.d(LOG_TAG, "--------wait, sina is logining-----");
			return;
		}
		_isSinaLogining = true;
		_loginBusiness.loginWithSina(this, new LoginBusiness.LoginCallback() {
			
			@Override
			public void onSucc() {
				_isSinaLogining = false;
				SwitchLogger.d(LOG_TAG, "sina login succ");
				MtaNewCfg.count(LoginIndexActivity.this, "v180_login", "login_sina");
				unObrabexLoginSucc();
				ReportClient.report(LoginIndexActivity.this, "sina_login_succ");
			}
			
			@Override
			public void onError(int ret) {
				_isSinaLogining = false;
				SwitchLogger.e(LOG_TAG, "sina login fail");
				loginFail(ret, 3);
			}
			
			@Override
			public void onCancel() {
				_isSinaLogining = false;
				SwitchLogger.d(LOG_TAG, "sina login cancel");
			}
		});
	}
	
	private void initQqLogin() {
		_qqBtn = (Button)findViewById(R.id.login_bottom_qq);
		_qqBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qqLogin();
			}
		});
	}
	
	private void qqLogin() {
		SwitchLogger.d(LOG_TAG, "do qq login");
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.tip_network_error);
			return;
		}
		if (_isQqLogining) {
			SwitchLogger.d(LOG_TAG, "--------wait, qq is logining-----");
			Tip.show(this, R.string.tip_login_fail_qq_isloging);
			return;
		}
		_isQqLogining = true;
		_loginBusiness.loginWithQq(this, getQQLoginCallback());
	}

	/**
	 * Builds a new callback on each call; onActivityResult uses it as well, so a QQ result that
	 * arrives as an activity result goes through the same success and failure handling.
	 */
	private LoginBusiness.LoginCallback getQQLoginCallback() {
		return new LoginBusiness.LoginCallback() {

			@Override
			public void onSucc() {
				_isQqLogining = false;
				SwitchLogger.d(LOG_TAG, "qq login succ");
				MtaNewCfg.count(LoginIndexActivity.this, "v180_login", "login_qq");
				unObrabexLoginSucc();
				ReportClient.report(LoginIndexActivity.this, "qq_login_succ");
			}

			@Override
			public void onError(int ret) {
				_isQqLogining = false;
				SwitchLogger.e(LOG_TAG, "qq login fail");
				loginFail(ret, 2);
			}

			@Override
			public void onCancel() {
				_isQqLogining = false;
				SwitchLogger.d(LOG_TAG, "qq login cancel");
			}
		};
	}

	/**
	 * loginType:2-qq; 3-sina; 4-wx
	 */
	private void loginFail(int ret, int loginType) {
		// Code 51 shows a dialog whose OK logs out and closes this screen; code 79 shows
		// CantLoginDialog; any other code shows a tip picked by loginType, for example
		// loginFail(ret, 4) shows tip_login_fail_wx, while type 2 or an unlisted type falls back
		// to the QQ tip.
		if (51 == ret) {
			new GmqAlertDialog(
					this,
					"闺蜜圈暂时不支持男闺蜜登录，男闺蜜请移步哈！",
					"确 定",
					null,
					new GmqAlertDialog.Callback() {

						@Override
						public boolean onOk() {
							// The singleton is fetched again before logging out, so the logout
							// acts on the current LoginBusiness instance.
							_loginBusiness = LoginBusiness.getInstance();
							_loginBusiness.logout();
							finish();
							return true;
						}

						@Override
						public void onCancel() {
							
						}
				
			}).show();
			return;
		} else if (ret == 79) {
			CantLoginDialog dlg = new CantLoginDialog(this);
			dlg.show();
			return;
		}
		
		
		
		int tipId = R.string.tip_login_fail_qq;
		if (3 == loginType) {
			tipId = R.string.tip_login_fail_sina;
		} else if (4 == loginType) {
			tipId = R.string.tip_login_fail_wx;
		}
		Tip.show(this, tipId);
	}
	
	/**
	 * Registers device information with a null callback; it runs only after a login succeeds, on
	 * the password path or for a third-party account with a bound phone.
	 */
	private void initBindClientDeviceInfo() {
		ReportDeviceInfo.initDeviceInfo().bindDeviceInfo(this, null);
	}
	
	private void initObrabexLogin(){
		_loginBtn = (Button)findViewById(R.id.activity_login_index_loginbtn);
		LoginClickListener loginClickListener = new LoginClickListener();
        _loginBtn.setOnClickListener(loginClickListener);

		// Prefills the account field with the account saved by the last successful password login.
		String phoneNum = SharedPerferencesUtils.initPerferencesUtils(getApplicationContext()).getLoginPhoneNum();
		EditText editText = (EditText) findViewById(R.id.activity_login_index_account_input);
		editText.setText(phoneNum);
	}
	
	private void loginWithPhoneFail(int ret,String account){
		SwitchLogger.e(LOG_TAG, "obrabex login failed");
		// With a positive code, the third failure shows the SMS dialog in place of the
		// code-specific handling; the fourth and later failures no longer match 3 and fall through
		// to it.
		if (ret > 0) {
			_loginObrabexFailAccount ++;
			if (3 == _loginObrabexFailAccount) {
				showQuickLoginDialog();
				return;
			}
		}
		// Each known code gets its own reaction; 204 sends the account to
		// UserVerificationActivity, and unlisted codes show the generic failure tip.
		if (39 == ret) {
			Tip.show(this, R.string.login_index_login_with_phone_no_account);
			return;
		} else if (40 == ret) {
			Tip.show(this, R.string.login_index_login_with_phone_error);
			return;
		}else if (48==ret){
			Tip.show(this, R.string.login_uncorrect_acct);
		} else if (ret == 79) {
			CantLoginDialog dlg = new CantLoginDialog(this);
			dlg.show();
		} else if (ret == 204) {
			goCheckVerification(account);
		} else {
			Tip.show(this, R.string.tip_login_fail_obrabex);
		}
	}

	private void goCheckVerification(String account){
		UserVerificationActivity.start(this, account);
	}

	private void showQuickLoginDialog() {
		new GmqAlertDialog(this, 
				"忘记密码，可以通过填写短信验证码进行登录",
				"短信登录",
				"取消",
				new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				goLoginQuick();
				return false;
			}
			
			@Override
			public void onCancel() {
				
			}
		}).show();
	}

	private void startIndividualActivity(boolean isSetUserLabel) {
		ActivityJump.startIndividualActivity(this,isSetUserLabel);
	}
	
	private void initObrabexRegister() {		
		View regBtn = findViewById(R.id.login_bottom_obrabex_register);		
		regBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MtaNewCfg.count(LoginIndexActivity.this, "v310_register_click", "from_loginpage");
				SwitchLogger.d(LOG_TAG, "do obrabex register");
				Intent intent = new Intent(LoginIndexActivity.this,PhoneRegisterInputActivity.class);
				intent.putExtra("start_type", 1);
				startActivity(intent);
			}
		});
	} 
	
	private void initWxLogin() {
		Button button = (Button) findViewById(R.id.login_bottom_wx);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetUtil.isConnected(LoginIndexActivity.this)) {
					Tip.show(LoginIndexActivity.this, R.string.tip_network_not_connected);
					return;
				}
				// The WeChat result comes back through LoginCmd, whose onSucc passes the
				// authorization code to gotoLoginIndexActivity and from there to
				// loginWithWeChatByCode.
				WeixinLibFacade.login(LoginIndexActivity.this, "YOUR_WECHAT_APP_ID", "snsapi_userinfo", "none", new LoginCmd());
			}
		});
	}
	
	private void loginWithWeChatByCode(String code){
		LoginBusiness.getInstance().loginWithWeChatByCode(this, code, new LoginBusiness.LoginCallback(){

			@Override
			public void onCancel() {
				SwitchLogger.d(LOG_TAG, " login with wx onCancel ");
			}

			@Override
			public void onError(int ret) {
				SwitchLogger.e(LOG_TAG, "login with wx   onError ret: "+ret);
				loginFail(ret, 4);
			}

			@Override
			public void onSucc() {
				SwitchLogger.d(LOG_TAG, " login with wx success ");
				MtaNewCfg.count(LoginIndexActivity.this, "v180_login", "register_wechat");
				ReportClient.report(LoginIndexActivity.this, "weixin_login_succ");
				unObrabexLoginSucc();
				// This finish runs after unObrabexLoginSucc, so this screen closes on WeChat
				// success even in the binding branches that leave it open for QQ and Sina.
				finish();
			}
			
		});
	}
	
	private String getInput(int id) {
		EditText editText = (EditText) findViewById(id);
		return editText.getText().toString();
	}
	
	/**
	 * Both flags are read before AccountHook.onLogon runs. A first logon goes to the bind-phone
	 * screen and leaves this screen open; otherwise a bound phone registers device info, opens the
	 * home screen and finishes, and an unbound phone goes to the bind-phone screen.
	 */
	private void unObrabexLoginSucc() {
		boolean isFirstLogon = _loginBusiness.isFirstLogon();
		boolean isBindPhone = _loginBusiness.isBindPhone();

		//first Logon -> bind phone
		//not first logon -> bind phone -> home
		//						-> go bind
		AccountHook.onLogon(this);
		if (isFirstLogon) {
			startBindPhoneIndexActivity();
			return;
		}

		// The label tag read here was stored by earlier password logins from the server's
		// isLabelExists field.
		boolean isSetUserLabel = SharedPerferencesUtils.initPerferencesUtils(this).isSetUserLabelTag();

		if (isBindPhone) {
			initBindClientDeviceInfo();
			startIndividualActivity(isSetUserLabel);
			this.finish();
		} else {
			startBindPhoneIndexActivity();
		}
	}

	private void startBindPhoneIndexActivity() {
		Intent intent = new Intent(this, BindPhoneIndexActivity.class);
		intent.putExtra("from", 1);
		startActivity(intent);
	}

	private void loginQuick(){
		((TextView) findViewById(R.id.activity_login_index_quick_login)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLoginQuick();
			}
		});
	}

	/**
	 * The account field's current text is passed so the quick-login screen can reuse it.
	 */
	private void goLoginQuick(){
		MtaNewCfg.count(LoginIndexActivity.this,"v181_quicksign");
		LoginQuickIndexActivity.start(LoginIndexActivity.this,((EditText)findViewById(R.id.activity_login_index_account_input)).getText().toString());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Forwards every activity result to LoginBusiness with a fresh QQ callback, which is where
		// the QQ login result is delivered.
		_loginBusiness.onActivityResult(this, requestCode, resultCode, data, getQQLoginCallback());
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance in the task; in
	 * the standard launch mode that instance is recreated, so onCreate sees start type 3 and
	 * finishes.
	 */
	public static void startToClearAndDestroy(Context context) {
		Intent intent = new Intent(context, LoginIndexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("start_type", 3);
		context.startActivity(intent);
	}

	/**
	 * A static command that receives the activity as a parameter; only onSucc acts, and cancel and
	 * error only log.
	 */
	public static class LoginCmd extends WeixinLoginCmd.LoginActivityCmd<LoginIndexActivity> {

		@Override
		public void onSucc(LoginIndexActivity context, String code) {
			context.gotoLoginIndexActivity(code);
			SwitchLogger.d("LYN", "login success");
		}

		@Override
		public void onCancel(LoginIndexActivity context) {
			SwitchLogger.d("LYN", "login cancel");
		}

		@Override
		public void onError(LoginIndexActivity context, int ret) {
			SwitchLogger.d("LYN", "login error ret:" + ret);
		}

	}

	/**
	 * Package-private entry point that LoginCmd.onSucc uses to start the WeChat login with the
	 * code it received.
	 */
	void gotoLoginIndexActivity(String code) {
		loginWithWeChatByCode(code);
	}
	private class LoginClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			SwitchLogger.d(LOG_TAG, "do obrabex login");
			// Checks run in order and each failure stops with a tip: empty account, an account
			// that is neither an email nor a phone number, empty password, a password containing a
			// space or outside 6 to 16 characters, then no network; a 5-character password is
			// rejected while a 16-character one passes.
			final String userId = getInput(R.id.activity_login_index_account_input);
			if (TextUtils.isEmpty(userId)) {
				Tip.show(LoginIndexActivity.this, R.string.tip_register_ucenter_phone_input_error);
				return;
			}
			if (!StringUtil.isLegalEmail(userId) && !StringUtil.isLegalPhoneNumber(userId)) {
				Tip.show(LoginIndexActivity.this, R.string.tip_register_ucenter_email_phone_error);
				return;
			}

			String passwd = getInput(R.id.activity_login_index_passwd_input);
			if (passwd == null || passwd.length() <= 0) {
				Tip.show(LoginIndexActivity.this, R.string.tip_login_obrabex_account_passwd_bank);
				return;
			}
			if (passwd.contains(" ") || passwd.length() < 6 ||  passwd.length() > 16) {
				Tip.show(LoginIndexActivity.this, R.string.tip_register_ucenter_passwd_input_error);
				return;
			}

			if (!NetUtil.isConnected(LoginIndexActivity.this)) {
				Tip.show(LoginIndexActivity.this, R.string.tip_network_error);
				return;
			}

			ActivityUtil.hideInputPanel(LoginIndexActivity.this);
			// The loading dialog opened here is cancelled first in both onSucc and onError.
			GmqLoadingDialog.create(LoginIndexActivity.this, R.string.tip_login_accountLoging);
			Map<String, String> params = new HashMap<>();
			String url = null;
			// An email account posts an email parameter to the native endpoint, and anything else
			// that passed validation posts a phone parameter to the phone endpoint; both paths are
			// appended to ServerCfg.HOST.
			if(StringUtil.isLegalEmail(userId)){
				params.put("email",userId);
				url = "/mobi/login/native.json";
			}else{
				params.put("phone",userId);
				url = "/mobi/login/phone.json";
			}
			params.put("password",passwd);
			params.put("deviceid", IdUtil.getDeviceUniqueId(LoginIndexActivity.this));
			// The map returned by appendStandardParam replaces params, so the standard parameters
			// go into the request.
			params = GmqUtil.appendStandardParam(LoginIndexActivity.this, params);
			_loginBusiness.loginWithObrabex(ServerCfg.HOST + url, params,
                    GmqUtil.getUserAgent(LoginIndexActivity.this),
					new LoginBusiness.ObrabexCallback(){

						@Override
						public void onSucc(JSONObject obj) {
							GmqLoadingDialog.cancel();
							boolean isLabelExists = false;
							// If getBoolean throws, isLabelExists stays false and the stored label
							// tag is left as it was.
							try {
								isLabelExists = JsonParamAnalyze.getBoolean(obj, "isLabelExists");
								SharedPerferencesUtils.initPerferencesUtils(LoginIndexActivity.this).setUserLabelTag(isLabelExists);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The account is saved under the phone-number key even when it is an
							// email; initObrabexLogin refills the account field from it on the next
							// launch.
							SharedPerferencesUtils.initPerferencesUtils(getApplicationContext()).setLoginPhoneNum(userId);
							if(!StringUtil.isLegalEmail(userId)){
								MtaNewCfg.count(LoginIndexActivity.this, "v180_login", "login_phone");
							}
							// A password login clears the first-logon state and goes straight
							// home, skipping the bind-phone routing that unObrabexLoginSucc applies
							// to third-party logins.
							_loginBusiness.setFirstLogon(false);
							AccountHook.onLogon(LoginIndexActivity.this);
							initBindClientDeviceInfo();
							startIndividualActivity(isLabelExists);
							finish();
						}

						@Override
						public void onError(int ret) {
							GmqLoadingDialog.cancel();
							loginWithPhoneFail(ret, userId);
						}

					});
		}
	}
}
