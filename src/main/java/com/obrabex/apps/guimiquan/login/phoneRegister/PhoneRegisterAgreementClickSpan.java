/*
 * Makes a span of text a link that opens RegisterAgreeActivity when tapped.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obrabex.apps.guimiquan.login.RegisterAgreeActivity;

/**
 * The 《…》 part of the phone registration tip: a tap opens the service agreement.
 */
public class PhoneRegisterAgreementClickSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
        // Uses the tapped view's context, so the activity starts from whatever screen shows the
        // text.
        Intent intent = new Intent(widget.getContext(), RegisterAgreeActivity.class);
        widget.getContext().startActivity(intent);
    }
}
