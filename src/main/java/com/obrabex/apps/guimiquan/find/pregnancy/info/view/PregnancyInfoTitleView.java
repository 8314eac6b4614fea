/*
 * Binds the page title bar and sends taps on back, more, previous and next to one shared listener.
 * It also shows a pregnancy day count as weeks and days.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class PregnancyInfoTitleView {
	private View backBtn;
	private View moreBtn;
	private ImageButton previousDayBtn;
	private TextView pregnantDayCntTxt;
	private ImageButton nextDayBtn;
	
	public PregnancyInfoTitleView(Activity activity) {
		initView(activity);
	}

	private void initView(Activity activity) {
		backBtn = activity.findViewById(R.id.find_pregnancy_html_title_back);
		moreBtn = activity.findViewById(R.id.find_pregnancy_html_title_more);
		previousDayBtn = (ImageButton) activity.findViewById(R.id.find_pregnancy_html_title_previous_pregnancy_week);
		pregnantDayCntTxt = (TextView) activity.findViewById(R.id.find_pregnancy_html_title_chooser_txt);
		nextDayBtn = (ImageButton) activity.findViewById(R.id.find_pregnancy_html_title_next_pregnancy_week);
	}
	
	/**
	 * One listener serves all four buttons, so it has to tell them apart by the clicked view. The
	 * day-count text gets no listener here.
	 */
	public void setAllOnClickListener(OnClickListener onClickListener) {
		backBtn.setOnClickListener(onClickListener);
		moreBtn.setOnClickListener(onClickListener);
		previousDayBtn.setOnClickListener(onClickListener);
		nextDayBtn.setOnClickListener(onClickListener);
	}
	
	public void render(int pregnantDaysCnt) {
		renderPregnantDayCntTxt(pregnantDaysCnt, pregnantDayCntTxt);
	}

	/**
	 * Splits the count into whole weeks and leftover days, drops any zero part, and joins the
	 * parts with + only when both are present. For example, 45 gives 6周+3天, 14 gives 2周, 3 gives
	 * 3天, and 0 gives empty text. Being static, it can format any TextView without an instance.
	 */
	public static void renderPregnantDayCntTxt(int pregnantDaysCnt, TextView pregnantDayCntTxt) {
		int week = pregnantDaysCnt / 7;
		int day = pregnantDaysCnt % 7;

		String weekTxt = week == 0 ? "" : week + "周";
		String dayTxt = day == 0 ? "" : day + "天";
		String weekDayTxt = weekTxt + (("".equals(weekTxt) || "".equals(dayTxt)) ? "" : "+") + dayTxt;
		pregnantDayCntTxt.setText(weekDayTxt);
	}
	
	public View getMoreBtn() {
		return this.moreBtn;
	}
}
