/*
 * Holds the widgets of a text chat row inflated from item_talk_myself_text. The message is a
 * SmileTextView, and the header icon, resend image, sending bar and name are public fields the
 * caller fills.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviMyselfTextItemView {

    public View view;
    public SmileTextView msgText;
    public ImageView iconView;
    public ImageView resendView;
    public ProgressBar sendingBar;
    public SmileTextView nameTxt;
    private Context _context;

    public TviMyselfTextItemView(Context context, ViewGroup parent) {
        _context = context;
        // Construction does not call reset, so the row shows its layout defaults until reset runs.
        init(parent);
    }

    private void init(ViewGroup parent) {
        view = LayoutInflater.from(_context).inflate(R.layout.item_talk_myself_text, parent, false);

        msgText = (SmileTextView) view.findViewById(R.id.talk_myself_msg_text);
        iconView = (ImageView) view.findViewById(R.id.talk_myself_text_icon_img);
        resendView = (ImageView) view.findViewById(R.id.talk_myself_text_resend_img);
        sendingBar = (ProgressBar) view.findViewById(R.id.talk_myself_text_sending_pgb);
        nameTxt = (SmileTextView) view.findViewById(R.id.talk_myself_text_name_text);
    }

    /**
     * The message and name are cleared and the resend and sending indicators hidden. iconView
     * keeps its previous image, so the caller sets it on each bind.
     */
    public void reset() {
        msgText.setText("");
        resendView.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
    }
}
