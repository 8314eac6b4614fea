/*
 * Hosts the period home screen. It inflates PeriodIndexView, shows a loading tip and syncs the
 * PeriodModel singleton from the network; whether that succeeds or fails, it renders today's state
 * once the model is initialized. Results from the setting screen and the detail screen re-render
 * the view, and onDestroy pushes data back to the network before destroying the model.
 */
package com.obrabex.apps.guimiquan.period;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Calendar;
import java.util.Locale;

public class PeriodIndexActivity extends BaseActivity{

	private final String			LOG_TAG					= PeriodIndexActivity.class.getSimpleName();
	private PeriodIndexView         indexView               = null;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.indexView = new PeriodIndexView(this);
	    setContentView(indexView.getView());
	    // initDataTips must run before init, because init calls showLoading, which does nothing
	    // until the tips business object exists.
	    initDataTips();
	    init();
	}
	
	private void initDataTips() {
	      View pageDataTipsView = (View) findViewById(R.id.page_data_tips_rl_id);
	     try {
			 // If construction throws, the field stays null, and showLoading and hideLoading then
			 // do nothing.
			 _pageDataTipsViewBusiness =
					new PageDataTipsViewBusiness(pageDataTipsView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showLoading(){
		if (null != _pageDataTipsViewBusiness) {
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void hideLoading(){
		if (null != _pageDataTipsViewBusiness) {
			_pageDataTipsViewBusiness.hide();
		}
	}
	
	public void init(){
		//先获取网络最新数据，若失败则降级使用本地数据。获取数据成功之后执行UI逻辑。
		
		final PeriodModel model = PeriodModel.getInstance();
		model.init(this);
		showLoading();
		model.synDataFromNetWork(new PeriodModel.NetCallBack() {
			@Override
			public void onSucc() {
				// Both callbacks hide the loading tip and render the same way, so a failed sync
				// only adds a log line.
				hideLoading();
				initData(model);
			}

			@Override
			public void onFail() {
				SwitchLogger.e(LOG_TAG, " GET FAIL。。。");
				hideLoading();
				initData(model);
			}
		});
		
		
	}
	
	private void initData(PeriodModel model){
		boolean  isInit = model.isInitialize();
		SwitchLogger.d(LOG_TAG, "isInit：" + isInit);
		if(isInit){
			updateIndexView();
		}
		
	}
	
	private void updateIndexView(){
		indexView.hideFirstSetting();
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int   currentYear = c.get(Calendar.YEAR);
		int   currentMonth = c.get(Calendar.MONTH) + 1;
		int   currentDay = c.get(Calendar.DATE);
		SwitchLogger.d(LOG_TAG, " currentTime："+currentYear+"年"+currentMonth+"月"+currentDay+"日");
		
		PeriodModel model = PeriodModel.getInstance();
		model.init(this);
		boolean  isInit = model.isInitialize();
		if(!isInit){
			indexView.showFirstSetting();
		}else {
			int dateState  = 0;
			// When create returns null, dateState stays 0 and the screen shows the normal state.
			VDate date = VDate.create(currentYear, currentMonth, currentDay);
			if(null != date){
				dateState = model.getPeriodState(date);
			}

			// 日期状态映射为首页状态：0 正常，1 即将来潮，2 来潮期，3 易孕期
			int periodState = 0;
			// Model codes 7, 8 and 9 map to states 2, 1 and 3; for example, dateState 8 gives
			// state 1. Every other code falls to 0.
			switch(dateState){
				case 7:
					periodState = 2;
					break;
				case 8:
					periodState = 1;
					break;
				case 9:
					periodState = 3;
					break;
				default:
					periodState = 0;
			}
			
			// The placeholder stays when the state is 0 or the model returns -1. State 2 counts
			// days with getPeriodTime, and states 1 and 3 count them with getTimeToLastPeriod.
			String  comingDays ="？";
			if(periodState == 2){ //当前处于来潮期
				int day = model.getPeriodTime(currentYear, currentMonth, currentDay);
				if(day != -1){ //时间校验
					comingDays = day + "";
				}
			}else {
				if(periodState == 0){
					comingDays ="？";
				}else {
					int day = model.getTimeToLastPeriod(currentYear,  currentMonth, currentDay);
					if(day != -1){//时间校验
						comingDays = day + "";
					}
				}
			
			}
			// setPeriodState runs first because for state 0 it writes the setting prompt into the
			// same day field, which setComingDays then overwrites with the placeholder.
			indexView.setPeriodState(periodState);
			indexView.setComingDays(comingDays);
		}
	}


	@Override
	protected void onDestroy() {
		PeriodModel model = PeriodModel.getInstance();
		model.init(this);
		model.synDataToNetWork();
		PeriodModel.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SwitchLogger.d(LOG_TAG, "requestCode："+requestCode + " resultCode :" + resultCode);
		
		// 9999 and 9998 are the request codes PeriodIndexView uses for the setting and detail
		// screens. A true first-setting result opens the detail screen without refreshing, and
		// cancelled results or other codes change nothing.
		if (requestCode == 9999 && resultCode == RESULT_OK) {
			if(data!=null){
				boolean isFirstSetting = data.getBooleanExtra("setting_result_bool_key", false);
				SwitchLogger.d(LOG_TAG, "requestCode："+requestCode + " resultCode :" 
						+ resultCode + "，是否正进入：" + isFirstSetting);
		    	if(isFirstSetting){
		    		if(indexView != null){
						indexView.startPeriodDetail();
		    		}
		    		return;
		    	}
			}
			updateIndexView();
		}else if(requestCode == 9998 && resultCode == RESULT_OK){
			updateIndexView();
		}
	}
	
	

}
