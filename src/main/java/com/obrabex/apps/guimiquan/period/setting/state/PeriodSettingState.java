/*
 * Screen state with user state 0. It shows the cycle row, shows the last-period row only while the
 * period is not initialized, and hides the pregnancy and baby rows. Switching here from the
 * pregnant state with an expected date set first asks whether to delete that date.
 */
package com.obrabex.apps.guimiquan.period.setting.state;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingView;
import com.obrabex.libs.common.util.SwitchLogger;

public class PeriodSettingState extends AbsSettingState {

	public PeriodSettingState(Activity activity,
			UserStateSettingView settingView) {
		super(activity, settingView);
	}
	@Override
	public void autoAction() {
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						if (PeriodModel.getInstance().isInitializePeriod()) {//初始化月经信息
							showPeriodPicker();
						}else{//补录信息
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
	public void onExpectedBirthClick() {//不会用到
	}

	@Override
	public void onBabyBirthClick() {//不会用到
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
		
		_settingView.getUserStateEntity().setUserState(0);
		
		// In this branch autoFill is ignored, because both dialog answers call autoAction.
		// lastUserState is reset to 0 first, so a later initState no longer prompts. In the other
		// branch lastUserState is left as it was.
		if(_settingView.getUserStateEntity().getLastUserState() == 2
				&& _settingView.getUserStateEntity().getExpectedBirthDate() > 0){//从孕期切换过来，弹出提示是否删除孕期信息
			_settingView.getUserStateEntity().setLastUserState(0);
			showDeleteExpectedBirthDialog(0);
		}else if(autoFill){
			autoAction();
		}
	}
	
}
