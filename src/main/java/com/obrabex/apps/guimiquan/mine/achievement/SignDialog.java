/*
 * Builds a centered dialog that shows a picture, two lines of text and an action button, and
 * reports how it was closed through a Callback. The constructor stores its arguments and calls
 * init, which inflates the layout, fills the text views, wires both buttons, starts the image load
 * and creates the dialog. show then only displays what init built. The action button, the close
 * button and a cancel of the dialog itself each call at most one Callback method, and only when a
 * callback was given, before the dialog goes away.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.libs.common.ui.DialogFactory;

public class SignDialog {

    /**
     * Receives the outcome of the dialog; passing a null callback to the constructor makes every
     * close silent.
     */
    public interface Callback {
        public boolean onOk();

        public void onCancel();
    }

    private Activity activity;
    private Dialog dialog;
    private View view;

    private String picUrl;
    private String firstStr;
    private String secondStr;
    private String btnStr;
    private Callback callBack;

    private int defaultImgId;

    /**
     * Text and the image URL are read once by init and there are no setters, so what the dialog
     * shows is fixed at construction.
     */
    public SignDialog(Activity activity, int defaultImgId, String picUrl,
            String first, String second, String btnText, Callback callback) {
        this.activity = activity;
        this.defaultImgId = defaultImgId;
        this.picUrl = picUrl;
        this.firstStr = first;
        this.secondStr = second;
        this.btnStr = btnText;
        this.callBack = callback;
        init();

    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sign_layout, null);

        ImageView image = (ImageView) view.findViewById(R.id.sign_iv_bg);
        TextView first = (TextView) view.findViewById(R.id.sign_tv_first);
        TextView second = (TextView) view.findViewById(R.id.sign_tv_second);
        ImageButton btnClose = (ImageButton) view.findViewById(R.id.sign_ib_delete);
        Button btnOk = (Button) view.findViewById(R.id.sign_btn_ok);

        first.setText(firstStr);
        second.setText(secondStr);
        btnOk.setText(btnStr);

        // The listener reads the dialog field only when clicked, and the dialog is created further
        // down before show can make the button reachable.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != callBack) {
                    callBack.onOk();
                }
                dialog.dismiss();
            }
        });

        // The close button reports onCancel itself, because dismiss does not fire the cancel
        // listener below, so the callback runs once per close.
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != callBack) {
                    callBack.onCancel();
                }
                dialog.dismiss();
            }
        });

        // The view is already inflated here, so the target ImageView exists before the dialog is
        // created.
        BitmapLoader.executeWithDefaultImgRes(picUrl, image, defaultImgId);
        dialog = DialogFactory.createCenterDialog(activity, view, R.style.Dialog_low_memory,
        LayoutParams.WRAP_CONTENT, 0.5F, true);
        // Covers cancels that bypass both buttons, such as the back key, so the callback still
        // hears about them.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (null != callBack) {
                    callBack.onCancel();
                }
                dialogInterface.dismiss();

            }
        });
    }

    /**
     * Only displays the dialog prebuilt by the constructor; nothing is rebuilt on each call.
     */
    public void show() {
        dialog.show();
    }
}
