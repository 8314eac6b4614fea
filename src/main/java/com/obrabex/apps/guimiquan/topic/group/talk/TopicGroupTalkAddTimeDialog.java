/*
 * Builds a centered confirm dialog with an HTML title and body, a circular icon, an OK button and
 * an optional cancel button. The constructor wires both buttons before creating the dialog, and
 * show opens it. Each button click runs the caller's callback first and then closes the dialog.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.libs.common.ui.DialogFactory;

public class TopicGroupTalkAddTimeDialog {
    public interface Callback {
        public void onCancel();
        public void onOk();
    }

    private Dialog dialog;
    private View view;

    public TopicGroupTalkAddTimeDialog(
            Activity activity,
            String titleStr,
            String contentStr,
            String icon,
            String okStr,
            String cancelStr,
            final Callback callback) {
        this.view = LayoutInflater.from(activity).inflate(
                R.layout.topic_group_talk_add_time_dialog, null);
        TextView titleTxt = (TextView) this.view.findViewById(R.id.talkAddTimeDialog_title_txt);
        TextView contentTxt = (TextView) this.view.findViewById(R.id.talkAddTimeDialog_content_txt);
        TextView cancelTxt = (TextView) this.view.findViewById(R.id.talkAddTimeDialog_cancel_txt);
        TextView okTxt = (TextView) this.view.findViewById(R.id.talkAddTimeDialog_ok_txt);
        ImageView iconImg = (ImageView) this.view.findViewById(R.id.talkAddTimeDialog_icon_img);
        // Html.fromHtml lets callers pass markup, such as the <br> and font color used in the
        // add-time result text.
        titleTxt.setText(Html.fromHtml(titleStr));
        contentTxt.setText(Html.fromHtml(contentStr));
        okTxt.setText(okStr);
        BitmapLoader.execute(icon, iconImg, "type_circle_head");
        // Passing null for cancelStr gives a single-button dialog. The add-time result dialog uses
        // this.
        if (cancelStr == null) {
            cancelTxt.setVisibility(View.GONE);
        } else {
            cancelTxt.setVisibility(View.VISIBLE);
            cancelTxt.setText(cancelStr);
        }
        // The listener reads the dialog field when clicked, not when created. This works because
        // the field is assigned further down, before show can be called.
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                // cancel() closes the dialog through the cancel path, while the OK button uses
                // dismiss().
                dialog.cancel();
            }
        });
        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOk();
                }
                dialog.dismiss();
            }
        });

        // The arguments 0.5f and true are passed through to DialogFactory as given.
        this.dialog = DialogFactory.createCenterDialog(activity, this.view,
                R.style.GmqCustomDialogTheme, 
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f, true);
    }

    public void show() {
        this.dialog.show();
    }
}
