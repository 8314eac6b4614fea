/*
 * Inflates the period-settings layout and keeps references to its rows, value texts and submit
 * button. Only the back button is handled here, where it finishes the activity; the row layouts
 * and submit button are exposed through getters so other code can attach handlers. Each value
 * setter picks one of two colors by whether the shown value is a default, then sets the text.
 */
package com.obrabex.apps.guimiquan.period.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class PeriodSettingView implements View.OnClickListener {
	
	private Activity activity = null;
	
	private View view = null;
	
	private ImageButton submitBtn = null;
	
	private RelativeLayout beforeDayLayout = null; // 提前的天数，不是所有人要用
	private RelativeLayout durationLayout = null;
	private RelativeLayout allDaysLayout = null;
	
	private TextView beforeDayText = null;
	private TextView durationText = null;
	private TextView allDaysText = null;
	
	private TextView beforeDayExplain = null;
	
	@SuppressWarnings("unused")
	private PeriodSettingView() {}
	
	public PeriodSettingView(Activity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.layout_period_setting, null);
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.backImgButton);
		submitBtn = (ImageButton)view.findViewById(R.id.submitImgButton);
		
		beforeDayLayout = (RelativeLayout)view.findViewById(R.id.before_day_layout_rl);
		durationLayout = (RelativeLayout)view.findViewById(R.id.duration_layout_rl);
		allDaysLayout = (RelativeLayout)view.findViewById(R.id.alldays_layout_rl);
		
		beforeDayText = (TextView)view.findViewById(R.id.before_day_text_tv);
		durationText = (TextView)view.findViewById(R.id.duration_day_text_tv);
		allDaysText = (TextView)view.findViewById(R.id.alldays_day_text_tv);
		
		beforeDayExplain = (TextView)view.findViewById(R.id.explain_txt);
		
		backBtn.setOnClickListener(this);
	}
	
	/**
	 * isDef selects the default-value color; the resource id in color is then replaced by the
	 * resolved color value. Unlike the two setters below, the text is shown exactly as passed,
	 * with no unit suffix.
	 */
	public void setBeforeDay(String beforeDay, boolean isDef) {
		int color = 0;
		if (isDef) {
			color = R.color.period_setting_day_default_text_color;
		} else {
			color = R.color.period_setting_day_text_color;
		}
		color = activity.getResources().getColor(color);
		beforeDayText.setTextColor(color);
		beforeDayText.setText(beforeDay);
	}
	
	/**
	 * Appends the day unit, so 5 displays as 5天.
	 */
	public void setDurationDay(int durationDay, boolean isDef) {
		int color = 0;
		if (isDef) {
			color = R.color.period_setting_day_default_text_color;
		} else {
			color = R.color.period_setting_day_text_color;
		}
		color = activity.getResources().getColor(color);
		durationText.setTextColor(color);
		durationText.setText(durationDay + "天");
	}
	
	public void setAlldays(int allDays, boolean isDef) {
		int color = 0;
		if (isDef) {
			color = R.color.period_setting_day_default_text_color;
		} else {
			color = R.color.period_setting_day_text_color;
		}
		color = activity.getResources().getColor(color);
		allDaysText.setTextColor(color);
		allDaysText.setText(allDays + "天");
	}
	
	/**
	 * Hides the explanatory text along with the row so no orphan explanation is left.
	 */
	public void hideBeforeDaySetting() {
		beforeDayLayout.setVisibility(View.GONE);
		beforeDayExplain.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so every other id falls to
		// default.
		switch(v.getId()) {
			case R.id.backImgButton:
				if (activity != null) {
					activity.finish();
				}
				break;
			default:
				break;
		}
		
	}
	
	
	public View getView() {
		return view;
	}
	
	public ImageView getSubmitImg() {
		return submitBtn;
	}

	public RelativeLayout getBeforeDayLayout() {
		return beforeDayLayout;
	}

	public RelativeLayout getDurationLayout() {
		return durationLayout;
	}
 

	public RelativeLayout getAllDaysLayout() {
		return allDaysLayout;
	}
	
}
