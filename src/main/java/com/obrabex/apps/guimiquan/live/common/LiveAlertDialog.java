/*
 * Gates a live action on the network: with no connection it shows a tip and never calls back; on
 * mobile data it asks for confirmation in a dialog; otherwise it calls onOk at once.
 */
package com.obrabex.apps.guimiquan.live.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.util.NetworkUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

public class LiveAlertDialog {

    public static void show(Context context, GmqAlertDialog.Callback callback) {

        if (!NetUtil.isConnected(context)) {
            Tip.show(context, R.string.tip_network_unavalible);
            return ;
        }

        // On mobile data the callback runs only through the dialog's buttons.
        if (NetworkUtil.getConnectedType(context) == NetworkUtil.NetType.Mobile) {
            GmqAlertDialog alertDialog = new GmqAlertDialog(
                    context,
                    "流量提示：\n当前处于移动网络环境下，继续直播将产生流量消耗",
                    context.getString(R.string.ok),
                    context.getString(R.string.cancel),
                    callback);
            alertDialog.show();
            return;
        }

        callback.onOk();
    }
}
