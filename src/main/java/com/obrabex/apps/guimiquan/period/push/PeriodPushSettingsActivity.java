/*
 * Shows an on/off screen for reminder notifications and picks which toggles to offer from the user
 * state stored in PeriodModel. onCreate loads that state before building the views, because
 * initView branches on it. Each toggle's initial checked value is read through
 * PeriodPushSettingsLogic, and each click writes the toggle's new value back through the same
 * class. The activity keeps no copy of the settings beyond the toggles themselves.
 */
package com.obrabex.apps.guimiquan.period.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;

public class PeriodPushSettingsActivity extends BaseActivity {

	/**
	 * Read once in initData. Only 0, 3 and 1 are handled in initView; for any other value no
	 * layout visibility is changed and no toggle gets a listener.
	 */
	private int userState;
	private ToggleButton periodBtn,avoidPregnancyBtn,preparePregnancyBtn;
	
	/**
	 * One listener serves the return button and all three toggles, dispatched by view id. A
	 * ToggleButton flips itself before its click listener runs, so isChecked() here is already the
	 * new value that gets saved.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.period_return_btn:
				finish();
				break;
			case R.id.period_push_settings_period_btn:
				PeriodPushSettingsLogic.setPeriodAlarm(PeriodPushSettingsActivity.this, periodBtn.isChecked());
				break;
			case R.id.period_push_settings_avoid_pregnancy_btn:
				PeriodPushSettingsLogic.setAvoidPregnancyAlarm(PeriodPushSettingsActivity.this, avoidPregnancyBtn.isChecked());
				break;
			case R.id.period_push_settings_prepare_pregnancy_btn:
				PeriodPushSettingsLogic.setPreparePregnancyAlarm(PeriodPushSettingsActivity.this, preparePregnancyBtn.isChecked());
				break;
			}
		}
	};
	
	/**
	 * Convenience launcher so callers need not build the Intent themselves.
	 */
	public static void start(Activity activity){
		activity.startActivity(new Intent(activity,PeriodPushSettingsActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_activity_push_settings);
		// Must precede initView, which reads userState to decide which rows to show.
		initData();
		initView();
	}
	
	private void initData(){
		PeriodModel periodModel = PeriodModel.getInstance();
		periodModel.init(this);
		this.userState = periodModel.getUserState();
	}
	
	private void initView(){
		
		View returnBtn = findViewById(R.id.period_return_btn);
		returnBtn.setOnClickListener(clickListener);
		
		TextView titleTxt = (TextView)findViewById(R.id.period_title_txt);
		titleTxt.setText("提醒管理");
		
        RelativeLayout periodAlarmLayout = (RelativeLayout) this
                .findViewById(R.id.period_push_settings_period_layout);
        RelativeLayout avoidPregnancyAlarmLayout = (RelativeLayout) this
                .findViewById(R.id.period_push_settings_avoid_pregnancy_layout);
        RelativeLayout preparePregnancyAlarmLayout = (RelativeLayout) this
                .findViewById(R.id.period_push_settings_prepare_pregnancy_layout);
        
		periodBtn = (ToggleButton)findViewById(R.id.period_push_settings_period_btn);
		avoidPregnancyBtn = (ToggleButton)findViewById(R.id.period_push_settings_avoid_pregnancy_btn);
		preparePregnancyBtn = (ToggleButton)findViewById(R.id.period_push_settings_prepare_pregnancy_btn);
		
		// States 0 and 3 show the period and avoid-pregnancy rows. setChecked only restores the
		// stored value and does not fire the OnClickListener, so it causes no write.
		if(userState == 0 || userState == 3){
            periodAlarmLayout.setVisibility(View.VISIBLE);
            avoidPregnancyAlarmLayout.setVisibility(View.VISIBLE);
            preparePregnancyAlarmLayout.setVisibility(View.GONE);
            periodBtn.setOnClickListener(clickListener);
            periodBtn.setChecked(PeriodPushSettingsLogic.isPeriodAlarmSwitchOn(this));
            avoidPregnancyBtn.setOnClickListener(clickListener);
            avoidPregnancyBtn.setChecked(PeriodPushSettingsLogic.isAvoidPregnancyOn(this));
		}
				
		else if(userState == 1){
            // State 1 shows only the prepare-pregnancy row, hiding the other two.
            periodAlarmLayout.setVisibility(View.GONE);
            avoidPregnancyAlarmLayout.setVisibility(View.GONE);
            preparePregnancyAlarmLayout.setVisibility(View.VISIBLE);
            preparePregnancyBtn.setOnClickListener(clickListener);
            preparePregnancyBtn.setChecked(PeriodPushSettingsLogic.isPreparePregnancyAlarmSwitchOn(this));
		}
	}
	
}
