/*
 * Click handler that opens a user's zone page through ZoneActivity, passing the uid, a level
 * derived from the entry type and the status given at construction; anonymous posts show a tip
 * instead.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.content.Context;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;

public class ShowZoneListener implements View.OnClickListener {
    
    private Context context;
    private String uid;
    private boolean isAnonymous;
    private int status = 0;
    
    /**
     * 入口类型
     * */
    private int type = 0;
    
    public ShowZoneListener(Context context, String uid, boolean isAnonymous, int type, int status) {
        this.context = context;
        this.uid = uid;
        this.isAnonymous = isAnonymous;
        this.type = type;
        this.status = status;
    }
    
    @Override
    public void onClick(View v) {
        // Anonymous authors are never opened, whatever the type.
        if (this.isAnonymous) {
            Tip.show(this.context, R.string.post_is_anonymous_tip);
            return;
        }
        
        // 入口类型转换为空间页的来源级别
        int level = 0;
        // Maps entry type to level: 0 gives 3, 1 gives 2, 2 gives 4, 3 gives 13; any other type,
        // for example 7, leaves level at 0.
        switch (this.type) {
            case 0:
                level = 3;
                break;
            case 1:
                level = 2;
                break;
            case 2:
                level = 4;
                break;
            case 3:
                level = 13;
                break;
            default:
                break;
        }
        
        ZoneActivity.startActivityToZoneMain(context, this.uid, level, this.status);
    }
}
