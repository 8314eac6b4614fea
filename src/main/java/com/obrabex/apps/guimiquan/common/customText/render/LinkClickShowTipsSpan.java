/*
 * Clickable span that shows _msg with GmqTip when tapped.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.apps.guimiquan.common.GmqTip;

public class LinkClickShowTipsSpan extends CustomClickableSpan {
    
    private String _msg;

    public LinkClickShowTipsSpan(String msg, int color) {
        super(color);
        _msg = msg;
    }

    @Override
    public void onClick(View widget) {
        
        // Nothing happens when the message is null or empty, or when the view's context is not an
        // Activity.
        if(TextUtils.isEmpty(_msg)){
            return;
        }
        if(widget.getContext() == null || !(widget.getContext() instanceof Activity)){
            return;
        }
        GmqTip.show(widget.getContext(), _msg);   
    }

}
