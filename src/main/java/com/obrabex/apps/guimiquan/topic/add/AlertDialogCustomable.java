/*
 * Builds a centred dialog from view_custom_alertdialog with a title, a message, a left button and
 * an optional right button. All view lookup and dialog creation happen in the constructor, so show
 * and setCancelble can be called right after construction. Each button click tells the callback
 * first and then closes the dialog. The right button uses cancel, which also fires any cancel
 * listener, while the left button uses dismiss.
 */
package com.obrabex.apps.guimiquan.topic.add;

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

public class AlertDialogCustomable {

    /**
     * Context used to get the inflater and to build the dialog; it is held for the life of this
     * object.
     */
    private Context _context = null;

    /**
     * Assigned at the end of init; the click handlers read it at click time, when it is already
     * set.
     */
    private Dialog _dialog = null;

    private View _view = null;

    private TextView _titleTxt;

    private TextView _msgTxt;

    private Button _rightBtn;
    
    private Button _leftBtn;
    
    public AlertDialogCustomable(Context activity, String title, String msg, String leftTxt,
            String rightText, Callback callback) {
        _context = activity;
        // Every argument except callback goes straight to a view; a null title, message or left
        // text just shows empty text.
        init(title, msg, leftTxt, rightText, callback);
    }

    private void init(String title, String msg, String leftTxt, String rightText,
            final Callback callback) {
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.view_custom_alertdialog, null);

        _titleTxt = (TextView) _view.findViewById(R.id.alertdialog_title_txt);
        _msgTxt = (TextView) _view.findViewById(R.id.alertdialog_msg_txt);
        _rightBtn = (Button) _view.findViewById(R.id.alertdialog_btn);
        _leftBtn = (Button) _view.findViewById(R.id.custom_alertdialog_leftbtn);
        
        _titleTxt.setText(title);
        _msgTxt.setText(msg);
        _leftBtn.setText(leftTxt);
        
        // A null rightText hides the right button, but its click listener below is still attached.
        if (rightText == null) {
            SwitchLogger.d("tag", "cancel button set gone");
            _rightBtn.setVisibility(View.GONE);
        } else {
            SwitchLogger.d("tag", "cancel button set visible");
            _rightBtn.setVisibility(View.VISIBLE);
            _rightBtn.setText(rightText);
        }
        
        _rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The callback runs before the dialog closes, so it can start another screen
                    // while the dialog is still showing.
                    callback.onRightBtnClick();
                }
                _dialog.cancel();
            }
        });

        _leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The boolean this returns is ignored; the dialog closes either way.
                if (callback != null) {
                    callback.onLeftBtnClick();
                }
                _dialog.dismiss();
            }
        });

        // The width is wrap-content, and the 0.5f and true values go to DialogFactory unchanged.
        _dialog = DialogFactory.createCenterDialog(_context, _view, R.style.gmq_dialog_click2dismissable, LayoutParams.WRAP_CONTENT, 0.5f, true);
    }

    public void show() {
        _dialog.show();
    }
    
    /**
     * Takes effect on the back key; the buttons still close the dialog either way.
     */
    public void setCancelble(boolean isCancelble) {
        _dialog.setCancelable(isCancelble);
    }
    
    /**
     * onRightBtnClick runs for the right button and onLeftBtnClick for the left one, before the
     * dialog closes.
     */
    public interface Callback {
        void onRightBtnClick();
        boolean onLeftBtnClick();
    }
}
