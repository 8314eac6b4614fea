/*
 * Shows a centered tip with an image, a message and an OK button, plus a close button when the tip
 * is cancelable. The constructor calls init(), which inflates the layout, creates the dialog and
 * then binds each part in turn. setMsg can later replace the text on the already-built view. The
 * callback is called without null checks, so it must be non-null.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class GmqTipDialog {

    private Activity _activity = null;
    private Dialog _dialog = null;
    private View _view = null;
    private int _imgResId = 0;
    private String _msg = null;
    private String _okText = null;
    /**
     * Decides both whether the dialog itself can be cancelled and whether the close button is
     * shown.
     */
    private boolean _cancelable = true;
    private Callback _callback = null;
    
    /**
     * onOk returns whether to close the dialog. onCancel is reported both for a framework cancel,
     * such as a back press when cancelable, and for the close button.
     */
    public interface Callback {
        public boolean onOk();
        public void onCancel();
    }
    
    public GmqTipDialog(Activity activity, int imgResId, String msg, String okText, boolean cancelable, Callback callback) {
        _activity = activity;
        _imgResId = imgResId;
        _msg = msg;
        _okText = okText;
        _cancelable = cancelable;
        _callback = callback;
        init();
    }
    
    /**
     * Rebinds the text on the existing view, so it works whether or not the dialog is showing.
     */
    public void setMsg(String msg) {
        _msg = msg;
        initMsg();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.gmq_tip_dialog, null);
        initDialog();
        initImg();
        initMsg();
        initOk();
        initCancel();
    }
    
    private void initDialog() {
        // Passes _cancelable through, so a non-cancelable tip cannot be dismissed by a back press.
        _dialog = DialogFactory.createCenterDialog(_activity, _view, R.style.dialogNoTitle, LayoutParams.WRAP_CONTENT, 0.50F, _cancelable);
        _dialog.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                _callback.onCancel();
            }
        });
    }
    
    private void initImg() {
        ImageView imgView = (ImageView)_view.findViewById(R.id.gmq_tip_dialog_img_view);
        imgView.setImageResource(_imgResId);
    }
    
    private void initMsg() {
        TextView msgTxt = (TextView)_view.findViewById(R.id.gmq_tip_dialog_msg_txt);
        msgTxt.setText(_msg);
    }
    
    private void initOk() {
        Button okBtn = (Button)_view.findViewById(R.id.gmq_tip_dialog_ok_btn);
        okBtn.setText(_okText);
        okBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A false result keeps the dialog open; the owner can then, for example, update
                // the message with setMsg.
                if (_callback.onOk()) {
                    dismiss();
                }
            }
        });
    }
    
    private void initCancel() {
        ImageButton cancelBtn = (ImageButton)_view.findViewById(R.id.gmq_tip_dialog_cancel_btn);
        // When the tip is not cancelable, the button is hidden and gets no listener.
        if (!_cancelable) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // dismiss() does not trigger the cancel listener set in initDialog, so
                    // onCancel is called here explicitly and reaches the callback exactly once.
                    dismiss();
                    _callback.onCancel();
                }
            });
        }
    }
    
    public void show() {
        // The dialog is not shown when its activity is already finishing.
        if( !_activity.isFinishing() ) {
            _dialog.show();
        }
    }
    
    public void dismiss() {
        _dialog.dismiss();
    }
    
}
