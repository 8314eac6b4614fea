/*
 * Looks up the three tool entries on the pregnancy page and sends taps on all of them to a single
 * listener.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.obrabex.apps.guimiquan.R;

public class PregnancyInfoToolsView {
	private View toolsEducationIntro; // 胎教音乐
	private View toolsBabyUltrasound; // 宝宝超音
	private View toolsWeight; // 体重追踪
	
	public PregnancyInfoToolsView(Activity activity) {
		initView(activity);
	}
	
	private void initView(Activity activity) {
		toolsEducationIntro = activity.findViewById(R.id.find_pregnancy_html_tools_education_intro);
		toolsBabyUltrasound = activity.findViewById(R.id.find_pregnancy_html_tools_baby_ultrasound);
		toolsWeight = activity.findViewById(R.id.find_pregnancy_html_tools_weight);
	}
	
	/**
	 * The shared listener receives the tapped view and must tell the three entries apart by it.
	 * Nothing here records which entry was tapped.
	 */
	public void setAllOnClickListener(OnClickListener onClickListener) {
		toolsEducationIntro.setOnClickListener(onClickListener);
		toolsBabyUltrasound.setOnClickListener(onClickListener);
		toolsWeight.setOnClickListener(onClickListener);
	}
}
