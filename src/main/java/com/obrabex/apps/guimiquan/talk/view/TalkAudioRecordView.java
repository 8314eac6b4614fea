/*
 * Drives a recording popup already present in the activity's layout, switching it between a
 * preparing spinner, a microphone with a volume level and a release-to-cancel hint. The expected
 * order is showPreparing, then showSlideToCancel and repeated showRecording calls, then
 * showUpToCancle if the finger moves away, and finally cancel. _isShowUpToCancel blocks volume
 * updates while the cancel hint is shown, until showSlideToCancel clears it. Each show method
 * makes the popup visible and swallows its touches.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.SwitchLogger;

public class TalkAudioRecordView {
    
    private boolean _isShowUpToCancel = false;
    private Activity _activity = null;
    private View _contentView = null;
    private ProgressBar _preparePgb = null;
    private TextView _textView = null;
    private View _micView = null;
    private View _cancelView = null;
    private ImageView _volumeImg = null;
    
    /**
     * The activity's content must already include talk_audio_record_popup_layout, because initView
     * looks the views up immediately.
     */
    public TalkAudioRecordView(Activity activity) {
        _activity = activity;
        initView();
    }
    
    private void initView() {
        _contentView = _activity.findViewById(R.id.talk_audio_record_popup_layout);
        _preparePgb = (ProgressBar)_contentView.findViewById(R.id.talk_audio_record_popup_prepare_pgb);
        _textView = (TextView)_contentView.findViewById(R.id.talk_audio_record_popup_text);
        _micView = _contentView.findViewById(R.id.talk_audio_record_popup_mic_layout);
        _cancelView = _contentView.findViewById(R.id.talk_audio_record_popup_cancel_layout);
        
        _volumeImg = (ImageView)_contentView.findViewById(R.id.talk_audio_record_popup_volume_img);
        // Starts at the lowest volume image.
        _volumeImg.setImageResource(R.drawable.code_voice_icon_mic01);
    }
    
    public void showPreparing() {
        _preparePgb.setVisibility(View.VISIBLE);
        _micView.setVisibility(View.GONE);
        _cancelView.setVisibility(View.GONE);
        _textView.setText(R.string.talk_audio_show_prepare_text);
        
        showView();
    }
    
    public void showSlideToCancel() {
        _isShowUpToCancel = false;
        logMsg("show record icon slide to cancel");
        _micView.setVisibility(View.VISIBLE);
        _preparePgb.setVisibility(View.GONE);
        _cancelView.setVisibility(View.GONE);
        _textView.setText(_activity.getString(R.string.talk_audio_slide_to_cancel_text));
        
        showView();
    }
    
    public void showRecording(float db) {
        // While the cancel hint is up, volume updates must not bring the mic back.
        if (_isShowUpToCancel) {
            return;
        }
        _micView.setVisibility(View.VISIBLE);
        _preparePgb.setVisibility(View.GONE);
        _textView.setText(_activity.getString(R.string.talk_audio_slide_to_cancel_text));
        
        // db is treated as a 0..1 level in five bands of 0.2. For example, 0.45 selects mic03;
        // anything at or above 0.8 selects mic05, and any negative value selects mic01.
        if (db < 0.2) {
            _volumeImg.setImageResource(R.drawable.code_voice_icon_mic01);
        } else if(db < 0.4) {
            _volumeImg.setImageResource(R.drawable.code_voice_icon_mic02);
        } else if (db < 0.6) {
            _volumeImg.setImageResource(R.drawable.code_voice_icon_mic03);
        } else if (db < 0.8){
            _volumeImg.setImageResource(R.drawable.code_voice_icon_mic04);
        } else {
            _volumeImg.setImageResource(R.drawable.code_voice_icon_mic05);
        }
        
        showView();
    }
    
    public void showUpToCancle() {
        _isShowUpToCancel = true;
        logMsg("show record icon up to cancel");
        _cancelView.setVisibility(View.VISIBLE);
        // The text view is made visible here and is not hidden by any method below.
        _textView.setVisibility(View.VISIBLE);
        _preparePgb.setVisibility(View.GONE);
        _micView.setVisibility(View.GONE);
        _textView.setText(_activity.getString(R.string.talk_audio_up_to_cancel_text));
        
        showView();
    }
    
    public void cancel() {
        logMsg("show record icon cancel");
        // Hides only the popup. The cancel flag stays set until showSlideToCancel resets it.
        _contentView.setVisibility(View.GONE);
    }
    
    private void showView() {
        _contentView.setVisibility(View.VISIBLE);
        
        //prevent the touch event handler through the popup
        _contentView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
    
    private void logMsg(String msg) {
        SwitchLogger.d("TalkAudioRecordView", msg);
    }
}
