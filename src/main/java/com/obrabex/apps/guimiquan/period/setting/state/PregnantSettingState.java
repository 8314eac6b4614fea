/*
 * Screen state with user state 2: only the expected-birth row is shown, its flow is the single
 * expected-birth picker, and the other clicks do nothing.
 */
package com.obrabex.apps.guimiquan.period.setting.state;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.obrabex.apps.guimiquan.period.setting.UserStateSettingView;
import com.obrabex.libs.common.util.SwitchLogger;

public class PregnantSettingState extends AbsSettingState {

	public PregnantSettingState(Activity activity,
			UserStateSettingView settingView) {
		super(activity, settingView);
	}
	@Override
	public void autoAction() {
		// Opens the expected-birth picker 300 ms after the call, on the thread that created the
		// Handler.
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						showPregnantDatePicker();
					}
				}, 300);
	}

	@Override
	public void onLastPeriodClick() {//不会用到
	}

	@Override
	public void onPeriodCircleClick() {//不会用到
	}

	@Override
	public void onExpectedBirthClick() {
		showPregnantDatePicker();
	}

	@Override
	public void onBabyBirthClick() {//不会用到
	}

	@Override
	public void initState(boolean autoFill) {
		SwitchLogger.i("AbsSettingState", "initState");
		_settingView.getLastPeriodLayout().setVisibility(View.GONE);
		_settingView.getPeriodCircleLayout().setVisibility(View.GONE);
		
		_settingView.getExpectedDateBirthLayout().setVisibility(View.VISIBLE);
		_settingView.getBabyBirthLayout().setVisibility(View.GONE);
		_settingView.getTipsTxt().setText("填写预产期能帮助孕妈了解孕期信息哦");
		
		// lastUserState 2 is what PeriodSettingState and PrepareSettingState test, together with a
		// positive expected date, before offering to delete it.
		_settingView.getUserStateEntity().setUserState(2);
		_settingView.getUserStateEntity().setLastUserState(2);
		
		if(autoFill){
			autoAction();
		}
	}
	
}
