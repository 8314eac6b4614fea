/*
 * A confirm dialog that toggles whether the profile user is in the current user's blacklist. The
 * dialog text is chosen from the entity's flag when it is built. Confirming sends the add or
 * remove request through ZoneDataMaker. On success the listener flips the entity flags, refreshes
 * the ZoneActivity and resyncs the blacklist ids.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class ZoneBlackNameDialog {
	private Activity activity;
	private ZoneEntity zoneEntity;
	private GmqAlertDialog dialog;
	
	public ZoneBlackNameDialog(Activity activity,ZoneEntity zoneEntity){
		this.activity = activity;
		this.zoneEntity = zoneEntity;
		// The message is fixed at construction time. addBlackName reads the flag again when the
		// user confirms.
		if(zoneEntity.isInMyBlackList){
			dialog = new GmqAlertDialog(activity, "是否确认将该用户移出黑名单", "确定", "取消", callback);
		}else{
			dialog = new GmqAlertDialog(activity, "是否确认将该用户加入黑名单", "确定", "取消", callback);
		}
	}
	
	public void show(){
		dialog.show();
	}
	
	/**
	 * Instance field initialisers run before the constructor body whatever their position, so
	 * callback is already set when it is passed to GmqAlertDialog.
	 */
	private GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback(){
		@Override
		public boolean onOk() {
			addBlackName();
			return true;
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * The request direction follows isInMyBlackList at the moment of confirmation.
	 */
	private void addBlackName(){
		HttpListener listener = new HttpListener(){

			@Override
			public void onReceive(int status, JSONObject data) {
				// The flag is flipped only here, on receive. Adding also drops the friend flag and
				// deletes the local friend record for this uid.
				if(zoneEntity.isInMyBlackList){
					zoneEntity.isInMyBlackList = false;
					Tip.show(activity, R.string.zone_black_name_remove_succ);
				}else{
					MtaNewCfg.count(activity, "v180_blacklist_num");
					zoneEntity.isInMyBlackList = true;
					zoneEntity.isMyFriend = false;
					MineFriendModel.instance().deleteLocalFriend(zoneEntity.uid);
					Tip.show(activity, R.string.zone_black_name_add_succ);
				}
				// The refresh is skipped once the activity is finishing. The cast requires the
				// dialog to be opened from a ZoneActivity.
				if(!activity.isFinishing()){
					((ZoneActivity)activity).setView();
				}
				// The blacklist id list is resynced after both adding and removing.
				MBILModel.instance().syncIdListFromNetwork(true);
			}

			@Override
			public void onError() {
				// The flag is unchanged on error, so it still tells which action failed.
				if(zoneEntity.isInMyBlackList){
					Tip.show(activity, R.string.zone_black_name_remove_failed);
				}else{
					Tip.show(activity, R.string.zone_black_name_add_failed);
				}
			}
			
		};
		
		ZoneDataMaker dataMaker = new ZoneDataMaker();
		if(zoneEntity.isInMyBlackList){
			dataMaker.removeBlackName(activity, zoneEntity.uid, listener);
		}else{
			dataMaker.addBlackName(activity, zoneEntity.uid, listener);
		}
	}
}
