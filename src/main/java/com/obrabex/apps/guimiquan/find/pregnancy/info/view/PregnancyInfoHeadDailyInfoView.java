/*
 * Fills the daily header of the pregnancy page from a PregnancyInfoEntity. It shows the date, the
 * baby image loaded as a circle, a day count, the baby's height and weight, growth notes for baby
 * and mother, and a list of today's tips. Tip rows are inflated into a linear layout and cached,
 * so repeated renders with the same number of tips only replace their text. The class also exposes
 * the whole scroll container, lets the caller toggle the play icon, and handles taps on the baby
 * image.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class PregnancyInfoHeadDailyInfoView {
	private TextView dateTxt; // 日期
	private TextView daysBeforeDueDatetxt; // 距离预产期还有xx天
	private TextView babyHeightTxt; // 宝宝身高
	private TextView babyWeightTxt; // 宝宝体重
	private TextView babyGrowthIntroTxt; // 宝宝发育简介
	private TextView mommyGrowthIntro; // 宝妈发育简介
	private ImageView babyImg; // 宝宝图像
	private LinearLayout todayTipsContainer; // 今日提示
	private View wholeContainer;
	private View playIconImg;
	
	/**
	 * Tip rows that renderTodayTips added to todayTipsContainer, in list order. Only views held
	 * here are ever removed from that container.
	 */
	private List<View> cacheTextViews;
	private Activity activity;
	
	public PregnancyInfoHeadDailyInfoView(Activity activity) {
		cacheTextViews = new ArrayList<View>();
		initView(activity);
	}
	
	private void initView(Activity activity) {
		this.activity = activity;
		dateTxt = (TextView) activity.findViewById(R.id.find_pregnancy_html_ui_schedule_date_txt);
		babyImg = ((ImageView)activity.findViewById(R.id.find_pregnancy_html_ui_weekly_infoes_baby_image));
		daysBeforeDueDatetxt = (TextView)
				activity.findViewById(R.id.find_pregnancy_html_ui_schedule_remain_days_before_due_date_txt);
		babyHeightTxt = (TextView) activity.findViewById(R.id.find_pregnancy_html_ui_baby_height_txt);
		babyWeightTxt = (TextView) activity.findViewById(R.id.find_pregnancy_html_ui_baby_weight_txt);
		babyGrowthIntroTxt = (TextView) activity.findViewById(R.id.find_pregnancy_html_baby_growth_intro);
		mommyGrowthIntro = (TextView) activity.findViewById(R.id.find_pregnancy_html_ui_mom_growth_txt);
		todayTipsContainer =
				(LinearLayout) activity.findViewById(R.id.find_pregnancy_html_ui_remind_container);
		wholeContainer = activity.findViewById(R.id.find_pregnancy_html_scrollview_whole_container);
		playIconImg = activity.findViewById(R.id.find_pregnancy_html_ui_weekly_infoes_baby_image_play_icon);
	}
	
	/**
	 * Every value is read from the entity on each call, so the entity and its tips list must not
	 * be null. The baby image load is handed to BitmapLoader with the type_circle option.
	 */
	public void render(final PregnancyInfoEntity pregnancyInfoEntity) {
		// 日期
		long todayDate = pregnancyInfoEntity.getTodayDate();
		String dateTxtStr = PregnancyTimeUtil.convertLongToDateMonthDay(todayDate);
		dateTxt.setText(dateTxtStr);
		
		// 本周宝宝图片
		BitmapLoader.execute(pregnancyInfoEntity.getShareImg(), babyImg, "type_circle");
		
		// 距离预产期的天数
		long remainingDaysBeforeDueDate = pregnancyInfoEntity.getPregnantDaysCnt();
		renderDaysBeforeDueDate(remainingDaysBeforeDueDate);
				
		// 宝宝身高，体重
		babyHeightTxt.setText(pregnancyInfoEntity.getBabyHeight() + "mm");
		babyWeightTxt.setText(pregnancyInfoEntity.getBabyWeight() + "g");
		
		// 宝宝发育简介, 宝妈发育简介
		babyGrowthIntroTxt.setText(pregnancyInfoEntity.getBabyGrowthTips());
		mommyGrowthIntro.setText(pregnancyInfoEntity.getMomGrowthTips());
		
		// 今日提示
		List<String> todayTips = pregnancyInfoEntity.getTodayTips();
		renderTodayTips(todayTips);
	}
	
	/**
	 * Shows 280 minus the given count followed by 天. For example, a count of 100 shows 180天, and a
	 * count above 280 shows a negative number.
	 */
	private void renderDaysBeforeDueDate(long remainingDaysBeforeDueDate) {
		daysBeforeDueDatetxt.setText((280 - remainingDaysBeforeDueDate) + "天");
	}
	
	private void renderTodayTips(List<String> todayTipsList) {
		// A change in tip count drops every cached row and inflates new ones. Equal counts reuse
		// the rows and only set their text, so an empty list following an empty list changes
		// nothing.
		if (todayTipsList.size() != cacheTextViews.size()) {
			for (View childView : cacheTextViews) {
				todayTipsContainer.removeView(childView);
			}
			cacheTextViews.clear();
			
			for (int i = 0; i < todayTipsList.size(); ++i) {
				String str = todayTipsList.get(i);
				// Inflated without attaching to the parent and then added explicitly, so each row
				// is appended in list order.
				View childView = LayoutInflater.
						from(activity).inflate(R.layout.common_find_pregnancy_information_tips_remind_txt, todayTipsContainer, false);
				cacheTextViews.add(childView);
				TextView txtView = (TextView)childView.findViewById(R.id.find_pregnancy_html_ui_remind_remind_detail_txt);
				txtView.setText(str);
				todayTipsContainer.addView(childView);
			}
		} else {
			for (int i = 0; i < todayTipsList.size(); ++i) {
				String str = todayTipsList.get(i);
				TextView txtView = (TextView)cacheTextViews.get(i).findViewById(R.id.find_pregnancy_html_ui_remind_remind_detail_txt);
				txtView.setText(str);
			}
		}
	}
	
	public View getWholeContainer() {
		return this.wholeContainer;
	}
	
	/**
	 * true hides the play icon as GONE, so it takes no space; false shows it again.
	 */
	public void setPlayIconGone(boolean isGone) {
		if (isGone) {
			playIconImg.setVisibility(View.GONE);
		} else {
			playIconImg.setVisibility(View.VISIBLE);
		}
	}

	public void setBabyImgOnClick(OnClickListener onClickListener) {
		babyImg.setOnClickListener(onClickListener);
	}
}
