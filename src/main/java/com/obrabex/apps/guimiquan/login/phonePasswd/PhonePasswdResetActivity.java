/*
 * Second step of password recovery: takes the phone number and verified code from the previous
 * screen, lets the user type a new password, and sends all three through
 * PhonePasswdModel.resetPasswd. The password field caps input at 16 characters and filters spaces,
 * showing a tip for each. Submit also requires at least 6 characters. On success the response is
 * treated as a login: the account is saved, login state is updated and the login index screen is
 * started to clear the stack. The number and code are read once in onCreate, before the views are
 * wired.
 */
package com.obrabex.apps.guimiquan.login.phonePasswd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.common.ui.FilterInputTextWatcher;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePasswdResetActivity extends BaseActivity {
    private static final String LOG_TAG = "PhonePasswdResetActivity";
    private String _phone = null;
    private String _code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_passwd_reset_layout);
        
        getPhoneAndCode();
        
        initView();
    }
    
    /**
     * Values come from the extras set in PhonePasswdFindActivity.toSetPasswd; if an extra is
     * absent, the field stays null.
     */
    private void getPhoneAndCode(){
        Intent intent = getIntent();
        
        _phone = intent.getStringExtra("phone");
        _code  = intent.getStringExtra("code");
    }

    private void initView() {
        initBackBtn();
        initPasswd();
        initSubmit();
    }
    
    private void initPasswd() {
        
        final EditText passwdText = (EditText)findViewById(R.id.phone_passwd_reset_passwd_input);
        // The watcher is given 16 as the limit and reports it back in onMaxInputReached, which
        // puts it in the tip.
        passwdText.addTextChangedListener(new MaxInputTextWatcher(passwdText, 16, new MaxInputTextWatcher.Callback() {
            
            @Override
            public void onTextChanged(String newText, int editEnd) {
                
            }
            
            @Override
            public void onMaxInputReached(int max) {
                
                Tip.show(PhonePasswdResetActivity.this,"密码不能超过"+max+"个字符");
            }
        }));
        
        // The watcher is given a single space as the string to filter. Its callback logs what was
        // filtered and shows the no-space tip.
        passwdText.addTextChangedListener(new FilterInputTextWatcher(passwdText, " ", new FilterInputTextWatcher.Callback() {            
            
            @Override
            public void onFiltered(String filteredStr) {
                SwitchLogger.d(LOG_TAG, "filteredStr=["+filteredStr+"]");
                Tip.show(PhonePasswdResetActivity.this, R.string.password_no_space);
            }
        }));
    }
    
    private void initBackBtn() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.phone_passwd_reset_back_button);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    private void initSubmit() {

        ImageButton sudmitBtn = (ImageButton) findViewById(R.id.phone_passwd_reset_submit_btn);

        sudmitBtn.setOnClickListener(new OnSubmitClickListener());
    }

    private class OnSubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the lower bound of 6 is checked here. The typing watcher was given 16, so
            // accepted lengths run from 6 to 16.
            String passwd = getInput(R.id.phone_passwd_reset_passwd_input);
            
            if(TextUtils.isEmpty(passwd)){
                Tip.show(PhonePasswdResetActivity.this, R.string.passwd_need_input);
                return;
            }
            
            if(passwd.length() < 6){
                Tip.show(PhonePasswdResetActivity.this, R.string.passwd_needs_six_digits_at_least);
                return;
            }
            
            // The keyboard is hidden and the loading dialog shown before the request; every
            // callback below cancels the dialog.
            ActivityUtil.hideInputPanel(PhonePasswdResetActivity.this);
            
            GmqLoadingDialog.create(PhonePasswdResetActivity.this);
            
            PhonePasswdModel.getInstance().resetPasswd(PhonePasswdResetActivity.this, 
                    _phone, _code, passwd, new PhonePasswdModel.SetPasswdCallback() {
            
                        @Override
                        public void onSuccess(JSONObject response) {
                            
                            Tip.show(PhonePasswdResetActivity.this, R.string.phone_passwd_set_complete);
                            // The response is stored as a login before
                            // LoginIndexActivity.startToClearAndDestroy runs, and the dialog is
                            // cancelled only after both.
                            completed(response);
                            LoginIndexActivity.startToClearAndDestroy(PhonePasswdResetActivity.this);
                            GmqLoadingDialog.cancel();
                        }
            
                        @Override
                        public void onFail(int ret) {
                            GmqLoadingDialog.cancel();
                            LoginResponseRetTip.responseRetTis(PhonePasswdResetActivity.this, ret);
                        }
            
                        @Override
                        public void onNetFail() {
                            GmqLoadingDialog.cancel();
                            
                            Tip.show(PhonePasswdResetActivity.this, R.string.global_net_err);
                        }
                    });
        }
        
        /**
         * Reads the first-login and label flags, the user id and both auth tokens from the
         * response, and saves them as an Account. It records the label flag in preferences and the
         * first-login flag in LoginBusiness, notifies AccountHook, then opens the next screen
         * chosen by the label flag. A JSONException only prints its stack trace, so the success
         * tip and the jump in onSuccess still run.
         */
        private void completed(JSONObject response){
            try {
                boolean isFirstLogon = JsonParamAnalyze.getBoolean(response,"isFirst");
                boolean isLabelExists = JsonParamAnalyze.getBoolean(response,"isLabelExists");
                String userId = JsonParamAnalyze.getString(response,"userid");
                String auth = JsonParamAnalyze.getString(response,"auth");
                String p_auth = JsonParamAnalyze.getString(response, "pauth");
                Account account = new Account(userId,auth,p_auth,1);
                AccountKeeper.saveAccount(PhonePasswdResetActivity.this, account);
                SharedPerferencesUtils.initPerferencesUtils(PhonePasswdResetActivity.this).setUserLabelTag(isLabelExists);
                LoginBusiness loginBusiness = LoginBusiness.getInstance();
                loginBusiness.setFirstLogon(isFirstLogon);
                AccountHook.onLogon(PhonePasswdResetActivity.this);
                ActivityJump.startIndividualActivity(PhonePasswdResetActivity.this, isLabelExists);
            
            } catch (JSONException e) {
                
                e.printStackTrace();
            }
        
        }
        
    }
    
    /**
     * Assumes the id belongs to an EditText in the current layout.
     */
    private String getInput(int id){
        return  ((EditText)findViewById(id)).getText().toString();
    }
}
