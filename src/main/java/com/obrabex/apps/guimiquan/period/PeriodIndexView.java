/*
 * Inflates the period home layout, shows today's date and routes taps to finishing the activity or
 * opening the setting, detail or help screen. The hosting activity drives it through
 * hideFirstSetting, showFirstSetting, setPeriodState and setComingDays. setPeriodState records the
 * state in periodStateCurrent, which onClick reads to decide whether a tap on the state icon opens
 * the setting or the detail screen. Setting and detail are started for result with request codes
 * 9999 and 9998.
 */
package com.obrabex.apps.guimiquan.period;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.period.calendar.PeriodDetailActivity;
import com.obrabex.apps.guimiquan.period.setting.PeriodSettingActivity;

import java.util.Calendar;
import java.util.Locale;

public class PeriodIndexView implements OnClickListener {

	private View 		   view               = null;
	private Activity	   activity           = null;
	private TextView	   comingTips         = null;
	private TextView	   comingDay          = null;
	private TextView	   pregpnancyLow   = null;
	private ImageView	   periodState          = null;
	private TextView   pregpnancyHigh  = null;
	private RelativeLayout     calendarDetail         = null;
	private RelativeLayout		firstSetting	   = null;
	private TextView     updateSetting    = null;
	/**
	 * Holds the last state accepted by setPeriodState, which is 0 until it is first called; values
	 * outside 1 to 3 are stored as 0.
	 */
	private int            periodStateCurrent  = 0;
	
	public PeriodIndexView(Activity activity){
		this.activity = activity;
		this.view = LayoutInflater.from(activity).inflate(R.layout.view_period_index, null);
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.period_index_back_btn_id);
		TextView  titleData    = (TextView)view.findViewById(R.id.period_index_date_id);
		comingTips    = (TextView)view.findViewById(R.id.period_index_comingTips_id);
		comingDay    = (TextView)view.findViewById(R.id.period_index_comingDays_id);
		periodState  = (ImageView)view.findViewById(R.id.period_index_state_id);
		pregpnancyHigh    = (TextView)view.findViewById(R.id.period_index_pregpnancy_td);
		pregpnancyLow    = (TextView)view.findViewById(R.id.period_index_pregpnancy_tl);
		calendarDetail    = (RelativeLayout)view.findViewById(R.id.period_index_detail_ll);
		firstSetting    = (RelativeLayout)view.findViewById(R.id.period_index_first_setting_rl_id);
		updateSetting    = (TextView)view.findViewById(R.id.period_index_modify_setting_id);
		LinearLayout helpExplain = (LinearLayout)view.findViewById(R.id.period_index_explain_use_id);
		String text = "<u>"+activity.getResources().getString(R.string.txt_period_go_to_explain_recharge)+"</u>";
		
		updateSetting.setText(Html.fromHtml(text));  //添加下划线
		// The date text is set only here, so it shows the day the view was built.
		titleData.setText(todayDate());
		
