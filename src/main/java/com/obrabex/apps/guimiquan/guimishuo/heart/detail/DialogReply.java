/*
 * Bottom-anchored dialog that hosts a ReplyMsgView and ties the dialog's lifecycle to that view's
 * input and emoji panels. Showing the dialog opens the input area, and dismissing it hides the
 * input area. The back key first collapses any open panel before it is allowed to close the
 * dialog. The activity that owns the dialog calls resetDialog after a send or cancel.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrabex.apps.guimiquan.R;

public class DialogReply extends Dialog {
    private ReplyMsgView replyMsgView;
    private Activity activity;
    public DialogReply(Activity activity, ReplyMsgView.ReplyViewCallback callback) {
        super(activity, R.style.public_dialog);
        this.activity = activity;
        replyMsgView = new ReplyMsgView(activity, callback);
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = replyMsgView.getView();
        // A minimum width far larger than any screen makes the content stretch across the whole
        // window instead of wrapping to its own size.
        view.setMinimumWidth(10000);
        
        Window mWindow = this.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(lp);
        onWindowAttributesChanged(lp);
        
        this.setContentView(view);
    }
    
    @Override
    public void show() {
        // Showing a dialog on an activity that is finishing is well known to throw a bad-token
        // error, so the show is skipped in that case.
        if (!activity.isFinishing()) {
            super.show();
            replyMsgView.showInputView(false);
        }
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        replyMsgView.hideInputView(true);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // The first back press is consumed only while the emoji panel is visible or the input
            // toggle is checked: it collapses both. A later press falls through to the default
            // handling, which closes the dialog.
            if ( (replyMsgView.getReplyFaceLayout().getVisibility() == View.VISIBLE ) || replyMsgView.getReplyInputBtn().isChecked()) {
                replyMsgView.hideFaceLayout();
                replyMsgView.hideInputView(false);
                isHandle = true;
            }
        }
        
        if (!isHandle) {
            isHandle = super.onKeyUp(keyCode, event);
        }
        
        return isHandle;
    }
    
    public void hideInputSoft() {
        if (null != replyMsgView) {
            replyMsgView.hideInputView(true);
        }
    }
    
    /**
     * Clears only the anonymous checkbox and the typed text; the activity keeps its own anonymous
     * flag and resets it separately.
     */
    public void resetDialog() {
        replyMsgView.getReplyAnonymCheck().setChecked(false);
        replyMsgView.getSmileEditText().setText("");
    }
}
