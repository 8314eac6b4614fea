/*
 * Builds a centered confirmation dialog from the shop_buy_alter_dialog layout. It shows a title, a
 * message, an optional second message, an OK button and an optional cancel button, and sends
 * button clicks to a Callback. The constructor runs init, so show can be called right after
 * construction. The Callback must be non-null, because both button listeners call it without a
 * check.
 */
package com.obrabex.apps.guimiquan.shop.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class ShopOrderAlertDialog {
    
    private Activity _context = null;
    private String _title = null;
    private String _msg = null;
    private String _msg2 = null;
    private String _okText = null;
    private String _cancelText = null;
    private Callback _callback = null;
    private Dialog _dialog = null;
    private View _view = null;
    

    /**
     * Pass null for msg2 or cancelText to hide the second message or the cancel button.
     */
    public ShopOrderAlertDialog(Activity context, String title, String msg, String msg2, String okText,
            String cancelText, Callback callback) {
        _context = context;
        _title = title;
        _msg = msg;
        _msg2 = msg2;
        _okText = okText;
        _cancelText = cancelText;
        _callback = callback;

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.shop_buy_alter_dialog, null);

        TextView titleTxt = (TextView)_view.findViewById(R.id.shop_buy_dialog_title);
        TextView text = (TextView)_view.findViewById(R.id.shop_buy_dialog_msg);
        TextView text2 = (TextView)_view.findViewById(R.id.shop_buy_dialog_msg2);

        Button cancelBtn = (Button)_view.findViewById(R.id.shop_buy_dialog_cancel);
        Button okBtn = (Button)_view.findViewById(R.id.shop_buy_dialog_ok);
        
        titleTxt.setText(_title);
        text.setText(_msg);
        okBtn.setText(_okText);

        // 警告信息
        if (_msg2 != null) {
            text2.setVisibility(View.VISIBLE);
            text2.setText(_msg2);
        } else {
            text2.setVisibility(View.GONE);
        }

        // A null cancelText removes the cancel button from the layout entirely.
        if (_cancelText == null) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(_cancelText);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _callback.onCancel();
                // The callback runs before the dialog closes. cancel, unlike dismiss, also fires
                // any OnCancelListener attached to the dialog.
                _dialog.cancel();
            }
        });
        
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _callback.onOk();
                _dialog.dismiss();
            }
        });

        // The listeners above read _dialog only when clicked, so creating the dialog last is fine.
        _dialog = DialogFactory.createCenterDialog(_context, _view, R.style.Dialog, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f,
                true);
    }

    public void show() {
        _dialog.show();
    }

    /**
     * onCancel runs from the cancel button and onOk from the OK button, and the dialog closes
     * right after each.
     */
    public interface Callback {
        public void onCancel();

        /**
         * call on ok listener
         */
        public boolean onOk();
    }
}
