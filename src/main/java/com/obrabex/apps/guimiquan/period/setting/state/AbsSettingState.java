/*
 * Base for the user-state setting screens. Subclasses choose which rows show and which flow
 * starts, and this class runs the picker dialogs. Each accepted pick is written both to the entity
 * from UserStateSettingView and to its text row. Picks chain: a valid last-period date opens the
 * period picker, and in the hot-mom flow a valid period then opens the baby-birth picker. A
 * rejected pick reopens the same picker after 300 ms, starting again from the stored value or the
 * default, because nothing was written.
 */
package com.obrabex.apps.guimiquan.period.setting.state;

import android.app.Activity;
import android.os.Handler;

import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.UserStateRuler;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.picker.DatePicker;
import com.obrabex.apps.guimiquan.period.picker.PeriodPicker;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingView;
import com.obrabex.libs.Calendar.CalendarUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.Date;

public  abstract class AbsSettingState {
	/**
	 * Shared by the last-period, expected-birth and baby-birth flows, so each show method sets
	 * title, year range and listener before showing; skipping that would leave the previous flow's
	 * listener handling the pick.
	 */
	protected DatePicker _datePicker;
	protected PeriodPicker _periodPicker;
	protected Activity _activity;
	protected UserStateSettingView _settingView;
	
	
	public AbsSettingState(Activity activity, UserStateSettingView settingView){
		_activity = activity;
		_settingView = settingView;
		_datePicker = new DatePicker(_activity);
		_periodPicker = new PeriodPicker(_activity);
	}
	
	/**
	 * 切换状态时自动响应动作
	 */
	public abstract void autoAction();
	
	/**
	 * 上次月经点击响应
	 */
	public abstract void onLastPeriodClick();
	
	/**
	 * 月经、周期点击响应
	 */
	public abstract void onPeriodCircleClick();
	
	/**
	 * 预产期点击响应
	 */
	public abstract void onExpectedBirthClick();
	
	/**
	 * 宝宝生日点击响应
	 */
	public abstract void onBabyBirthClick();
	/**
	 * 初始化各视图状态
	 * autoFill  是否自动触发填写对话框
	 */
	public abstract void initState(boolean autoFill);
	
	/**
	 * 切换状态时提示删除预产期状态
	 * @param toState 目标状态
	 */
	protected void showDeleteExpectedBirthDialog(final int toState){
		// toState 0 names the period-tracking state in the prompt and any other value names the
		// preparing state, matching the calls with 0 from PeriodSettingState and 1 from
		// PrepareSettingState.
		String desc;
		if(toState == 0){
			desc = "记经期";
		}else{
			desc = "备孕";
		}
		GmqAlertDialog dialog = new GmqAlertDialog(_activity, "蜜切换到" + desc + "状态，要删除孕期信息吗？", 
				 "删除孕期", "取消", new GmqAlertDialog.Callback(){

			@Override
			public boolean onOk() {
				// Clears the expected birth date, then starts the new state's flow; cancel keeps
				// the date but starts the same flow, so autoAction runs on either answer.
				deleteExpectedBirth();
				autoAction();
				return false;
			}

			@Override
			public void onCancel() {
				autoAction();
			}
			
		});
		dialog.setCancelble(false);
		dialog.show();
	}
	
	
	/**
	 * Resets the date in three places: the entity to 0 (which the > 0 checks elsewhere read as
	 * unset), the row text to its prompt, and the stored model.
	 */
	private void deleteExpectedBirth() {
		_settingView.getUserStateEntity().setExpectedBirthDate(0L);
		_settingView.getExpectedDateBirthTxt().setText("预产期是哪一天呢");
		PeriodModel.getInstance().deleteExpectedBirth();
	}

