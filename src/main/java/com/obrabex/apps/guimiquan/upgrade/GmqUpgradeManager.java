/*
 * Builds the upgrade prompt for UpgradeManager as a non-cancelable AlertDialog. It lists the
 * current version, the highest version and the detail text. The Upgrade button is always present,
 * and a Skip button is added only when the upgrade type is 1. For type 0, device-info events are
 * reported when the dialog is built and when Upgrade is clicked. The callback is kept so a skip
 * can be passed on to it.
 */
package com.obrabex.apps.guimiquan.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.libs.upgrade.UpgradeCallback;
import com.obrabex.libs.upgrade.UpgradeManager;
import com.obrabex.libs.upgrade.UpgradeParam;

public class GmqUpgradeManager extends UpgradeManager {
    
    private UpgradeCallback _callback;
    
    public GmqUpgradeManager(Context context, UpgradeParam param,
            UpgradeCallback callback) {
        super(context, param, callback);
        _callback = callback;
    }

    @Override
    protected Dialog createDetailDialog() {
        // setCancelable(false) is applied inside create, so every dialog this builder makes
        // ignores back presses and outside taps.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()){
            @Override
            public AlertDialog create() {
                setCancelable(false);
                return super.create();
            }
        };
        
        // No negative button is set, so only the positive and neutral cases can arrive here.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (getParam().getUpgradeType() == 0) {
                        reportDeviceInfo("clk_upgrade_btn");
                    }
                    chooseToUpgrade();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    choosetToSkip();
                    if (_callback != null) {
                        _callback.onSkipUpgrade();
                    }
                    break;
                }
            }
        };
        
        Context ctx = getContext();
        builder.setTitle(ctx.getString(R.string.upgrade_dialog_title));
        UpgradeParam param = getParam();
        // The lines are joined with <br>, and Html.fromHtml(...).toString() turns them into line
        // breaks and drops any markup in the detail text, giving plain text for setMessage.
        String msg = String.format(
                ctx.getString(R.string.upgrade_current_version) + ": %s<br>"
                        + ctx.getString(R.string.upgrade_highest_version) + ": %s<br>"
                        + ctx.getString(R.string.upgrade_detail) + ": <br>%s",
                param.getCurrentVersionName(),
                param.getHighestVersionName(),
                param.getUpgradeDetail()
        );
        builder.setMessage(Html.fromHtml(msg).toString());
        builder.setPositiveButton(ctx.getString(R.string.btn_upgrade), listener);
        if (1 == getParam().getUpgradeType()) {
            builder.setNeutralButton(ctx.getString(R.string.btn_skip_upgrade), listener);
        }
        // Reported each time a prompt dialog is built, not when it is shown.
        if (getParam().getUpgradeType() == 0) {
            reportDeviceInfo("prompt_upgrade_layer");
        }
        
        return builder.create();
    
    }
    
    private void reportDeviceInfo(String event) {
        // getContext() must be an Activity here, or the cast throws ClassCastException.
        ReportDeviceInfo.initDeviceInfo().reportDeviceInfo((Activity) getContext(), event);
    }

}
