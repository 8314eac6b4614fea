/*
 * Shows a centered dialog with a message, one text field and OK/cancel buttons, and reports the
 * outcome through a Callback. The constructor stores its arguments and calls init(), which
 * inflates the layout, wires the buttons and a length watcher on the field, and creates the dialog
 * last. setHint and setText work any time after construction because the field is already bound.
 * The callback is invoked without null checks, so it must be non-null.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;

public class GmqInputAlertDialog {

    private Context _context = null;
    private Dialog _dialog = null;
    private View _view = null;
    private String _msg = null;
    private String _okText = null;
    private String _cancelText = null;
    private int _maxLength = 0;
    private Callback _callback = null;
    private EditText _editText = null;
    
    /**
     * onOk receives the field's current text and returns whether the dialog should close.
     * Returning false keeps the dialog open with the input still in place.
     */
    public interface Callback {
        public void onCancel();
        public boolean onOk(String inputStr);
    }
    
    public GmqInputAlertDialog(Context context, String msg, String okText, String cancelText, int maxLength, Callback callback) {
        _context = context;
        _msg = msg;
        _okText = okText;
        _cancelText = cancelText;
        _callback = callback;
        _maxLength = maxLength;
        init();
    }
    
    private void init() {
        Context context = _context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.gmq_alert_dialog_v1, null);
        
        TextView msgTxt = (TextView)_view.findViewById(R.id.alert_dialog_msg_txt);
        Button cancelBtn = (Button)_view.findViewById(R.id.alert_dialog_cancel_btn);
        Button okBtn = (Button)_view.findViewById(R.id.alert_dialog_ok_btn);
        _editText = (EditText)_view.findViewById(R.id.alert_dialog_edit_view);
        
        msgTxt.setText(_msg);
        okBtn.setText(_okText);
        // A null cancelText hides the cancel button entirely rather than leaving it blank.
        if (_cancelText == null) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setText(_cancelText);
        }
        cancelBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it is notified while the dialog is still on
                // screen.
                _callback.onCancel();
                _dialog.dismiss();
            }
            
        });

        okBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // The dialog closes only when onOk returns true; otherwise it stays open.
                if (_callback.onOk(_editText.getText().toString())) {
                    _dialog.dismiss();
                }
            }
            
        });
        
        // EditTextWatcher is given _maxLength. When it reports the limit, the field is reset to
        // the string the watcher supplies and a max-length tip is shown. onInput is left empty, so
        // nothing else reacts to typing.
        _editText.addTextChangedListener(new EditTextWatcher(_maxLength, new EditTextWatcher.Callback() {
            
            @Override
            public void onMaxLength(String currentStr, int maxLength) {
                _editText.setText(currentStr);
                Tip.show(_context, _context.getString(R.string.gmq_message_max_length_alert));
            }
            
            @Override
            public void onInput(String currentStr, int advanceLength) {
                
            }
        }));
        
        // Created after the listeners are attached; they read _dialog only when clicked, by which
        // point it is set.
        _dialog = DialogFactory.createCenterDialog(_context, _view, R.style.dialogNoTitle, LayoutParams.WRAP_CONTENT, 0.50F, true);
    }
    
    public void show() {
        _dialog.show();
    }
    
    public void setHint(String hint) {
        _editText.setHint(hint);
    }
    
    public void setText(String text) {
        _editText.setText(text);
    }
}
