/*
 * Builds a bottom-anchored chat action sheet that slides in and offers three actions: clear
 * messages, report the user given by uid, or cancel. Everything is set up in the constructor. A
 * clear tap dismisses the sheet and then calls Callback.onClearMsgClicked. A report tap dismisses
 * it and opens a ReportUserDialog for the same uid.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.report.ReportUserDialog;

public class TalkMoreDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private Callback callback;
    private String uid;

    public TalkMoreDialog(Activity activity, String uid, Callback callback) {
        super(activity, R.style.nobackdialog2);
        this.activity = activity;
        this.uid = uid;
        this.callback = callback;
        init();
    }

    private void init() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogMoveUpAnimation);
        // Gravity is changed on the window's attribute object and then applied, which pins the
        // sheet to the bottom edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp); // 设置了属性对象

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_talk_more, null);
        ((Button) dialogView.findViewById(R.id.talk_more_btn_1)).setOnClickListener(this);
        ((Button) dialogView.findViewById(R.id.talk_more_btn_2)).setOnClickListener(this);
        ((Button) dialogView.findViewById(R.id.talk_more_btn_3)).setVisibility(View.GONE);
        ((Button) dialogView.findViewById(R.id.talk_more_btn_4)).setVisibility(View.GONE);
        ((Button) dialogView.findViewById(R.id.talk_more_btn_cancel)).setOnClickListener(this);
        // The oversized minimum width makes the content take as much width as the window allows,
        // so the sheet spans the screen.
        dialogView.setMinimumWidth(10000);
        setContentView(dialogView);
        // Touching outside the sheet or pressing back both close it without any callback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.talk_more_btn_1:
            // The sheet is dismissed before the owner is told, so the callback runs while the
            // sheet is already closing.
            dismiss();
            callback.onClearMsgClicked();
            break;

        case R.id.talk_more_btn_2:
            dismiss();
            ReportUserDialog reportUserDialog = new ReportUserDialog(activity, uid);
            reportUserDialog.show();
            break;

        case R.id.talk_more_btn_cancel:
            dismiss();
            break;
        }
    }

    /**
     * The menu key closes the sheet and returns false, reporting the key as not handled. All other
     * keys get the default dialog handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface Callback {
        public void onClearMsgClicked();
    }
}
