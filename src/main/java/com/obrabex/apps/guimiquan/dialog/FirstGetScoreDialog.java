/*
 * Shows a score tip at most once, as long as the app's private config preferences keep a boolean
 * flag. If the flag is unset, the constructor sets it at once and builds a GmqTipDialog whose
 * action opens H5Activity on the score explanation page. If the flag is already set, the
 * constructor builds nothing and leaves dialog null, so show() does nothing.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.find.H5Activity;

/**
 * 第一次获取积分的提示框
 * 仅提示一次
 *
 */
public class FirstGetScoreDialog {
    private GmqTipDialog dialog = null;
    
    public FirstGetScoreDialog(final Activity activity) {
        if (hasShowed(activity)) {
            return;
        }
        
        // The flag is written here, before show(), so merely constructing this object counts as
        // having shown the tip.
        showed(activity);
        
        GmqTipDialog.Callback callback = new GmqTipDialog.Callback() {
            
            @Override
            public boolean onOk() {
                // Counts this event key with MtaNewCfg, then opens the explanation page in
                // H5Activity with a title and URL.
                MtaNewCfg.count(activity, "v180_score_des");
                Intent intent = new Intent();
                intent.setClass(activity, H5Activity.class);
                intent.putExtra(H5Activity.INTENT_TITLE, "积分说明");
                intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.CREDITE_LEVEL_URL);
                activity.startActivity(intent);
                return true;
            }
            
            @Override
            public void onCancel() {
            }
        };
        
        dialog = new GmqTipDialog(activity, R.drawable.dialog_successful_check, "蜜收到了奖励积分哟~\n查看了解更多加分途径吧", "查看积分说明", true, callback);
    }
    
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
    
    private boolean hasShowed(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getBoolean("hasShowedfirstGet", false);
    }
    
    private void showed(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("hasShowedfirstGet", true);
        // commit() writes synchronously, so the flag is stored before the constructor goes on.
        editor.commit();
    }
}
