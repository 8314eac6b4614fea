/*
 * Static helpers for the pregnancy info screen: opening a topic's detail page, getting the current
 * pregnancy day clamped to a valid range, and opening the ultrasound explanation web page only
 * when the device is online.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.NetworkUtil;
import com.obrabex.libs.common.ui.Tip;

public class PregnancyInfoLogic {

	/**
	 * 跳转到话题页
	 */
	public static void goTopicDetail(Activity activity, String topicId){
		Intent intent = new Intent(activity, TopicDetailActivity.class);
		intent.putExtra("topicId", topicId);
		intent.putExtra("from",  9999);
		activity.startActivity(intent);
	}
	
	/**
	 * 获取当前孕期天数
	 */
	public static int getCurrentPregnantDaysCnt(Context context){
		// Clamps to 1..280 days (40 weeks x 7): a stored 0 becomes 1, and 300 becomes 280.
		int pregnantDaysCnt = PregnancyDailyInfoModel.getPregnantDaysCnt(context);
		if(pregnantDaysCnt <= 0){
			pregnantDaysCnt = 1;
		}
		if(pregnantDaysCnt > 40 * 7){
			pregnantDaysCnt = 40 * 7;
		}
		return pregnantDaysCnt;
	}
	
	public static void goToBabyUltrasound(Activity activity){
		// When offline, shows a load-failed tip and opens nothing.
		if(!NetworkUtil.isConnected(activity)){
			Tip.show(activity, R.string.load_failed_tip);
			return;
		}
		ActivityJump.gotoH5Activity(activity, "/gestation/bultrasound_list.html", "B超单解释");
	}
}
