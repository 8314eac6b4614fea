/*
 * Shows an alert with a single confirm button; pressing it opens the system app-details settings
 * screen for this package, and cancelling does nothing.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;

public class PermissionMgr {

	public static void showAlertDialog(final Activity activity, String message) {
        new GmqAlertDialog(activity, message, "确定", null, new GmqAlertDialog.Callback() {

            @Override
            public void onCancel() {
            }

            @Override
            public boolean onOk() {
            	
            	Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            	// The package name is written out here instead of being read from the activity.
            	intent.setData(Uri.parse("package:" + "com.obrabex.apps.guimiquan"));
            	activity.startActivity(intent);
            	
                return false;
            }

        }).show();
    }

}
