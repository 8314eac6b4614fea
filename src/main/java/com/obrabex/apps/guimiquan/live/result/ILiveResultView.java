/*
 * Contract the live-result screen implements, so the presenter can push formatted strings, images,
 * button state and dialogs to it without touching Android views directly.
 */
package com.obrabex.apps.guimiquan.live.result;

import android.graphics.Bitmap;

import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;

interface ILiveResultView {
	void renderBackgroundView(Bitmap bitmap,String url);
	void renderHeadIconView(String url);
	void renderNameView(String name);
	void renderTimeView(String timeStr);
	void renderAudienceCntView(String cnt);
	void renderCommentCntView(String cnt);
	void renderZanCntView(String cnt);
	/**
	 * When isShow is false the button is hidden and text is not used.
	 */
	void renderActionView(String text,boolean isShow);
	
	void showLoginDialog();
	void showLoadingView();
	void hideLoadingView();
	void showAlertDialog(String title,String content,String OkBtnTxt,GmqAlertDialog.Callback callback);
	void finishActivity();
}
