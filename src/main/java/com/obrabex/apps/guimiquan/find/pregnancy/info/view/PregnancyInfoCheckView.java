/*
 * Binds the prenatal check card in an activity's layout and fills its three text views. They show
 * either the next check's countdown, date and key points, or a closing message once all checks are
 * over.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;

public class PregnancyInfoCheckView {
	private View container; 
	private TextView daysLeftTxt; // 距离下次产检天数或第几次产检提醒
	private TextView checkDateTxt; // 产检日期
	private TextView pregnancyCheckImportantPoints; // 产检要点
	
	public PregnancyInfoCheckView(Activity activity) {
		initView(activity);
	}
	
	private void initView(Activity activity) {
		container = activity.findViewById(R.id.find_pregnancy_html_check_container);
		daysLeftTxt = (TextView) activity.findViewById(R.id.find_pregnancy_html_check_days_left_txt);
		checkDateTxt = (TextView) activity.findViewById(R.id.find_pregnancy_html_check_date_txt);
		pregnancyCheckImportantPoints = (TextView) activity.findViewById(R.id.find_pregnancy_html_check_points_txt);
	}
	
	/**
	 * A positive daysLeftBeforeCheck shows the countdown, e.g. 5 gives 距离下次产检还有5天. Zero or a
	 * negative value shows the check number instead, e.g. checkTimes 3 gives 第3次产检提醒. The date is
	 * formatted by PregnancyTimeUtil as year, month and day.
	 */
	public void render(int daysLeftBeforeCheck, int checkTimes, long dateInMillis,
			String pregnancyCheckImportantPointsStr) {
		if (daysLeftBeforeCheck > 0) {
			daysLeftTxt.setText(String.format("距离下次产检还有%d天", daysLeftBeforeCheck));
		} else {
			daysLeftTxt.setText(String.format("第%d次产检提醒", checkTimes));
		}
		checkDateTxt.setText(PregnancyTimeUtil.convertLongToDateYearMonthDay(dateInMillis));
		pregnancyCheckImportantPoints.setText(pregnancyCheckImportantPointsStr);
	}
	
	/**
	 * Puts the closing message in the countdown text and hides the date and key-point views.
	 */
	public void renderEndView() {
		daysLeftTxt.setText("所有产检都结束啦~\n一起迎接宝宝的出生吧∩_∩");
		checkDateTxt.setVisibility(View.GONE);
		pregnancyCheckImportantPoints.setVisibility(View.GONE);
	}
	
	public void setOnClickListener(OnClickListener onClickListener) {
		container.setOnClickListener(onClickListener);
	}
}
