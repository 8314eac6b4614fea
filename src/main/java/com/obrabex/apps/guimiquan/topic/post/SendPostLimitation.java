/*
 * Decides whether the current user may post video and may create a group by comparing their level
 * with minimums from backend config entry 1. Results go to either or both callbacks; a null
 * callback is skipped. When the config arrives, the thresholds, the group count limit and the
 * enable flag come from its Maintence section. When the fetch fails, fixed levels of 2 for video
 * and 4 for groups are used, and only the boolean is reported.
 */
package com.obrabex.apps.guimiquan.topic.post;

import android.content.Context;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;

public class SendPostLimitation {
	
	public interface GetLevelLimitationCallback {
		void onSucc(boolean isQulifiedToPostVideo, int videoLimit);
		void onFail(boolean isQulifiedToPostVideo);
	}
	
	public interface GetGroupLimitaionCallback {
		void onSucc(boolean isQulifiedToCreateGroup, int createGroupLimit, int createGroupCntLimit, boolean isEnbale);
		void onFail(boolean isQulifiedToCreateGroup);
	}

	public static void isQualified(final Context context, final GetLevelLimitationCallback videoLimitationCallback, 
			final GetGroupLimitaionCallback createGroupCallback) {		
		// The result arrives later through this callback, so callers must act inside their
		// callbacks and not after isQualified returns.
		BackendCfgCenter.getInstance(context).get(1, new BackendCfgCenter.Callback() {			
			@Override
			public void onSucc(int code, IBackendCfg cfg) {
				// The cast requires entry 1 to be a BackendCfgMix; any other type throws
				// ClassCastException here.
				BackendCfgMix bcm = (BackendCfgMix)cfg;
				BackendCfgMix.Maintence maintence = bcm.getMaintence();
				int myLevel = MineInfoModel.instance().getLevel();
				
				if (null != videoLimitationCallback) {
					// Qualified means level is at least the minimum, e.g. level 3 with
					// videoLevelLowest 2 gives true and level 1 gives false.
					videoLimitationCallback.onSucc(myLevel >= maintence.videoLevelLowest, maintence.videoLevelLowest);
				}
				
				if (null != createGroupCallback) {
					createGroupCallback.onSucc(myLevel >= maintence.lowestCreateGroupLevel, maintence.lowestCreateGroupLevel, maintence.createGroupCntLimit, maintence.isCreateGroupEnable);
				}
			}
			
			@Override
			public void onFail(int code) {
				int myLevel = MineInfoModel.instance().getLevel();
				if (null != videoLimitationCallback) {
					videoLimitationCallback.onFail(myLevel >= 2);
				}	
				
				if (null != createGroupCallback) {
					createGroupCallback.onFail(myLevel >= 4);
				}			
			}
		});
		
	}
}
