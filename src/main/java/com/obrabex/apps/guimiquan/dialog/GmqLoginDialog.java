/*
 * Offers login or registration to a user who is not signed in, through a single static call.
 * show() inflates the layout, wires three buttons and a cancel listener, reports a "login_dialog"
 * event, then displays the dialog. Nothing is kept between calls, so each call builds a fresh
 * dialog. The callback may be null, and every use of it is guarded.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqLoginDialog {
    private static final String LOG_TAG = GmqLoginDialog.class.getSimpleName();
    
    /**
     * onComplete fires after a login or registration screen has been started. onCancel fires
     * whenever the dialog is cancelled, and the navigation buttons also call cancel().
     */
    public interface Callback {
        public void onComplete();
        public void onCancel();
    }
    
    public static void show(final Activity activity, final Callback callback) {
        // Logs the problem and returns without showing anything when there is no activity.
        if(null == activity) {
            SwitchLogger.e(LOG_TAG, "activity is null");
            return;
        }
        Context context = activity;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gmq_login_dialog, null);
        final Dialog dialog = DialogFactory.createCenterDialog(activity, view, R.style.dialogNoTitle, LayoutParams.WRAP_CONTENT, 0.50F, true);
        
        TextView loginRegisterBtn = (TextView)view.findViewById(R.id.gmq_login_dialog_login_register_btn);
        loginRegisterBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // cancel(), unlike dismiss(), also triggers the OnCancelListener set below, so a
                // callback receives onCancel in addition to onComplete.
                dialog.cancel();
                Intent intent = new Intent(activity, LoginIndexActivity.class);
                activity.startActivity(intent);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        
        TextView registerBtn = (TextView)view.findViewById(R.id.gmq_login_dialog_register_btn);
        registerBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
                MtaNewCfg.count(activity, "v310_register_click", "from_login_tanceng");
                Intent intent = new Intent(activity, PhoneRegisterInputActivity.class);
                // The register screen receives start_type 4. A count event tagged with this dialog
                // as its origin is recorded just before.
                intent.putExtra("start_type", 4);
                activity.startActivity(intent);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        
        ImageButton closeBtn = (ImageButton)view.findViewById(R.id.gmq_login_dialog_close_btn);
        closeBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The close button only cancels; the cancel listener then notifies the callback.
                dialog.cancel();
            }
        });
        
        dialog.setOnCancelListener(new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached from all three buttons and from a back press, since each of them cancels
                // the dialog.
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        
        ReportClient.report(activity, "login_dialog");
        dialog.show();
    }

}
