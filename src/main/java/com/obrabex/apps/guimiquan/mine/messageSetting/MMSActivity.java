/*
 * Lets the user switch message sound, vibration and a daily silent window on and off, and pick the
 * window's start and end times. Controls are filled from stored values when the screen opens, and
 * every change goes only into one SettingEditor taken in onCreate. Nothing is stored or sent until
 * onDestroy calls its commit, which uploads any differences and stores them once the server
 * accepts. Each toggle also reports a count event, with one code for on and another for off.
 */
package com.obrabex.apps.guimiquan.mine.messageSetting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;

import java.text.DecimalFormat;

public class MMSActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    
    private ToggleButton            _soundBtn;
    private ToggleButton            _vibrateBtn;
    private ToggleButton            _silenceBtn;
    private RelativeLayout          _startTimeLayout;
    private RelativeLayout          _endTimeLayout;
    private TextView                _startTimeTxt;
    private TextView                _endTimeTxt;
    /**
     * Snapshot editor taken in onCreate; the toggles and time pickers write here, and onDestroy's
     * commit is the only place its contents are passed on.
     */
    private MMSExtentModel.SettingEditor _editor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_mms_layout);
        // The editor must exist before setView, because setView's setChecked calls reach
        // onCheckedChanged, which writes to it.
        _editor = MMSExtentModel.instance(this).getEditor();
        initView();
        setView();
    }
    
    
    @Override
    protected void onDestroy() {
        // Commit compares the editor with storage and uploads only if something differs, so
        // closing the screen without edits sends nothing.
        _editor.commit();
        super.onDestroy();
    }


    private void initView() {
        findViewById(R.id.common_back_btn).setOnClickListener(this);
        _soundBtn       = (ToggleButton)findViewById(R.id.mine_mms_sound);
        _soundBtn.setOnCheckedChangeListener(this);
        _vibrateBtn     = (ToggleButton)findViewById(R.id.mine_mms_vibrate);
        _vibrateBtn.setOnCheckedChangeListener(this);
        _silenceBtn     = (ToggleButton)findViewById(R.id.mine_mms_silence);
        _startTimeLayout    = (RelativeLayout)findViewById(R.id.mine_mms_silence_start_time_layout);
        _endTimeLayout      = (RelativeLayout)findViewById(R.id.mine_mms_silence_end_time_layout);
        _startTimeTxt       = (TextView)findViewById(R.id.mine_mms_silence_start_time);
        _endTimeTxt         = (TextView)findViewById(R.id.mine_mms_silence_end_time);
        _silenceBtn.setOnCheckedChangeListener(this);
        _startTimeLayout.setOnClickListener(this);
        _endTimeLayout.setOnClickListener(this);
    }
    
    /**
     * Because the listeners are already attached, each setChecked that changes a button's state
     * runs onCheckedChanged. That stores the same value in the editor and also sends a count
     * event.
     */
    private void setView(){
        MMSExtentModel model    = MMSExtentModel.instance(this);
        _soundBtn.setChecked(SharedPerferencesUtils.initPerferencesUtils(this).getSoundRemindSetting());
        _vibrateBtn.setChecked(SharedPerferencesUtils.initPerferencesUtils(this).getVibrateRemindSetting());
        String startStr     = formatTime(model.getSilenceStartTimeHour(),model.getSilenceStartTimeMinute());
        String endStr       = formatTime(model.getSilenceEndTimeHour(),model.getSilenceEndTimeMinute());
        _startTimeTxt.setText(startStr);
        _endTimeTxt.setText(endStr);
        
        // The time rows are hidden when silence is off, but their text is set either way so they
        // are ready when the switch is turned on.
        boolean isSilent  = model.isSilence();
        _silenceBtn.setChecked(isSilent);
        
        showOrHideTimeLayout(isSilent);
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {
        int id  = btn.getId();
        switch (id) {
            case R.id.mine_mms_silence:clickNotify(checked);break;
            case R.id.mine_mms_sound:clickSound(checked);break;
            case R.id.mine_mms_vibrate:clickVibrate(checked);break;
        }
    }
    
    /**
     * Only the editor changes; the stored setting stays as it was until commit's upload succeeds.
     */
    private void clickVibrate(boolean isVibrate){
    	_editor.setVibration(isVibrate);
    	if(isVibrate)
    		MtaNewCfg.count(this, "v230_vibration", "1000");
    	else
    		MtaNewCfg.count(this, "v230_vibration", "1001");
    }
    
    private void clickSound(boolean isSound){
    	_editor.setSound(isSound);
    	if(isSound)
    		MtaNewCfg.count(this, "v230_sound", "1000");
    	else
    		MtaNewCfg.count(this, "v230_sound", "1001");
    }
    
    private void clickNotify(boolean isNotify){
    	_editor.setSilentSetting(isNotify);
    	// Turning silence on or off shows or hides the two time rows straight away.
    	showOrHideTimeLayout(isNotify);
    	if(isNotify)
    		MtaNewCfg.count(this, "v230_dfreezone", "1000");
    	else
    		MtaNewCfg.count(this, "v230_dfreezone", "1001");
    }
    
    private void showOrHideTimeLayout(boolean isSilent){
        if(isSilent){
            _startTimeLayout.setVisibility(View.VISIBLE);
            _endTimeLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden rows take no space in the layout.
            _startTimeLayout.setVisibility(View.GONE);
            _endTimeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id  = v.getId();
        switch (id) {
            case R.id.common_back_btn:{
                finish();
                break;
            }
            case R.id.mine_mms_silence_start_time_layout:{
                showStartTimePickerDialog();
                break;
            }
            case R.id.mine_mms_silence_end_time_layout:{
                showEndTimePickerDialog();
                break;
            }
        }
    }
    
    /**
     * The picker starts from the stored start time, not from a time picked earlier on this screen
     * that hasn't been committed; the final true makes it a 24-hour picker.
     */
    private void showStartTimePickerDialog() {
        int hour    = MMSExtentModel.instance(this).getSilenceStartTimeHour();
        int min     = MMSExtentModel.instance(this).getSilenceStartTimeMinute();
        TimePickerDialog timePickerDialog   = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
            
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The picked hour and minute go into the editor and the label; storage is not
                // touched here.
                _editor.setSilentStartHour(hour);
                _editor.setSilentStartMin(minute);
                _startTimeTxt.setText(formatTime(hour,minute));
            }
        }, hour, min, true);
        
        timePickerDialog.show();
    }
    
    private void showEndTimePickerDialog(){
        int hour    = MMSExtentModel.instance(this).getSilenceEndTimeHour();
        int min     = MMSExtentModel.instance(this).getSilenceEndTimeMinute();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
            
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                _editor.setSilentEndHour(hour);
                _editor.setSilentEndMin(minute);
                _endTimeTxt.setText(formatTime(hour,minute));
            }
        },hour,min,true);
        timePickerDialog.show();
    }

    /**
     * The hour is written as it is and the minute is padded to two digits after a colon, so 8 and
     * 5 give "8:05" and 23 and 0 give "23:00".
     */
    private String formatTime(int hour,int min){
        StringBuffer sb = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat(":00");
        sb.append(hour).append(decimalFormat.format(min));
        return sb.toString();
    }
    
    

}
