/*
 * Screen state with user state 3. It shows the cycle and baby-birth rows, plus the last-period row
 * unless the period is already initialized. Its flow runs last period, cycle, then baby birth
 * through the base class pickers. Expected birth is hidden and its click does nothing.
 */
package com.obrabex.apps.guimiquan.period.setting.state;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingView;
import com.obrabex.libs.common.util.SwitchLogger;

public class HotMomSettingState extends AbsSettingState {

	public HotMomSettingState(Activity activity,
			UserStateSettingView settingView) {
		super(activity, settingView);
	}
	
	
	@Override
	public void autoAction() {
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// When the period is already initialized the last-period step is skipped,
						// matching the row hidden in initState.
						if (PeriodModel.getInstance().isInitializePeriod()) {
							showHotMomPeriodPicker();
						}else{
							showHotMomDatePicker();
						}
					}
				}, 300);
	}

	@Override
	public void onLastPeriodClick() {
		showHotMomDatePicker();
	}

	@Override
	public void onPeriodCircleClick() {
		showHotMomPeriodPicker();
	}

	@Override
	public void onExpectedBirthClick() {//不会用到
		
	}

	@Override
	public void onBabyBirthClick() {
		showHotMomBirthDatePicker();
	}

	@Override
	public void initState(boolean autoFill) {
		SwitchLogger.i("AbsSettingState", "initState");
		int lastPeriodvisibility = PeriodModel.getInstance().isInitializePeriod() ? View.GONE : View.VISIBLE;
		_settingView.getLastPeriodLayout().setVisibility(lastPeriodvisibility);
		_settingView.getPeriodCircleLayout().setVisibility(View.VISIBLE);
		
		_settingView.getExpectedDateBirthLayout().setVisibility(View.GONE);
		_settingView.getBabyBirthLayout().setVisibility(View.VISIBLE);
		_settingView.getTipsTxt().setText("完善信息可以更准确地预测经期哦~");
		
		// Both the current and last state become 3, so a later switch to the period or prepare
		// state does not prompt to delete pregnancy data.
		_settingView.getUserStateEntity().setUserState(3);
		_settingView.getUserStateEntity().setLastUserState(3);
		
		if(autoFill){
			autoAction();
		}
	}

}
