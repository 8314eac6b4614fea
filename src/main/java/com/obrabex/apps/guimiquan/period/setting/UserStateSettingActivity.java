/*
 * Hosts the user state settings screen: a title bar, a radio group of four states, and a
 * UserStateSettingView that owns the date and cycle rows. Tapping a state button only switches the
 * view's active state object, and nothing is saved until exit. Exit runs from the return button or
 * the back key. It saves through a strategy chosen by the entity's state. When the state changed,
 * it also records the previous state, sends a report, and stamps the pregnancy end time when
 * leaving state 2.
 */
package com.obrabex.apps.guimiquan.period.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.setting.strategy.HotMomSaveStrategy;
import com.obrabex.apps.guimiquan.period.setting.strategy.PeriodSaveStrategy;
import com.obrabex.apps.guimiquan.period.setting.strategy.PregnantSaveStrategy;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Date;

public class UserStateSettingActivity extends BaseActivity {

	private UserStateSettingView _settingView;
	private OnClickListener _clickListener = new OnClickListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_activity_user_state_setting);
		initView();
	}
	
	private void initView(){
		
		initTitleView();
		initStatusView();
		initSettingView();
	}

	private void initTitleView(){
		
		View returnBtn  = this.findViewById(R.id.period_user_state_setting_return_btn);
		returnBtn.setOnClickListener(_clickListener);
		
		TextView titleTxt = (TextView)findViewById(R.id.period_user_state_setting_title_txt);
		titleTxt.setText("设置");
	}
	
	private void initStatusView(){
		// The radio group's children are indexed by user state, so the button checked on open is
		// child number getUserState() and the child order must match the 0 to 3 codes.
		RadioGroup statusRadioGroup = (RadioGroup)this.findViewById(R.id.period_user_state_setting_status_group);
		findViewById(R.id.period_user_state_setting_period_btn).setOnClickListener(_clickListener);
		findViewById(R.id.period_user_state_setting_prepare_btn).setOnClickListener(_clickListener);
		findViewById(R.id.period_user_state_setting_pregnant_btn).setOnClickListener(_clickListener);
		findViewById(R.id.period_user_state_setting_hot_mom_btn).setOnClickListener(_clickListener);
		((RadioButton)statusRadioGroup.getChildAt(PeriodModel.getInstance().getUserState())).setChecked(true);
	}
	
	private void initSettingView(){
		
		_settingView = new UserStateSettingView(this,this.findViewById(R.id.period_user_state_setting_layout));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			exit();
		}
		return false;
	}
	
	private void exit(){
		// Captured before saving so that any change the save makes to PeriodModel's state shows up
		// as a difference afterwards.
		int lastUserState = PeriodModel.getInstance().getUserState();
		saveUserStateData();
		int currentUserState = PeriodModel.getInstance().getUserState();
		if(lastUserState != currentUserState){
			PeriodModel.getInstance().setLastUserState(lastUserState);
			ReportClient.report(this, "period_state_select");
		}
		// Leaving pregnancy stores the current time in seconds, which PeriodPushSevice later
		// compares against recorded period start dates.
		if(lastUserState == 2 && currentUserState != 2){
			PeriodModel.getInstance().setPregnantEnd(new Date().getTime() / 1000);
		}
		SwitchLogger.i("UserStateSettingActivity", "lastUserState = " + PeriodModel.getInstance().getLastUserState() + " currentUserState = " + currentUserState);
		finish();
	}
	
	private void saveUserStateData(){
		
		UserStateEntity userStateEntity = _settingView.getUserStateEntity();
		// States 0 and 1 share PeriodSaveStrategy. Any other value matches no case, so nothing is
		// saved.
		switch(userStateEntity.getUserState()){
		case 0:
			new PeriodSaveStrategy().onSaveUserData(userStateEntity);
			break;
		case 1:
			new PeriodSaveStrategy().onSaveUserData(userStateEntity);
			break;
		case 2:
			new PregnantSaveStrategy().onSaveUserData(userStateEntity);
			break;
		case 3:
			new HotMomSaveStrategy().onSaveUserData(userStateEntity);
			break;
		}
	}
	
	/**
	 * Shares its simple name with View.OnClickListener; the _clickListener field uses this inner
	 * class. State buttons call setState, which re-initialises the chosen state with true.
	 */
	private class OnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.period_user_state_setting_return_btn:
				exit();
				break;
				
			case R.id.period_user_state_setting_period_btn:
				_settingView.setState(_settingView.getPeriodSettingState());
				break;
				
			case R.id.period_user_state_setting_prepare_btn:
				_settingView.setState(_settingView.getPrepareSettingState());
				break;
			case R.id.period_user_state_setting_pregnant_btn:
				_settingView.setState(_settingView.getPregnantSettingState());
				break;
			case R.id.period_user_state_setting_hot_mom_btn:
				_settingView.setState(_settingView.getHotMomSettingState());
				break;
			}
		}
	}
}
