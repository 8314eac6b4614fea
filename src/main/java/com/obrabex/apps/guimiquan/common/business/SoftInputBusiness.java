/*
 * Wraps the system InputMethodManager to show or hide the soft keyboard for a view or for an
 * activity's focused view.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘相关(显示、隐藏)
 *
 */
public class SoftInputBusiness {
    
    private InputMethodManager imm = null;
    
    private Context context = null;
    
    public SoftInputBusiness(Context context) {
        this.context = context;
        imm = ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE));
    }
    
    /**
     * Skips the request when the input method is not active; the given view supplies the window
     * token.
     */
    public void hideSoftInput(View view) {
        
        if (imm == null) {
            return;
        }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
    
    public void showEditSoftInput(View view){
        
        if (imm == null) {
            return;
        }
        
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
        // hideSoftInput.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * Uses whichever view holds focus; with no focused view there is no window token to pass, so
     * it returns.
     */
    public void hideSoftInput(Activity activity) {
        
        if (imm == null || activity == null) {
            return;
        }
        
        View focusView = activity.getCurrentFocus();
        if (focusView == null) {
            return;
        }
        
        imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
    }
}
