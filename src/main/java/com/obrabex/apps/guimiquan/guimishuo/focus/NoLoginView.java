/*
 * Wraps an existing view that holds register and login buttons, and toggles its visibility. The
 * constructor wires each button to open its screen from the given activity, so it must be called
 * with a root view that contains both ids.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;

public class NoLoginView {

    private View _rootView;
    private Activity _activity;

    protected TextView dialogLoginTxtLogin;
    protected TextView dialogLoginTxtRegister;

    public NoLoginView(View rootView, final Activity activity) {
        this._activity = activity;
        this._rootView = rootView;
        // findViewById returns null if the layout lacks this id, and the next line would then
        // throw.
        dialogLoginTxtRegister = (TextView)rootView.findViewById(R.id.dialog_login_txt_register);
        dialogLoginTxtRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, PhoneRegisterInputActivity.class);
                activity.startActivity(intent);
            }
        });
        dialogLoginTxtLogin = (TextView)rootView.findViewById(R.id.dialog_login_txt_login);
        dialogLoginTxtLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, LoginIndexActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    public void show() {
        _rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
        _rootView.setVisibility(View.GONE);
    }
}
