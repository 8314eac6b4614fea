/*
 * Wraps one inflated row for a period-detail list. The constructor inflates the layout and looks
 * up every child view once. Callers then place the row through getView and fill it through the
 * getters. Four methods switch the top and bottom connector lines so adjacent rows join visually.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class PeriodDetailItemView {
	
	
	private ImageView leftIcon;
	private ImageView rightIcon;
	private TextView today;
	private TextView day;
	private View view;
	private RelativeLayout content;
	
	private ImageView top = null;
	private ImageView bottom = null;
	
	/**
	 * The context must be an Activity, since it is cast to use its layout inflater; inflating with
	 * a null parent leaves layout params to whoever adds the view.
	 */
	public PeriodDetailItemView(Context context){
		Activity activity = (Activity)context;
		view = activity.getLayoutInflater().inflate(R.layout.item_period_detail_right, null);
		leftIcon = (ImageView)view.findViewById(R.id.suggest_icon_left_iv);
		rightIcon = (ImageView)view.findViewById(R.id.suggest_icon_right_iv);
		today = (TextView)view.findViewById(R.id.suggest_tv);
		day = (TextView)view.findViewById(R.id.period_days_tv);
		content = (RelativeLayout)view.findViewById(R.id.item_content_rl);
		top = (ImageView)view.findViewById(R.id.top_line_btn_iv);
		bottom = (ImageView)view.findViewById(R.id.bottom_line_btn_iv);
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden line also gives up its space in the row.
	 */
	public void hideBottomLine() {
		bottom.setVisibility(View.GONE);
	}
	
	public void showBottomLine() {
		bottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * showTopThick and hiteTopThick only swap the top line's background drawable; the view stays
	 * visible either way.
	 */
	public void showTopThick() {
		top.setBackgroundResource(R.drawable.main_nav_bar_whole_top);
	}
	
	public void hiteTopThick() {
		top.setBackgroundResource(R.drawable.period_calendar_up_line);
	}
	
	public RelativeLayout getContent() {
		return content;
	}
	
	public View getView() {
		return view;
	}
	
	public ImageView getLeftIcon() {
		return leftIcon;
	}
	
	public ImageView getRightIcon() {
		return rightIcon;
	}
	
	public TextView getToday() {
		return today;
	}
	
	public TextView getDay() {
		return day;
	}
}
