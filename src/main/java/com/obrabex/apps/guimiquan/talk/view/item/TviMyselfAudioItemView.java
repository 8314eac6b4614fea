/*
 * Holds the widgets of an audio chat row inflated from item_talk_myself_audio as public fields for
 * the caller to fill, and sets them to defaults on creation.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviMyselfAudioItemView {

    public View view;
    public ImageView iconImg;
    public ImageView resendImg;
    public ProgressBar sendingBar;
    public View talkView;
    public ImageView soundImg;
    public TextView timeTxt;
    public SmileTextView nameTxt;

    public TviMyselfAudioItemView(Context context, ViewGroup parent) {
        init(context, parent);
    }

    private void init(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.item_talk_myself_audio, parent, false);

        timeTxt = (TextView) view.findViewById(R.id.talk_myself_audio_time_txt);
        sendingBar = (ProgressBar) view.findViewById(R.id.talk_myself_audio_sending_pgb);
        iconImg = (ImageView) view.findViewById(R.id.talk_myself_audio_icon_img);
        resendImg = (ImageView) view.findViewById(R.id.talk_myself_audio_resend_img);
        talkView = view.findViewById(R.id.item_talk_talk_view);
        soundImg = (ImageView) view.findViewById(R.id.sound_img);
        nameTxt = (SmileTextView) view.findViewById(R.id.talk_myself_audio_name_text);

        // Running reset at construction gives a fresh row the default head, hidden resend and
        // sending indicators, and an empty hidden name.
        reset();
    }

    /**
     * Only the icon, resend, sending and name widgets are restored. timeTxt, soundImg and talkView
     * keep whatever a previous bind set and are left for the caller.
     */
    public void reset() {
        iconImg.setImageResource(R.drawable.ic_default_head_min);
        resendImg.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
    }
}
