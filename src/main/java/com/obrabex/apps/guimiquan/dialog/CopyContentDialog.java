/*
 * Offers a one-item GmqMenuDialog for the given text. Choosing that item passes the text to
 * GmqUtil.copy and shows a confirmation tip through Tip.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class CopyContentDialog {
    private GmqMenuDialog dialog = null;
    
    private Activity activity = null;
    private String content = null;
    
    public CopyContentDialog(Activity activity, String content) {
        this.activity = activity;
        this.content = content; 
        
        init();
    }
    
    private void init() {
        // Each label's index in this list is the position later passed to onItemClick.
        List<String> menus = new ArrayList<String>();
        menus.add("复制");
        
        GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {
            
            @Override
            public void onItemClick(int position) {
                // Position 0 is the only entry added to menus, the copy item. Cancelling does
                // nothing.
                if (position == 0) {
                    copy();
                }
            }
            
            @Override
            public void onCancel() {
            }
        };
        
        dialog = new GmqMenuDialog(activity, menus, callback);
    }
    
    public void show() {
        dialog.show();
    }
    
    private void copy() {
        GmqUtil.copy(activity, content);
        Tip.showAndCoverIfNeed(activity, "复制成功");
    }
}
