/*
 * Screen state with user state 1, with the same rows, flow and delete prompt as the
 * period-tracking state. It differs only in the state value it writes and the wording of the
 * prompt.
 */
package com.obrabex.apps.guimiquan.period.setting.state;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingView;
import com.obrabex.libs.common.util.SwitchLogger;

public class PrepareSettingState extends AbsSettingState {
	public PrepareSettingState(Activity activity,
			UserStateSettingView settingView) {
		super(activity, settingView);
	}
	
	
	@Override
	public void autoAction() {
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// Initialized period: skip the date and open the cycle picker; otherwise
						// open the date picker, which then chains to the cycle picker.
						if (PeriodModel.getInstance().isInitializePeriod()) {
							showPeriodPicker();
						}else{
							showPeriodDatePicker();
						}
					}
				}, 300);
	}

	@Override
	public void onLastPeriodClick() {
		showPeriodDatePicker();
	}

	@Override
	public void onPeriodCircleClick() {
		showPeriodPicker();
	}

	@Override
	public void onExpectedBirthClick() {
		//不会用到
	}

	@Override
	public void onBabyBirthClick() {
		// 不会用到
	}

	@Override
	public void initState(boolean autoFill) {
		SwitchLogger.i("AbsSettingState", "initState");
		int lastPeriodvisibility = PeriodModel.getInstance().isInitializePeriod() ? View.GONE : View.VISIBLE;
		_settingView.getLastPeriodLayout().setVisibility(lastPeriodvisibility);
		_settingView.getPeriodCircleLayout().setVisibility(View.VISIBLE);
		
		_settingView.getExpectedDateBirthLayout().setVisibility(View.GONE);
		_settingView.getBabyBirthLayout().setVisibility(View.GONE);
		_settingView.getTipsTxt().setText("完善信息可以更准确地预测经期哦~");
		
		_settingView.getUserStateEntity().setUserState(1);
		
		// A positive expected date left over from state 2 triggers the delete prompt with 1.
		// lastUserState becomes 1 first, and both answers run autoAction whatever autoFill is.
		if(_settingView.getUserStateEntity().getLastUserState() == 2
				&& _settingView.getUserStateEntity().getExpectedBirthDate() > 0){//从孕期切换过来，弹出提示是否删除孕期信息
			_settingView.getUserStateEntity().setLastUserState(1);
			showDeleteExpectedBirthDialog(1);
		}else if(autoFill){
			autoAction();
		}
	}
	
}
