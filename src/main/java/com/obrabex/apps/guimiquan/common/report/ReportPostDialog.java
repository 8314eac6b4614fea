/*
 * Chooses, on show(), between the business post report menu and the ordinary post report menu
 * according to isBusiness.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

public class ReportPostDialog {
    
    private Activity activity;
    private String id;
    private boolean isBusiness;
    
    public ReportPostDialog(Activity activity, String id, boolean isBusiness) {
        this.activity = activity;
        this.id = id;
        this.isBusiness = isBusiness;
        
    }
    
    /**
     * Each call builds a new menu object, so each call starts a new config request through that
     * object's constructor.
     */
    public void show() {
        if(this.isBusiness) {
            new ReportBusinessMsgDialog(activity, id).show();
        }else{
            new ReportPostMsgDialog(activity, id).show();
        }
    }
    

}
