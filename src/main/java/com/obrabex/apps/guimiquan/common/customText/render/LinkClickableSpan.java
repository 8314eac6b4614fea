/*
 * Clickable span that hands its link to LinkFactory together with the hosting Activity.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.apps.guimiquan.common.LinkFactory;

public class LinkClickableSpan extends CustomClickableSpan {
    
    private String _link;
    
    public LinkClickableSpan(String link, int color) {
        super(color);
        _link = link;
    }

    @Override
    public void onClick(View widget) {
        
        // A null or empty link, or a context that is not an Activity, makes the click a no-op.
        if(TextUtils.isEmpty(_link)){
            return;
        }
        if(widget.getContext() == null || !(widget.getContext() instanceof Activity)){
            return;
        }
        LinkFactory.execute((Activity)widget.getContext(), _link);   
    }

}
