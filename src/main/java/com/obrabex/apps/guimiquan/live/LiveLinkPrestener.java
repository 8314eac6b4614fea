/*
 * Opens a live room from its id. goLive first checks the network and the Android API level, then
 * getLiveData requests the live detail while a loading dialog is scheduled to appear only if the
 * reply is slow. The callback drops that pending dialog and any shown dialog, then branches: a
 * live that is still running opens the audience screen, and a closed one opens the result screen
 * through createLiveResultEntity.
 */
package com.obrabex.apps.guimiquan.live;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.live.audience.LiveAudienceActivity;
import com.obrabex.apps.guimiquan.live.common.LiveUserEntity;
import com.obrabex.apps.guimiquan.live.list.LiveListModel;
import com.obrabex.apps.guimiquan.live.result.LiveResultActivity;
import com.obrabex.apps.guimiquan.live.result.LiveResultEntity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveLinkPrestener {
	
	public static void goLive(Activity activity, String liveId) {
		if(!NetUtil.isConnected(activity)) {
			Tip.show(activity, R.string.common_net_error);
			return;
		}
		
		// Devices below API 14 get a "not supported" tip and no request is made.
		if(Build.VERSION.SDK_INT < 14) { // 低于14，不支持直播
			Tip.show(activity, activity.getString(R.string.live_not_support));
			return;
		}
		
		getLiveData(activity, liveId);
	}
	
	private static void getLiveData(final Activity activity, String liveId) {
		// The no-argument Handler binds to the calling thread's Looper, so goLive must run on a
		// Looper thread such as the main thread. The 1000 ms delay means a reply that arrives
		// within a second never shows the dialog.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				GmqLoadingDialog.create(activity);
			}
		}, 1000);
		
		// A logged-out user sends a null auth, and the detail is still requested.
		String auth = LoginBusiness.getInstance().isLogon()?
				LoginBusiness.getInstance().getAccount().getAuth() : null;
				
		LiveListModel.getLiveDetail(activity, auth, 
				liveId, new NHttpRequestHelper.Callback<LiveItemEntity>() {
			
			@Override
			public void onSuccess(LiveItemEntity liveItemEntity) {
				// Clearing the handler first cancels the delayed dialog even when the activity is
				// finishing, so no dialog pops up after the reply.
				handler.removeCallbacksAndMessages(null);
				if(activity.isFinishing()) {
					return;
				}
				// Closes the dialog in case the one-second delay had already passed.
				GmqLoadingDialog.cancel();
				
				// For an ended live the result screen opens and a tip is shown on the application
				// context, which does not depend on the activity.
				if(liveItemEntity.getLiveDetailEntity().isClosed()) {
					LiveResultEntity liveResultEntity = createLiveResultEntity(liveItemEntity);
					LiveResultActivity.start(activity, liveResultEntity);
					GmqTip.show(GmqApplication.applicationContext, "来晚啦，直播已经结束了");
					return;
				}
				
				LiveAudienceActivity.start(activity, liveItemEntity);
			}
			
			@Override
			public void onError(int ret, JSONObject data) {
				handler.removeCallbacksAndMessages(null);
				if(activity.isFinishing()) {
					return;
				}
				GmqLoadingDialog.cancel();
				
				GmqTip.showWithRet(GmqApplication.applicationContext, ret);
			}
			
			@Override
			public LiveItemEntity doParse(JSONObject jsonObject) throws JSONException {
				// getJSONObject throws JSONException when "data" is missing, so a malformed reply
				// does not reach onSuccess.
				JSONObject jsonData = jsonObject.getJSONObject("data");
				return LiveItemEntity.parseExtraData(jsonData);
			}
		});
	}
	
	private static LiveResultEntity createLiveResultEntity(LiveItemEntity liveItemEntity) {
		LiveResultEntity liveResultEntity = new LiveResultEntity();
		liveResultEntity.setLiveId(liveItemEntity.getId());
		PostAuthorEntity postAuthorEntity = liveItemEntity.getAuthorEntity();
		liveResultEntity.setUserEntity(new LiveUserEntity(
				postAuthorEntity.getId(), postAuthorEntity.getIcon(), postAuthorEntity.getNickName()));
		liveResultEntity.setFollowed(liveItemEntity.getLiveDetailEntity().isFollowed());
		// The four statistics are not read from the item entity; each is stored as -1L.
		liveResultEntity.setCommentCnt(-1L);
		liveResultEntity.setDuration(-1L);
		liveResultEntity.setLikeCnt(-1L);
		liveResultEntity.setAudienceCnt(-1L);
		
		return liveResultEntity;
	}
	
}
