/*
 * Fades the status bar colour as a scroll position moves through a range: anim clamps y into [min,
 * max] and maps it linearly to an alpha running from 255 at min down to 0 at max.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;

public class ZoneMineStatusBarDynamicColor {
    
    private Activity activity;
    private int min;
    private int max;
    
    public ZoneMineStatusBarDynamicColor(Activity activity, int min, int max){
        this.min = min;
        this.max = max;
        this.activity = activity;
    }
    
    public void anim(int y){
        // An empty or inverted range would divide by zero in the alpha formula, so no colour is
        // set.
        if (max <= min){
            return;
        }
        
        if (y > max){
            y = max;
        }
        
        if (y < min){
            y = min;
        }
        
        // Scales y - min by the span, so with min 0 and max 200, y 100 gives
        // alpha 128 and y 200 gives 0.
        int alpha = 255 - (y - min) * 255 / (max - min);
        StatusBarUtil.setColor(activity, activity.getResources().getColor(R.color.zone_mine_status_bar_bg), alpha);
    }
}