		helpExplain.setOnClickListener(this);
		calendarDetail.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		updateSetting.setOnClickListener(this);
		firstSetting.setOnClickListener(this);
		periodState.setOnClickListener(this);
	}
	
	public View getView(){
		return view;
	}
	
	/**
	 * This and showPregnancyHigh keep exactly one of the two pregnancy text views visible.
	 */
	public void showPregnancyLow(){
		pregpnancyHigh.setVisibility(View.GONE);
		pregpnancyLow.setVisibility(View.VISIBLE);
	}
	
	public void showPregnancyHigh(){
		pregpnancyHigh.setVisibility(View.VISIBLE);
		pregpnancyLow.setVisibility(View.GONE);
	}
	
	public void hideFirstSetting(){
		firstSetting.setVisibility(View.GONE);
		updateSetting.setVisibility(View.VISIBLE);
		calendarDetail.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resetting the state to 0 means a tap on the state icon then opens the first setting screen.
	 */
	public void showFirstSetting(){
		firstSetting.setVisibility(View.VISIBLE);
		updateSetting.setVisibility(View.GONE);
		calendarDetail.setVisibility(View.GONE);
		setPeriodState(0);
	}
	
	public void setComingDays(String days){
		comingDay.setText(days);
	}
	
	// state：0 正常，1 即将来潮，2 来潮期，3 易孕期
	public void setPeriodState(int state){
		// States 1 and 3 share one tip string, and states 0 and 2 share the other. Any value
		// outside 1 to 3 gets the normal icon and is recorded as 0, but the checks below use the
		// raw value. State 5, for example, shows the low pregnancy view and leaves the day field
		// unchanged, since only exactly 0 writes the setting prompt.
		int resetState;
		int resTips;
		periodStateCurrent = 0;
		switch(state){
			case 1:
				resetState = R.drawable.period_index_btn_next;
				resTips     =  R.string.txt_period_normal;
				periodStateCurrent = 1;
				break;
			case 2:
				resetState = R.drawable.period_index_btn_doing;
				resTips     =  R.string.txt_period_come;
				periodStateCurrent = 2;
				break;
			case 3:
				resetState = R.drawable.period_index_btn_high;
				resTips     =  R.string.txt_period_normal;
				periodStateCurrent = 3;
				break;
			default:
				resetState = R.drawable.period_index_btn_normal;
				resTips     =  R.string.txt_period_come;
				periodStateCurrent = 0;
		}
		if(state == 3){
			showPregnancyHigh();
		}else {
			showPregnancyLow();
		}
		
		periodState.setImageResource(resetState);
		comingTips.setText(activity.getResources().getString(resTips));
		if(state == 0){
			String  nSetting = activity.getResources().getString(R.string.txt_period_setting);
			comingDay.setText(nSetting);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.period_index_back_btn_id:
			if(activity != null){
				activity.finish();
			}
			break;
		// There is no break when the state is nonzero, so the case falls through to the detail
		// case and the icon opens the detail screen once a state is set.
		case R.id.period_index_state_id://未设置时跳入设置页面
			if(periodStateCurrent == 0){
				startPeriodSetting(true);
				break;
			}
		case R.id.period_index_detail_ll://进入明细页面
			startPeriodDetail();
			break;
		case R.id.period_index_first_setting_rl_id:  //首次设置
			startPeriodSetting(true);
			break;
		case R.id.period_index_modify_setting_id:  //修改设置
			startPeriodSetting(false);
			break;
		case R.id.period_index_explain_use_id:
			// Opens the help page in H5Activity and counts the click as an event.
			startH5Activity(H5URLConfig.PERIOD_HELP_URL, "使用帮助");
			MtaNewCfg.count(this.activity, "v190_yima_useguide_click");
			break;
		}
		
	}
	
	public void startH5Activity(String url, String title){
		Intent intent = new Intent(activity, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, url);
		intent.putExtra(H5Activity.INTENT_TITLE, title);
		activity.startActivity(intent);
	}
	
	public void startPeriodDetail(){
		// Nothing is started while the activity is finishing.
		if(activity != null && activity.isFinishing() == false){
			Intent intent = new Intent(activity, PeriodDetailActivity.class);
			// PeriodIndexActivity refreshes the view when this request returns RESULT_OK.
			activity.startActivityForResult(intent, 9998);
		}
	}
	
	private void startPeriodSetting(boolean isFirstSetting){
		if(activity != null && activity.isFinishing() == false){
			Intent intent = new Intent(activity, PeriodSettingActivity.class);
			// The flag is true from the first-setting prompt and from the icon in state 0, and
			// false from the modify link.
			intent.putExtra("bool_first_setting_key", isFirstSetting);
			activity.startActivityForResult(intent, 9999);
		}
	}
	
	 private String todayDate(){
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// Calendar.MONTH is zero-based, so January reads 0 and prints as 1; the weekday name
			// follows after three spaces.
			String str = c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH) + 1) +"月"+c.get(Calendar.DATE)+"日   "+dayOfWeek(c.get(Calendar.DAY_OF_WEEK));
			
			return str;
	 }

	private String dayOfWeek(int day){
		String str = "";
		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday; any other value yields an
		// empty string.
		switch(day){
		case 1:
			str = "星期日";
			break;
		case 2:
			str = "星期一";
			break;
		case 3:
			str = "星期二";
			break;
		case 4:
			str = "星期三";
			break;
		case 5:
			str = "星期四";
			break;
		case 6:
			str = "星期五";
			break;
		case 7:
			str = "星期六";
			break;
		}
		return str;
	}
	
}
