/*
 * Wraps a GmqAlertDialog with a fixed message and only an ok button, because the cancel text is
 * null. Both callbacks do nothing, so ok just closes it.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.content.Context;

public class CantLoginDialog {
    
    private GmqAlertDialog dialog = null;
    
    public CantLoginDialog(Context context) {
        dialog = new GmqAlertDialog(context, "您的设备已被封，无法使用闺蜜圈", "确定", null, new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
            }
            
            @Override
            public boolean onOk() {
                return false;
            }
        });
    }
    
    public void show() {
        dialog.show();
    }
    
}
