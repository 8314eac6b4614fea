/*
 * Drives the live-result screen: it formats the entity's values into strings for the view and
 * handles the action and close buttons. The constructor decides once whether the current user is
 * the anchor, by comparing the logged-in uid with the stream owner's id. That flag picks save or
 * follow for the single action button. Network results come back through callbacks that hide the
 * loading view and then either finish the screen or update the button.
 */
package com.obrabex.apps.guimiquan.live.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.live.list.LiveListPrestener;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.zone.logic.AddFocusLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class LiveResultPresenter {
	private final ILiveResultView mLiveResultView;
	private final LiveResultEntity mLiveResultEntity;
	private final Context mContext;
	/**
	 * Fixed at construction, so logging in later on this screen does not change it.
	 */
	private final boolean mIsAnchor;
	
	public LiveResultPresenter(ILiveResultView liveView,LiveResultEntity resultEntity){
		mContext = GmqApplication.applicationContext;
		this.mLiveResultView = liveView;
		this.mLiveResultEntity = resultEntity;
		// Must come after mLiveResultEntity is assigned, since isAnchor reads its user entity.
		mIsAnchor = isAnchor();
	}
	
	private boolean isAnchor(){
		// Being logged out or having an empty uid both mean viewer, so the equals below never runs
		// on a missing uid.
		if(!LoginBusiness.getInstance().isLogon()){
			return false;
		}
		String uid = MineInfoModel.instance().getUid();
		if(TextUtils.isEmpty(uid)){
			return false;
		}
		return uid.equals(mLiveResultEntity.getUserEntity().mUserId);
	}
	
	public void renderView(){
		renderBackground();
		mLiveResultView.renderHeadIconView(mLiveResultEntity.getUserEntity().mUserIcon);
		mLiveResultView.renderNameView(mLiveResultEntity.getUserEntity().mUserName);
		// Negative values mean unknown and render as placeholders. For example, a duration of 75
		// is passed to convertDuration as 75000, while -1 gives "--:--:--". Counts work the same
		// way: 12 becomes "12" and -1 becomes "--".
		String timeStr = (mLiveResultEntity.getDuration()<0)?"--:--:--":GmqTimeUtil.convertDuration(mLiveResultEntity.getDuration()*1000,true);
		mLiveResultView.renderTimeView(timeStr);
		String audienceStr = (mLiveResultEntity.getAudienceCnt()<0)?"--":String.valueOf(mLiveResultEntity.getAudienceCnt());
		mLiveResultView.renderAudienceCntView(audienceStr);
		String commentStr = (mLiveResultEntity.getCommentCnt()<0)?"--":String.valueOf(mLiveResultEntity.getCommentCnt());
		mLiveResultView.renderCommentCntView(commentStr);
		String likeStr = (mLiveResultEntity.getLikeCnt()<0)?"--":String.valueOf(mLiveResultEntity.getLikeCnt());
		mLiveResultView.renderZanCntView(likeStr);
		renderActionView();
	}
	
	private void renderActionView(){
		boolean isShow = false;
		String actionText = null;
		if(mIsAnchor){
			actionText = "保存直播并关闭";
			// For the anchor, a nonzero close reason shows a notice and leaves the button hidden.
			// Only reason 0 offers saving.
			if(mLiveResultEntity.getCloseReason() != 0){
				Tip.show(mContext, "直播已关闭");
			}else{
				isShow = true;
			}
		}else{
			if(!mLiveResultEntity.isFollowed()){
				actionText = "关注直播";
				isShow = true;
			}else{
				actionText = null;
			}
		}
		mLiveResultView.renderActionView(actionText, isShow);
	}
	
	private void renderBackground(){

		String path = mLiveResultEntity.getBackgroundBitmapPath();
		// With no capture file, the view gets a null bitmap and loads the cover URL instead.
		if(TextUtils.isEmpty(path)){
			mLiveResultView.renderBackgroundView(null, mLiveResultEntity.getCoverUrl());
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_4444 uses 2 bytes per pixel instead of 4, halving this background's memory. If the
		// file cannot be decoded, decodeFile returns null and the view falls back to the cover
		// URL.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		mLiveResultView.renderBackgroundView(bitmap, mLiveResultEntity.getCoverUrl());
		// Deleting the capture right after decoding means a later renderView finds no file, gets
		// null and falls back to the cover.
		delCaptureFile(path);
	}
	
	private void delCaptureFile(String path){
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
	}
	
	public void saveOrFocus(){
		if(mIsAnchor){
			saveLive();
		}else{
			focusAnchor();
		}
	}
	
	public void saveLive(){
		// A positive duration under 10 shows an alert whose OK closes the screen, and saving
		// stops. A duration of 0 or below skips this check.
		if(mLiveResultEntity.getDuration()>0 && !isSupportSave()){
			return;
		}
		if (!NetUtil.isConnected(mContext)) {
			Tip.show(mContext, R.string.unusable_network);
			return;
		}
		if(!checkLoginState()){
			return;
		}
		// The checks run before the loading view appears, so an early return never leaves it
		// showing. Both callbacks hide it.
		String auth = LoginBusiness.getInstance().getAccount().getAuth();
		mLiveResultView.showLoadingView();
		LiveSaveModel.save(mContext, auth, new NHttpRequestHelper.Callback() {
			
			@Override
			public Object doParse(JSONObject data) throws JSONException {
				return null;
			}
			
			@Override
			public void onSuccess(Object result) {
				mLiveResultView.hideLoadingView();
				Tip.show(mContext, "保存成功");
				// Flags the live list to refresh before the screen closes.
				LiveListPrestener.setmIsNeedRefreshList();
				mLiveResultView.finishActivity();
			}
			
			@Override
			public void onError(int errCode, JSONObject data) {
				mLiveResultView.hideLoadingView();
				// The screen stays open on failure, so the anchor can press the button again.
				Toast.makeText(mContext, "直播视频保存失败,请点击重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private boolean isSupportSave(){
		if(mLiveResultEntity.getDuration()<10){
			this.showAlertDialog("直播时长短于10s不支持保存");
			return false;
		}
		return true;
	}
	
	private void showAlertDialog(String errMsg){
		mLiveResultView.showAlertDialog(errMsg, "知道了", null, new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				mLiveResultView.finishActivity();
				return false;
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	private boolean checkLoginState(){
		if(!LoginBusiness.getInstance().isLogon()){
			mLiveResultView.showLoginDialog();
			return false;
		}
		return true;
	}
	
	public void focusAnchor(){
		if(!checkLoginState()){
			return;
		}
		String userId = mLiveResultEntity.getUserEntity().mUserId;
		// This is always false here, because the follow button is only shown while not following.
		boolean isFocus = mLiveResultEntity.isFollowed();
		AddFocusLogic.clickFocus(mContext, userId, isFocus, new AddFocusLogic.FocusRequestCallback() {
			
			@Override
			public void onSucc(boolean isFocusRequest) {
				Tip.show(mContext, mContext.getString(R.string.share_focus_succ));
				// Records the follow and hides the button, so it cannot be pressed twice.
				mLiveResultEntity.setFollowed(true);
				mLiveResultView.renderActionView(null, false);
				ReportClient.report(mContext, "follow_request_send", "source", "live_result");
			}
			
			@Override
			public void onFail(int msgResId) {
				
			}
		});
	}
	
	public void close(){
		// Only viewers flag the live list for refresh on close. For the anchor, the flag is set
		// after a successful save.
		if(!mIsAnchor){
			LiveListPrestener.setmIsNeedRefreshList();
		}
		mLiveResultView.finishActivity();
	}
}
