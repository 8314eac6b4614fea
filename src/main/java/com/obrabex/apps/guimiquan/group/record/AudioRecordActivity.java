/*
 * A press-and-hold screen for recording a voice clip, playing it back and handing it on. Its
 * settings come from a Serializable IAudioRecordStrategy in the intent extra
 * "audio_record_strategy": the title, the tips, the output path, an optional default clip with its
 * duration, and the result handler. MediaRecorderHelper writes to the strategy's path.
 * MediaPlayerHelper plays that file, or the default clip when no recording exists. _recordDuration
 * is the shared state. It is seeded from the default duration, zeroed when a recording starts or
 * its file is deleted, and set when a recording succeeds. commit needs it to be positive and the
 * file to exist. Recording is ended and playback cancelled on pause. The recorded file is deleted
 * on destroy and when the user presses back.
 */
package com.obrabex.apps.guimiquan.group.record;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.MediaRecorderHelper;
import com.obrabex.apps.guimiquan.common.PermissionMgr;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.Serializable;

public class AudioRecordActivity extends BaseActivity{
    private final static String LOG_TAG = "AudioRecordActivity";
    private final static Boolean DEBUG = false;
    /**
     * Stays null only when the intent extra is missing or of the wrong type; onCreate then stops
     * before any view or media helper is built.
     */
    private IAudioRecordStrategy _audioRecordStrategy;
     
    private ImageView _animImg;

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL. It makes a repeated DOWN or a stray UP do
     * nothing, so recording is never started twice or ended without having started.
     */
    private boolean _isDownToRecord = false;
    /**
     * Tracks whether the next click on the play box should start playback or cancel it. Both
     * player callbacks, onComplete and onCancel, reset it to false.
     */
    private boolean _isCheckToPlay = false;

    private CheckBox _recordChb;
    private CheckBox _playChb;
    private ProgressBar _recordPbg;

    private MediaRecorderHelper _mediaRecorderHelper;
    private MediaPlayerHelper _mediaPlayerHelper;

    /**
     * Set to true by every startRecord and cleared after a commit, so committing the same file a
     * second time reports it as not new.
     */
    private boolean _isNewRecord = true;

