/*
 * Picks the guide screen shown at launch and moves on to MainActivity once the user enters or
 * signs in. onCreate shows FunctionGuideView for a logged-on user, NewGuideView on a new install
 * and NotLoginGuideView otherwise, and wires each view's callbacks to enter() or to the login and
 * register activities. When this activity returns from one of those, isGoForAccount or the stored
 * login-success flag makes onStart call enter() if the user is now logged on. onDestroy then
 * clears the new-install flag and records the version through WelcomeLogic.
 */
package com.obrabex.apps.guimiquan.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.WelcomeLogic;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;

public class GuideActivity extends Activity{
    
    private LoginBusiness loginBusiness;
    /**
     * Set whenever a login or register screen is started from here; onStart reads it once on
     * return and then clears it.
     */
    private boolean isGoForAccount = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Calling finish() in onCreate sends the activity straight to onDestroy without onStart,
        // so onStart never runs with loginBusiness unset, but onDestroy still clears the
        // new-install flag.
        if (getIntent().getBooleanExtra("finished", false)) {
            finish();
            return;
        }
        
        // The gesture screen opens on top, but creation carries on, so a guide view is still set
        // underneath it.
        if (getIntent().getBooleanExtra("go_guesture", false)) {
            goGuesture();
        }
        
        this.loginBusiness = LoginBusiness.getInstance();
        
        SharedPerferencesUtils perf = SharedPerferencesUtils.initPerferencesUtils(this);
        
        // This is read before onDestroy clears it, so the first guide after install still sees
        // true; the value is also copied to the home-dialog flag.
        boolean isFirst = perf.isNewInstall();
        perf.setIsNewInstallForHomeDialog(isFirst);
        
        // A logged-on user always gets the function guide, whatever the install flag says.
        if (loginBusiness.isLogon()) {
            setContentView(getFunctionView());
            return;
        }
        
        if (isFirst) {
            setContentView(getNewGuideView());
            
            ReportClient.report(this, "guide_new");
        } else {
            setContentView(getNotLoginFunctionView());
        }
    }
    
    private void goGuesture() {
        Intent intent = new Intent();
        intent.setClass(this, GuestureCreateActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("activity_buttom_guid", true);
        startActivity(intent);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        SharedPerferencesUtils perf = SharedPerferencesUtils.initPerferencesUtils(this);
        // The login check runs only when a login succeeded or an account screen was opened from
        // here. Entering also requires LoginBusiness to report a logged-on user, so a cancelled
        // login leaves the guide on screen.
        if (perf.isLoginSucc() || this.isGoForAccount) {
            if (loginBusiness.isLogon()) {
                enter();
            }
        }
        this.isGoForAccount = false;
    }
    
    private View getNewGuideView() {
        NewGuideView res = new NewGuideView(this);
        res.setCallback(new NewGuideView.Callback() {
            @Override
            public void onLogin() {
                ReportClient.report(GuideActivity.this, "guide_new_login_click");
                Intent intent = new Intent(GuideActivity.this, LoginIndexActivity.class);
                startActivity(intent);
                isGoForAccount = true;
            }
            @Override
            public void onEnter() {
                ReportClient.report(GuideActivity.this, "guide_new_visit_click");
                enter();
            }
            @Override
            public void onRegister() {
                MtaNewCfg.count(GuideActivity.this, "v310_register_click", "from_whatsnew");
                
                ReportClient.report(GuideActivity.this, "guide_new_register_click");
                Intent intent = new Intent(GuideActivity.this, PhoneRegisterInputActivity.class);
                startActivity(intent);
                isGoForAccount = true;
            }
        });
        
        return res;
    }
    
    /**
     * Clears the stored login-success flag so that a later onStart does not enter again on its old
     * value, then replaces this activity with MainActivity.
     */
    private void enter() {
        SharedPerferencesUtils perf = SharedPerferencesUtils.initPerferencesUtils(this);
        perf.setIsLoginSucc(false);
        
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    
    private View getFunctionView() {
        FunctionGuideView.Callback callback = new FunctionGuideView.Callback() {
            @Override
            public void onEnter() {
                enter();
            }
        };
        FunctionGuideView res = new FunctionGuideView(this);
        res.setCallback(callback);
        
        return res;
    }
    
    private View getNotLoginFunctionView() {
        NotLoginGuideView res = new NotLoginGuideView(this);
        res.setCallback(new NotLoginGuideView.Callback() {
            @Override
            public void onRegister() {
                MtaNewCfg.count(GuideActivity.this, "v310_register_click", "from_whatsnew");
                Intent intent = new Intent(GuideActivity.this, PhoneRegisterInputActivity.class);
                startActivity(intent);
                isGoForAccount = true;
            }
            @Override
            public void onLogin() {
                Intent intent = new Intent(GuideActivity.this, LoginIndexActivity.class);
                startActivity(intent);
                isGoForAccount = true;
            }
            @Override
            public void onEnter() {
                enter();
            }
        });
        
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass, so the Activity's default back handling
        // does not start from here; other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SharedPerferencesUtils perf = SharedPerferencesUtils.initPerferencesUtils(this);
        // This runs on every destroy, including the early finish path, so only the first guide
        // after install takes the new-install branch.
        perf.setIsNewInstall(false);
        
        WelcomeLogic.setLastVersion(this);
        
        super.onDestroy();
    }

}