	/**
	 * 上次月经时间设置
	 */
	protected void showPeriodDatePicker(){
		
		_datePicker.setTitle("最近一次月经");
		_datePicker.setYearRange(1900, 2099);
		
		_datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener(){

			@Override
			public void onDateSelected(Date date){
				// Only a date passing checkLastPeriod is stored, to both the row and the entity,
				// and then the cycle picker follows after 300 ms.
				if(UserStateRuler.checkLastPeriod(date)){
					_settingView.getLastPeriodTxt().setText(DateUtil.getFormatTime(date));
					_settingView.getUserStateEntity().setLastPeriodDate(date.getTime());
					
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showPeriodPicker();
						}
					}, 300);
				}else {
					// Rejected date: after the tip the same picker reopens, and since nothing was
					// written it opens at the previously stored date again.
					Tip.show(_activity, "不能选择未来日期哦~");
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showPeriodDatePicker();
						}
					}, 300);
				}
			}
			
		});
		
		// Opens at the stored date when it is positive; with 0 it starts from
		// DateUtil.getDateBefore applied to now and 15.
		if(_settingView.getUserStateEntity().getLastPeriodDate() > 0){
			_datePicker.showDatePicker(new Date(_settingView.getUserStateEntity().getLastPeriodDate()));
		}else{
			long time = DateUtil.getDateBefore(new Date().getTime(), 15);
			_datePicker.showDatePicker(new Date(time));
		}
		
	}
	/**
	 * 经期、周期设置
	 */
	protected void showPeriodPicker(){
		_periodPicker.setTitle("设置经期、周期");
		
		_periodPicker.setOnPeriodSelectedListener(new PeriodPicker.OnPeriodSelectedListener(){

			@Override
			public void onPeriodSelected(int duration, int circle) {
				
				// Only result 0 from checkPeriod is accepted; any other result reopens the picker
				// without a tip here and leaves the stored days unchanged. This flow ends after
				// saving.
				if(UserStateRuler.checkPeriod(duration, circle) == 0){
					_settingView.getUserStateEntity().setDurationDays(duration);
					_settingView.getUserStateEntity().setCircleDays(circle);
					_settingView.getPeriodCircleTxt().setText("经期"+duration+"天、周期"+circle+"天");
				}else{
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showPeriodPicker();
						}
					}, 300);
				}
			}
			
		});
		// Both stored values must be positive to be reused; otherwise the picker opens at 5 and
		// 28, e.g. a stored duration 5 with circle 0 still shows 5 and 28.
		if(_settingView.getUserStateEntity().getDurationDays() > 0 && _settingView.getUserStateEntity().getCircleDays() > 0)
			_periodPicker.showPeriodPicker(_settingView.getUserStateEntity().getDurationDays(), _settingView.getUserStateEntity().getCircleDays());
		else
			_periodPicker.showPeriodPicker(5, 28);
			
	}
	
	/**
	 * 预产期设置
	 */
	protected void showPregnantDatePicker(){
		_datePicker.setTitle("预产期");
		
		// Years start at CalendarUtil.getYear(), unlike the 1900 lower bound of the other date
		// pickers.
		_datePicker.setYearRange(CalendarUtil.getYear(), 2099);
		
		_datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener(){

			@Override
			public void onDateSelected(Date date) {
				// checkExpectedBirthday shows its own tip on rejection, so no tip is shown here
				// before reopening.
				if(checkExpectedBirthday(date)){
					_settingView.getExpectedDateBirthTxt().setText(DateUtil.getFormatTime(date));
					_settingView.getUserStateEntity().setExpectedBirthDate(date.getTime());
				}else{
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showPregnantDatePicker();
						}
					}, 300);
				}
			}
			
		});
		
		if(_settingView.getUserStateEntity().getExpectedBirthDate() > 0){
			_datePicker.showDatePicker(new Date(_settingView.getUserStateEntity().getExpectedBirthDate()));
		}else{
			// Without a stored date, the picker starts from DateUtil.getDateLast applied to now
			// and 265.
			long time = DateUtil.getDateLast(new Date().getTime(), 265);
			_datePicker.showDatePicker(new Date(time));
		}
	}
	
	/**
	 * 上次月经时间设置
	 */
	protected void showHotMomDatePicker(){
		
		// Same checks and defaults as showPeriodDatePicker, but a valid date leads to the hot-mom
		// period picker instead.
		_datePicker.setTitle("最近一次月经");
		_datePicker.setYearRange(1900, 2099);
		
		_datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener(){

			@Override
			public void onDateSelected(Date date){
				if(UserStateRuler.checkLastPeriod(date)){
					_settingView.getLastPeriodTxt().setText(DateUtil.getFormatTime(date));
					_settingView.getUserStateEntity().setLastPeriodDate(date.getTime());
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showHotMomPeriodPicker();
						}
					}, 300);
				}else {
					Tip.show(_activity, "不能选择未来日期哦~");
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showHotMomDatePicker();
						}
					}, 300);
				}
			}
			
		});
		
		if(_settingView.getUserStateEntity().getLastPeriodDate() > 0){
			_datePicker.showDatePicker(new Date(_settingView.getUserStateEntity().getLastPeriodDate()));
		}else{
			long time = DateUtil.getDateBefore(new Date().getTime(), 15);
			_datePicker.showDatePicker(new Date(time));
		}
		
	}
	
	/**
	 * 经期、周期设置
	 */
	protected void showHotMomPeriodPicker(){
		
		_periodPicker.setTitle("设置经期、周期");
		
		_periodPicker.setOnPeriodSelectedListener(new PeriodPicker.OnPeriodSelectedListener(){

			@Override
			public void onPeriodSelected(int duration, int circle) {
				if(UserStateRuler.checkPeriod(duration, circle) == 0){
					_settingView.getPeriodCircleTxt().setText("经期"+duration+"天、周期"+circle+"天");
					_settingView.getUserStateEntity().setDurationDays(duration);
					_settingView.getUserStateEntity().setCircleDays(circle);
					// Unlike showPeriodPicker, an accepted period continues to the baby-birth
					// picker after 300 ms.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showHotMomBirthDatePicker();
						}
					}, 300);
				}else{
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showHotMomPeriodPicker();
						}
					}, 300);
				}
			}
			
		});
		if(_settingView.getUserStateEntity().getCircleDays() > 0 && _settingView.getUserStateEntity().getDurationDays() > 0)
			_periodPicker.showPeriodPicker(_settingView.getUserStateEntity().getDurationDays(), _settingView.getUserStateEntity().getCircleDays());
		else
			_periodPicker.showPeriodPicker(5, 28);
			
	}
	
	/**
	 * 宝宝生日设置
	 */
	protected void showHotMomBirthDatePicker(){
		_datePicker.setTitle("宝宝出生日");
		// The year range ends at CalendarUtil.getYear(), and the picker defaults to the current
		// date when no birth date is stored.
		_datePicker.setYearRange(1900, CalendarUtil.getYear());
		
		_datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener(){

			@Override
			public void onDateSelected(Date date) {
				// A date failing checkBabyBirth reopens the picker after the tip; an accepted one
				// ends the hot-mom chain.
				if(UserStateRuler.checkBabyBirth(date)){
					_settingView.getBabyBirthTxt().setText(DateUtil.getFormatTime(date));
					_settingView.getUserStateEntity().setBabyBirthDate(date.getTime());
				}else{
					Tip.show(_activity, "不能选择未来日期哦~");
					new Handler().postDelayed(new Runnable(){
						public void run() {
							showHotMomBirthDatePicker();
						}
					}, 300);
				}
			}
			
		});
		
		if(_settingView.getUserStateEntity().getBabyBirthDate() > 0){
			_datePicker.showDatePicker(new Date(_settingView.getUserStateEntity().getBabyBirthDate()));
		}else{
			_datePicker.showDatePicker(new Date());
		}
	}
	/**
	 * 检验预产期日期是否合法
	 * @param date
	 * @return true 合法；false 不合法
	 */
	private boolean checkExpectedBirthday(Date date) {
		
		// Only codes 18 (past-date tip) and 19 (too-far tip) reject the date; any other code
		// returns true.
		int code = UserStateRuler.checkExpectedBirth(new VDate(date));
		if(code == 18){
			Tip.show(_activity, "不支持输入过去的预产期哦");
			return false;
		}else if(code == 19){
			Tip.show(_activity, "预产期太长啦，请选择正确的日期哦");
			return false;
		}
		return true;
	}
	
}
