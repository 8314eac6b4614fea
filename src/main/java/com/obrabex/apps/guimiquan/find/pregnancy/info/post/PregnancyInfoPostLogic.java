/*
 * Post-related helpers: mapping a pregnancy day to a phase before fetching posts, opening a post's
 * detail page with request code 11, and turning that page's result back into a callback.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.post;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;

public class PregnancyInfoPostLogic {
	
	public interface OnGetTextEntityCallback {
		void onGetTextEntity(TextItemEntity textItemEntity, boolean isDelete);
	}
	
	public static void getPregnancyPost(BaseActivity activity, int from, int gestationDay, PregnancyInfoPostModel.HttpCallback callback) {
		PregnancyInfoPostModel.getPregnancyPost(activity, from, caclPhase(gestationDay), callback);
	}
	
	/**
	 * 计算期数
	 */
	public static int caclPhase(int gestationDay) {
		int phase = 1;
		int week = gestationDay/ 7 + 1;
		if (week <= 12) {
			phase = 1;
		} else if (13 <= week && week <= 27) {
			phase = 2;
		} else
			phase = 3;
		return phase;
	}
	
	public static void goToGMSDetail(Activity activity, TextItemEntity textItemEntity) {
		// Request code 11 must match the check in onActivityResult below.
		GmsDetailActivity.start(activity, 
				textItemEntity, 11);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data,
			OnGetTextEntityCallback callback) {
		// Results with other codes or not OK are ignored; a missing "postEntity" extra also ends
		// without a callback.
		if(resultCode == Activity.RESULT_OK && requestCode == 11) {
			TextItemEntity textItemEntity = 
					(TextItemEntity) data.getSerializableExtra("postEntity");
			if(null == textItemEntity) {
				return;
			}
			boolean isDelete = data.getBooleanExtra("deleteEntity", false);
			if(null != callback) {
				callback.onGetTextEntity(textItemEntity, isDelete);
			}
		} 
	}
}
