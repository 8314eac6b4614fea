/*
 * Shows a confirmation dialog before deleting a friend and sends the delete request only after OK
 * is pressed. The message is chosen by asking MineFriendModel whether a talk relation remains
 * after deletion. On success the shared ZoneEntity and the friend model are updated. When the host
 * is a ZoneActivity that is still open, its view is refreshed and a removal flag is written to the
 * caller's result bundle.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.libs.common.ui.Tip;

public class ZoneRemoveFriendDialog {

    private Activity activity;
    private ZoneEntity zoneEntity;
    private GmqAlertDialog dialog;
    private Bundle activityResultBundle;
    
    public ZoneRemoveFriendDialog(Activity activity, ZoneEntity zoneEntity, Bundle activityResultBundle) {
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        this.activityResultBundle = activityResultBundle;
        
        String msg = "确认将蜜友\"" + zoneEntity.name + "\"删除？\n" + "将同时删除与该蜜友的聊天记录。";
        String wenmiMsg = "是否确认将闺蜜" + zoneEntity.name + "删除?";
        // When a talk relation survives the delete, the shorter message is shown and the warning
        // about deleting chat history is dropped.
        if(MineFriendModel.instance().isInTalkRelationAfterDeleteFriend(zoneEntity.uid)){
            msg = wenmiMsg;
        }
        
        dialog = new GmqAlertDialog(activity, msg, "确定", "取消", callback);
    }
    
    public void show() {
        dialog.show();
    }
    
    private GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {

        @Override
        public boolean onOk() {
        	MtaNewCfg.count(activity, "v180_delete_girls");
            sendRemoveFriendRequest();
            // Returns true as soon as the request has started; the outcome arrives later through
            // the callback's tips.
            return true;
        }

        @Override
        public void onCancel() {
            
        }
        
    };
    
    private void sendRemoveFriendRequest() {
        com.obrabex.apps.guimiquan.mine.friend.MineFriendModel.DeleteFriendCallBack callback = new com.obrabex.apps.guimiquan.mine.friend.MineFriendModel.DeleteFriendCallBack() {
            
            @Override
            public void onSuccess() {
                Tip.show(activity, R.string.delete_friend_successful);
                // Clearing the flag on the shared entity means a menu rebuilt from it afterwards
                // uses the non-friend rows.
                zoneEntity.isMyFriend = false;
                MineFriendModel.instance().afterDeleteFriend(zoneEntity.uid);
                // The view refresh and the BUNDLE_KEY_REMOVE_FRIEND flag depend on the same check.
                // If the activity is finishing or is another type, the entity and model still
                // change but the bundle is not marked.
                if (!activity.isFinishing() && activity instanceof ZoneActivity) {
                    ((ZoneActivity) activity).setView();
                    activityResultBundle.putBoolean("BUNDLE_KEY_REMOVE_FRIEND", true);
                }
            }
            
            @Override
            public void onFail() {
                Tip.show(activity, R.string.delete_friend_failed);
            }
        };
        MineFriendModel.instance().deleteFriend(zoneEntity.uid, callback);
    }
}
