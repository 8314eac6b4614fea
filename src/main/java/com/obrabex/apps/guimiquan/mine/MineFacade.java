/*
 * Opens a medal detail page for the logged-in account, or asks the user to log in first.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalDetailActivity;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;

public class MineFacade {
    
    public static final void startMineMiTangMedal(Context context) {
        // Passes a fixed medal id to startMineMedal.
        startMineMedal(context, "3e92c94cdd1044718493180b624ba38f");
    }
    
    public static final void startMineMedal(Context context, String id) {
        // When not logged in, an Activity context gets the login dialog and any other context only
        // a toast; nothing is opened.
        boolean isLogon = AccountSystem.instance(context).isLogon();
        if (!isLogon) {
            if (context instanceof Activity) {
                GmqLoginDialog.show((Activity)context, null);
            }
            else {
                Tip.show(context, "请先登录");
            }
            return;
        }
        
        Intent intent = new Intent();
        intent.setClass(context, MedalDetailActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("id", id);
        intent.putExtra("uid", AccountSystem.instance(context).getAccount().getUid());
        // A context that is not an Activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
