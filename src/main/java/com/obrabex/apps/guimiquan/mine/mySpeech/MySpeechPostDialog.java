/*
 * Builds a two-entry menu (share, delete) for one of the user's posts; the constructor creates the
 * dialog, so show() can be called right away. Delete asks for confirmation, sends the delete
 * request, and on success shows a tip and calls the optional RefreshListener. Share sets the post
 * type and id on the given popup and starts sharing through it.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.mine.myCollection.RefreshListener;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MySpeechPostDialog {
	private Activity activity;
	private GmqMenuDialog dialog;
	private BaseItemEntity itemEntity;
	private RefreshListener listener;
	private SharePopupWindow popupWindow;
	
	public MySpeechPostDialog(Activity activity, BaseItemEntity itemEntity, RefreshListener listener, SharePopupWindow popupWindow) {
		this.activity = activity;
		this.itemEntity = itemEntity;
		this.listener = listener;
		this.popupWindow = popupWindow;
		initDialog();
	}
	
	public void show() {
		dialog.show();
	}
	
	private void initDialog() {
		List<String> strList = new ArrayList<String>();
		strList.add("分享");
		strList.add("删除");
		dialog = new GmqMenuDialog(activity, strList, new GmqMenuDialog.Callback() {
			@Override
			public void onItemClick(int position) {
				// Positions follow the order of strList: 0 is share, 1 is delete.
				switch(position) {
					case 0:share();break;
					case 1:delete();break;
					default:break;
				}
			}
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void delete() {
		String message = "确定要删除该帖子吗？";
		// The item must be a TextItemEntity, otherwise the cast throws ClassCastException; share()
		// has the same requirement.
		TextItemEntity postEntity = (TextItemEntity)itemEntity; 
		// The points-deduction note is added only when the post is not already marked deleted.
		if(postEntity.isDeleted() == 0){
			message = message + "删除帖子扣5积分。";
		}			
		
		new GmqAlertDialog(activity, message, "确定", "取消", new com.obrabex.apps.guimiquan.dialog.GmqAlertDialog.Callback() {
			@Override
			public void onCancel() {
			}
			@Override
			public boolean onOk() {
				MtaNewCfg.count(activity, 
						"v180_delete", 
						"delete_post_my");
				new MineDataMaker().deleteMyPost(activity,new HttpListener() {
					@Override
					public void onReceive(int ret, JSONObject response) {
						Tip.show(activity, R.string.myspeech_tip_deleted_success);
						// The listener is optional, so a null one just skips the refresh after a
						// successful delete.
						if(listener != null) {
							listener.onRefresh();
						}
					}
					@Override
					public void onError() {
						Tip.show(activity, R.string.myspeech_tip_deleted_failed);
					}}, 
					itemEntity.getId());
				return true;
			}
		}).show();
	}
	
	private void share() {
		TextItemEntity postEntity = (TextItemEntity)itemEntity;
		// Sets the post type and the id on the popup before sharing starts, and enables the
		// share-to-friends entry.
		this.popupWindow.setPostType(1, postEntity.getId());
		this.popupWindow.setHasShareToFriendsItem(true);
		GmsUtil.startToShare(activity, postEntity, popupWindow);
	}
}
