/*
 * Centered message dialog with an ok button and an optional cancel button, built once in the
 * constructor from the guai_dialog layout through DialogFactory. Each button first notifies
 * Callback, when one was given, and then closes the dialog. show, setCancelble and isShowing act
 * directly on that built Dialog.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqAlertDialog {

    private Context _context = null;
    private String _msg = null;
    private String _okText = null;
    private String _cancelText = null;
    private Callback _callback = null;
    private Dialog _dialog = null;
    
    private View _view = null;
    
    /**
     * 构造对话框
     * @param context 上下文
     * @param msg 对话框提示信息
     * @param okText 确定按钮的文字
     * @param cancelText 取消按钮的文字，如果为null，则取消按钮不显示
     * @param callback 对话框的回调接口，含确定与取消的处理
     */
    public GmqAlertDialog(Context context, String msg, String okText, String cancelText, Callback callback) {
        
        _context = context;
        _msg = msg;
        _okText = okText;
        _cancelText = cancelText;
        _callback = callback;
        
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.guai_dialog, null);
        
        TextView msgTV = (TextView)_view.findViewById(R.id.b_dialog_msg);
        Button cancelBtn = (Button)_view.findViewById(R.id.b_dialog_cancel);
        Button okBtn = (Button)_view.findViewById(R.id.b_dialog_ok);
        
        msgTV.setText(_msg);
        
        okBtn.setText(_okText);
        
        // A null cancel text hides the cancel button, which gives a one-button dialog. An empty
        // string still shows the button, with no label.
        if (_cancelText == null) {
            SwitchLogger.d("tag", "cancel button set gone");
            cancelBtn.setVisibility(View.GONE);
        } else {
            SwitchLogger.d("tag", "cancel button set visible");
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(_cancelText);
        }
        
        // These listeners refer to _dialog, which is assigned only at the end of init. No click
        // can arrive before the dialog exists.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (_callback != null) {
                    _callback.onCancel();
                }
                // cancel() is used rather than dismiss(), so any cancel listener on the Dialog
                // runs, the same as with the back key.
                _dialog.cancel();
            }
        });
        
        okBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (_callback != null) {
                    // The boolean returned by onOk is ignored, and the dialog closes after it in
                    // every case.
                    _callback.onOk();
                }
                _dialog.dismiss();
            }
        });
        
        _dialog = DialogFactory.createCenterDialog(_context, _view, R.style.dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
    }
    
    public void show() {
        _dialog.show();
    }
    
    public void setCancelble(boolean cancelable) {
        // Controls whether the back key can close the dialog. The buttons close it either way.
        _dialog.setCancelable(cancelable);
    }
    
    public boolean isShowing() {
        return _dialog.isShowing();
    }
    
    public interface Callback {
        public void onCancel();
        public boolean onOk();
    }
}