    /**
     * Length in milliseconds; 0 means there is nothing to play or commit.
     */
    private long _recordDuration = 0;
    /**
     * 默认语音文件本地路径
     */
    private String _defaultAudioPath = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record_layout);

        initData();
        if(_audioRecordStrategy == null){
            return;
        }
        initView();
         initMedia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops an ongoing recording and playback when the screen leaves the foreground, so
        // neither helper keeps running in the background.
        endRecord();
        cancelPlay();
    }


    @Override
    protected void onDestroy() {
        // Guarded because delectAudioFile reads the path from the strategy.
        if(_audioRecordStrategy != null){
            delectAudioFile();
        }

        super.onDestroy();
    }

    private void initData(){
        Serializable serializable = getIntent().getSerializableExtra("audio_record_strategy");
        // Without a valid strategy, every later step would dereference null. The method returns
        // right after finish(), and onCreate then stops before initView.
        if(serializable == null || !(serializable instanceof IAudioRecordStrategy)){
            if(DEBUG){
                throw new RuntimeException("AudioRecordActivity intent without AudioRecordStragety");
            }else{
                finish();
            }
            return;
        }
        
        _audioRecordStrategy = (IAudioRecordStrategy)serializable;

        String defaultPath = _audioRecordStrategy.getDefaultAudioAbsFilePath();
        long defaultDuration = _audioRecordStrategy.getDefaultAudioDuration();

        // Edit mode needs a non-empty path, a positive duration and a file that exists. Otherwise
        // _recordDuration stays 0 and _defaultAudioPath stays null.
        if(defaultPath != null && defaultPath.length() > 0 && defaultDuration > 0){
            File defatulFile = new File(defaultPath);
            if(!defatulFile.exists()){
                //若默认语音路径不存在，则不开启编辑模式
                return;
            }
            _recordDuration =defaultDuration;
            _defaultAudioPath = defaultPath;
        }
    }

    private void initView(){
        initHeadView();
        initRecordView();
    }

    private void initHeadView(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Going back discards the recorded file before the activity closes.
                delectAudioFile();
                finish();
            }
        });

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        
        ((TextView)findViewById(R.id.headTittle)).setText(_audioRecordStrategy.getTitle());
    }

    private void commit(){
        File file = new File(getFilePath());
        // Only a freshly recorded file counts. In edit mode with a default clip of 8000 ms but no
        // new recording, the file at getFilePath is missing, so the "not recorded yet" tip is
        // shown even though the duration is positive.
        if(file.exists() && _recordDuration > 0){
            SwitchLogger.d(LOG_TAG, "commit with isNewRecord = " + _isNewRecord);
            _audioRecordStrategy.result(AudioRecordActivity.this, file.getAbsolutePath(), _recordDuration, _isNewRecord);
            _isNewRecord = false;
        }else{
            Tip.show(this, "你还没有录音哦");
        }
    }

    private void initMedia(){
        _mediaRecorderHelper = new MediaRecorderHelper(this, 30 * 1000, 2 * 1000);
        _mediaPlayerHelper = new MediaPlayerHelper(this);
    }

    private void initRecordView(){
        ((TextView)findViewById(R.id.desc)).setText(_audioRecordStrategy.getRecordTips());
        _animImg = (ImageView)findViewById(R.id.animation);
        _recordChb = (CheckBox)findViewById(R.id.record);
        _playChb = (CheckBox)findViewById(R.id.playback);
        _recordPbg = (ProgressBar)findViewById(R.id.recordLoad);
        _recordPbg.setVisibility(View.GONE);
        /**
         * 有无录音数据（进入编辑状态）
         */
        int timerSecond = getSecondFromMills(_recordDuration);
        _playChb.setText(timerSecond+"\"");
        if(_defaultAudioPath != null && _defaultAudioPath.length() > 0){
            _recordChb.setText("按住重新录音");
        }

        _playChb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Blocks playback until a duration exists and unchecks the box, which the click
                // would otherwise have toggled.
                if(_recordDuration <= 0){
                    SwitchLogger.d(LOG_TAG, "play click before record succ");
                    Tip.show(AudioRecordActivity.this, "你还没有录音哦");
                    _playChb.setChecked(false);
                    return;
                }
                if(_isCheckToPlay){
                    _isCheckToPlay = false;
                    cancelPlay();
                }else{
                    startPlay();
                    _isCheckToPlay = true;
                }
            }
        });


        _recordChb.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer-index bits, so the action can be compared with the
                // plain constants.
                switch(event.getAction() & MotionEvent.ACTION_MASK){

                case MotionEvent.ACTION_DOWN:

                    if(_isDownToRecord){
                        SwitchLogger.d(LOG_TAG, "record action down when isDownToRecord true");
                        break;
                    }
                    // Playback is disabled for as long as the button is held, so the player cannot
                    // open the file while it is being written.
                    _playChb.setEnabled(false);
                    _recordChb.setChecked(true);
                    startRecord();
                    _isDownToRecord = true;

                    break;

                case MotionEvent.ACTION_UP:
                // CANCEL is treated like UP, so recording still stops when a parent view takes
                // over the gesture.
                case MotionEvent.ACTION_CANCEL:

                    if(!_isDownToRecord){
                        SwitchLogger.d(LOG_TAG, "record action down when isDownToRecord false");
                        break;
                    }
                    endRecord();
                    _playChb.setEnabled(true);
                    _recordPbg.setVisibility(View.GONE);
                    _recordChb.setChecked(false);
                    _isDownToRecord = false;
                    break;

                default:
                    break;
                }
                // Returning true consumes every event. The checkbox's own click toggling is
                // bypassed, and the checked state is set only by this code.
                return true;
            }

        });
    }

    /**
     * Returns true only when it made the animation visible. This lets onRecorde hide the progress
     * bar once, on the first callback that carries sound.
     */
    private boolean showAnimationIfNoShow(){
        if(_animImg.getVisibility() == View.VISIBLE){
            return false;
        }

        _animImg.setVisibility(View.VISIBLE);
        // The view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) _animImg.getBackground();
        anim.start();
        
        return true;

    }

    private void hideAnimation(){
        AnimationDrawable anim = (AnimationDrawable)_animImg.getBackground();
        if(anim.isRunning()){
            anim.stop();
        }
        _animImg.setVisibility(View.GONE);
    }

    private int getSecondFromMills(long mills){
        // Truncates; for example, 2999 ms becomes 2.
        return (int)(mills / 1000);
    }

    private void startRecord(){
        cancelPlay();

        if(!FileUtil.isSDCardReady()){
            Tip.show(this, "请插入SD卡");
            return;
        }

        long availdableSize = DeviceInfo.getExternalAvailableSize();

        SwitchLogger.d(LOG_TAG, "startRecord with sdcard availdableSize：" + availdableSize);
        // Recording is refused when the reported free space is below 1024 * 150 = 153600.
        if(availdableSize < 1024 * 150){
            Tip.show(this, "SD卡存储空间不够，请清理");
            return;
        }
        // These steps run before the recorder starts. The previous file at the same path is
        // deleted, and delectAudioFile also zeroes _recordDuration again. As a result, a failed
        // recording leaves nothing to play or commit.
        _isNewRecord = true;
        showTime(0);
        _recordDuration =0;
        delectAudioFile();
        _recordPbg.setVisibility(View.VISIBLE);
        _mediaRecorderHelper.startRecord(getFilePath(), new MediaRecorderHelper.CallBack() {
            
            @Override
            public void onSucc(String filePath, long duration) {
                _recordPbg.setVisibility(View.GONE);
                hideAnimation();
                SwitchLogger.d(LOG_TAG, "record succ with duration time : " + duration);
                // The helper's reported duration becomes the value that commit passes on.
                _recordDuration = duration;
                _playChb.setEnabled(true);
                int tiemSecond = getSecondFromMills(duration);
                showTime(tiemSecond);
                _recordChb.setChecked(false);
                _recordChb.setText("按住重新录音");
                Tip.show(AudioRecordActivity.this, "录音成功");
            }
            
            @Override
            public void onRecorde(long startTime, long maxTime, float ratio) {
               // Callbacks with no volume or no start time are ignored, so the animation and the
               // timer begin only once sound is being captured.
               if(ratio <= 0){
                    SwitchLogger.d(LOG_TAG,"onRecord with volume :" + ratio + ",do not record");
                    return;
               }
               if(startTime <= 0){
                    SwitchLogger.d(LOG_TAG,"onRecord with startTime = " + startTime);
                    return;
               }
               if(showAnimationIfNoShow()){
                   _recordPbg.setVisibility(View.GONE);
               }
               // maxTime is shown as whole seconds and drives the countdown. For example, 26400 ms
               // shows 26" and leaves 4, which triggers the "seconds left" tip. At 30000 ms, 30 -
               // 30 = 0, so the recording is ended.
               int timerSecond = getSecondFromMills(maxTime);
               showTime(timerSecond);

               int lastTime = 30 - timerSecond;
               if(lastTime <= 5 && lastTime > 0){
                   Tip.showAndCoverIfNeed(AudioRecordActivity.this, "还剩" + lastTime + "秒");
               }
               
               if(lastTime <= 0){
                    SwitchLogger.d(LOG_TAG, "onRecord with last :" + lastTime + ",end the record");
                   endRecord();
                   
               }
               
            }

            @Override
            public void onFail(int errType) {
                SwitchLogger.d(LOG_TAG, "record fail with ret : " + errType);
                hideAnimation();
                _recordPbg.setVisibility(View.GONE);
                // 3: recording too short; 5: no audio permission
                if(errType == 3){
                    Tip.show(AudioRecordActivity.this, "录音时间不可少于2秒哦");
                }else if(errType == 5){
                    String msg = getString(R.string.external_storage_unavailable_no_record);
                    PermissionMgr.showAlertDialog(AudioRecordActivity.this, msg);
                }
                // Other error types only reset the UI. The duration was already zeroed in
                // startRecord, so playback stays blocked.
                showTime(0);
                _recordChb.setChecked(false);
                _recordChb.setText("按住录音");
            }
        });
    }

    private void showTime(int second){
        _playChb.setText(second+"\"");
    }
    
    private void endRecord(){
        _mediaRecorderHelper.endRecord();
    }

    private String getFilePath(){
        return _audioRecordStrategy.getAbsAudioFilePath();
    }

    /**
     * Zeroes the duration even when no file exists, so both play and commit are refused
     * afterwards.
     */
    private void delectAudioFile(){
        _recordDuration = 0;
        File file = new File(getFilePath());
        if(file.exists()){
            file.delete();
        }
    }

    private void startPlay(){
        _recordPbg.setVisibility(View.VISIBLE);
        _playChb.setChecked(true);
        String playPath = getFilePath();
        // Playback falls back to the default clip only when no recorded file exists. If there is
        // no default clip either, it returns without starting the player.
        File recordFile = new File(getFilePath());
        if(!recordFile.exists()){
            if(_defaultAudioPath == null){
                SwitchLogger.e(LOG_TAG, "startPlay with record file not exist and defaultFile null");
                return;
            }
            playPath = _defaultAudioPath;
        }
        _mediaPlayerHelper.startPlaying(playPath, new MediaPlayerHelper.CallBack() {

            @Override
            public void onPrepared() {
                _recordPbg.setVisibility(View.GONE);
                showAnimationIfNoShow();
            }

            @Override
            public void onPlaying(long nowMills, long duration) {
                int second = getSecondFromMills(nowMills);
                showTime(second);
            }

            // When playback ends, the timer shows the total length again instead of the last
            // playing position.
            @Override
            public void onComplete() {
                hideAnimation();
                _playChb.setChecked(false);
                _isCheckToPlay = false;
                int nowSecond = getSecondFromMills(_recordDuration);
                showTime(nowSecond);
            }

            @Override
            public void onCancel() {
                hideAnimation();
                _playChb.setChecked(false);
                _isCheckToPlay = false;
                int nowSecond = getSecondFromMills(_recordDuration);
                showTime(nowSecond);
            }
            
        });
    }

    private void cancelPlay(){
        _mediaPlayerHelper.cancelPlaying();
    }

}
