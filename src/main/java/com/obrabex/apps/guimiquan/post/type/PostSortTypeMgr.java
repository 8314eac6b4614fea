/*
 * Checks and submits a post from the type-choosing screen. sumbit first requires a logged-in
 * account, then takes the first chosen type from the activity's list and checks the network. It
 * then fills in the entity's type and auth fields and hands the entity to PostCommonLogic, unless
 * a submit already went through in the last three seconds.
 */
package com.obrabex.apps.guimiquan.post.type;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.post.common.PostCommonLogic;
import com.obrabex.apps.guimiquan.post.common.PostEntity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

public class PostSortTypeMgr {
	private PostSortTypeActivity activity = null;
	/**
	 * Time in ms of the last submit that passed the throttle; starting at 0 lets the first call
	 * through.
	 */
	private long beforeTime = 0;
	public PostSortTypeMgr(PostSortTypeActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Synchronized on this manager, so concurrent calls read and update beforeTime one at a time.
	 */
	public synchronized void sumbit(PostEntity postEntity){
		if(activity.getLoginBusiness().isLogon()){
			activity.initLoginData();
		}else{
			Tip.show(activity, activity.getResources().getString(R.string.post_no_login));
			return;
		}
		String typeId = "";
		boolean isChoice = false;
		// Only the first entry with isChoosed set is used; an empty list leaves isChoice false and
		// shows the no-choice tip.
		for(PostTypeChooseEntity faverPojo : activity.getFaverPojos()){
			if(faverPojo.isChoosed){
				typeId = faverPojo.id;
				isChoice = true;
				break;
			}
		}
		if(isChoice == false || typeId.equals("")){
			Tip.show(activity, activity.getResources().getString(R.string.post_type_no_choice));
			return;
		}
		
		if(!NetUtil.isConnected(activity)){
			Tip.show(activity, activity.getResources().getString(R.string.connect_failed));
			return;
		}
		postEntity.setTypeId(typeId);
		postEntity.setAuth(activity.getAccount().getAuth());
		postEntity.setPauth(activity.getAccount().getPauth());
		long currentTime = System.currentTimeMillis();
		// 3秒内不重复提交
		if(currentTime - beforeTime < 3*1000){
			// A dropped call shows no tip and leaves beforeTime alone: after a submit at 10,000
			// ms, a call at 12,500 ms is dropped and one at 13,000 ms goes through.
			return;
		}else{
			beforeTime = currentTime;
			PostCommonLogic.initCommontLogic().submitPost(activity, postEntity);
		}
	}

}
