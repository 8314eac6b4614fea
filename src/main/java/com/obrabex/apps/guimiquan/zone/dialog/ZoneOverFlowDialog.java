/*
 * Builds the drop-down "more" menu for a user's zone page and sends each tapped row to an action.
 * The rows depend on the shared ZoneEntity's friend, waiting, blacklist and hidden-activity flags.
 * The constructor runs init, which picks one of three builders. Each builder makes an item list
 * and a callback whose switch positions must stay in the same order as that list. Actions open the
 * profile screen, start card sharing, open a report dialog, or close this menu and open a
 * follow-up dialog. The hide toggle is the one action that writes back to the entity and rebuilds
 * the menu.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.report.ReportUserDialog;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.UserInfoActivity;
import com.obrabex.apps.guimiquan.share.util.CardShareUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimiquan.zone.model.HideHerFriendActiveModel;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class ZoneOverFlowDialog {
    
    private Activity activity;
    private ZoneEntity zoneEntity;
    private View parent;
    private Bundle activityResultBundle;
    
    private OverFlowDialog overFlowDialog;
    
    public ZoneOverFlowDialog(Activity activity, ZoneEntity zoneEntity, View parent, Bundle activityResultBundle) {
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        this.parent = parent;
        this.activityResultBundle = activityResultBundle;
        
        init();
    }
    
    private void init() {
        ULog.d("");
        // The friend flag is checked first, so a friend whose isWaiting is also true still gets
        // the seven-item friend menu; isWaiting only matters for non-friends.
        if (zoneEntity.isMyFriend) {
            initIsFriend(zoneEntity.isInMyBlackList, zoneEntity.hideHerFriendActive);
        } else {
            if (zoneEntity.isWaiting) {
                initIsWaiting(zoneEntity.isInMyBlackList);
            } else {
                initNotFriend(zoneEntity.isInMyBlackList);
            }
            
        }
    }
    
    private void initNotFriend(boolean isInBlackList) {
        // The callback below matches rows by index, so the add order here fixes the meaning of
        // positions 0 to 3; inserting a row means shifting every later case.
        List<OverFlowDialog.OverFlowItem> list = new ArrayList<OverFlowDialog.OverFlowItem>();
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_user_info, "查看资料"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_send_card, "发送名片"));
        // Only the label changes with the blacklist state; either label sits at position 2 and
        // calls the same blackName, which leaves the direction to ZoneBlackNameDialog.
        if (isInBlackList) {
        	list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_black_name, "移出黑名单"));
        } else {
        	list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_black_name, "拉黑"));
        }
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_report, "举报"));
        
        // Replaces the field, so show and dismiss act on whichever menu was built last.
        overFlowDialog = new OverFlowDialog(activity, parent, list, new AbsDropDownDialog.Callback() {
            
            @Override
            public void onClick(int position) {
                switch (position) {
                case 0:
                    gotoUserInfoActivity();
                    break;
                case 1:
                    sendHerCard();
                    break;
                case 2:
                	blackName();
                	break;
                case 3:
                	reportPerson();
                	break;
                default:
                    break;
                }
            }
        });
    }
    
    /**
     * The rows and position mapping are the same as for a non-friend; the pending state does not
     * add or remove any entries.
     */
    private void initIsWaiting(boolean isInBlackList) {
        List<OverFlowDialog.OverFlowItem> list = new ArrayList<OverFlowDialog.OverFlowItem>();
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_user_info, "查看资料"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_send_card, "发送名片"));
        if (isInBlackList) {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_black_name, "移出黑名单"));
        } else {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_black_name, "拉黑"));
        }
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_report, "举报"));
        
        overFlowDialog = new OverFlowDialog(activity, parent, list, new AbsDropDownDialog.Callback() {
            
            @Override
            public void onClick(int position) {
                
                switch (position) {
                case 0:
                    gotoUserInfoActivity();
                    break;
                case 1:
                    sendHerCard();
                    break;
                case 2:
                    blackName();
                    break;
                case 3:
                    reportPerson();
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    private void initIsFriend(boolean isInBlackList, boolean hideHerFriendActive) {
        // Seven rows. For example, a friend who is not blacklisted and whose activity is hidden
        // gets the block label at 4, report at 5 and the unhide label at 6.
        List<OverFlowDialog.OverFlowItem> list = new ArrayList<OverFlowDialog.OverFlowItem>();
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_user_info, "查看资料"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_send_card, "发送名片"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_rename, "备注名"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_delete, "删除"));
        if (isInBlackList) {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_black_name, "移出黑名单"));
        } else {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_black_name, "拉黑"));
        }
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_report, "举报"));
		// The last row's label reflects the current hidden state, and the tap at position 6 sends
		// the opposite of it.
		if (hideHerFriendActive) {
			list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_notifications_block,"取消屏蔽"));
		} else {
			list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_overflow_dialog_notifications_block,"屏蔽动态"));
		}
        
        overFlowDialog = new OverFlowDialog(activity, parent, list, new AbsDropDownDialog.Callback() {
            @Override
            public void onClick(int position) {
                switch (position) {
                case 0:
                    gotoUserInfoActivity();
                    break;
                case 1:
                    sendHerCard();
                    break;
                case 2:
                    renameFriend();
                    break;
                case 3:
                	removeFriend();
                    break;
                case 4:
                    blackName();
                    break;
                case 5:
                	reportPerson();
                    break;
                case 6:
                	// Negates the value captured when this menu was built. A menu built with false
                	// sends true. The menu is only rebuilt on success, so after a failed request
                	// the next tap sends the same value again.
                	hideHerFriendActive(!hideHerFriendActive);
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    private void sendHerCard() {
    	CardShareUtil.startToShareBCard(activity, zoneEntity);
    }
    
    /**
     * 屏蔽其动态
     * @param hide 屏蔽该好友的动态(true)，取消屏蔽该好友的动态(false)
     */
	private void hideHerFriendActive(final boolean hide) {
		// The request is asynchronous. On failure the entity is left unchanged and only a
		// network-failure tip is shown.
		HideHerFriendActiveModel.request(activity, zoneEntity.uid, hide,new HideHerFriendActiveModel.OnRequestCallback() {
			@Override
			public void onSucc() {
				if (hide) {
					Tip.show(activity, "已屏蔽该好友的动态");
				} else {
					Tip.show(activity, "已取消屏蔽");
				}
				// Writing the new flag into the shared entity and then rebuilding makes the row
				// label and the captured value both flip, so the next tap undoes this one.
				zoneEntity.hideHerFriendActive = hide;
				initIsFriend(zoneEntity.isInMyBlackList,zoneEntity.hideHerFriendActive);
			}

			@Override
			public void onFail() {
				Tip.show(activity, R.string.network_failed);
			}
		});
	}
    
    private void reportPerson() {
    	// All three counted actions use the same event id and differ only by label. Sending a
    	// card, renaming and removing record nothing here.
    	MtaNewCfg.count(activity, "v310_homepage_more", "report");
    	// Unlike rename, remove and block, this opens the report dialog without dismissing the
    	// menu first.
    	ReportUserDialog dialog = new ReportUserDialog(activity, zoneEntity.uid);
    	dialog.show();
    }
    
    private void renameFriend() {
        // Closes the menu before the follow-up dialog opens, so the two are not shown at once.
        dismiss();
        ZoneRenameFriendDialog renameFriendDialog = new ZoneRenameFriendDialog(activity, zoneEntity);
        renameFriendDialog.show();
    }
    
    private void removeFriend() {
        dismiss();
        // Hands over the caller's result bundle, so a successful delete can flag itself in it for
        // the host screen.
        ZoneRemoveFriendDialog dialog = new ZoneRemoveFriendDialog(activity, zoneEntity, activityResultBundle);
        dialog.show();
    }
    
    private void blackName() {
    	MtaNewCfg.count(activity, "v310_homepage_more", "black");
        dismiss();
        ZoneBlackNameDialog dialog = new ZoneBlackNameDialog(activity, zoneEntity);
        dialog.show();
    }
    
    private void gotoUserInfoActivity() {
    	MtaNewCfg.count(activity, "v310_homepage_more", "moredata");
        Intent mainIntent = new Intent(activity, UserInfoActivity.class);
        // Passes the whole entity under the key "entity", which UserInfoActivity has to read under
        // the same key.
        mainIntent.putExtra("entity", zoneEntity);
        activity.startActivity(mainIntent);
    }
    
    /**
     * Called by the host, and also internally before the follow-up dialogs open.
     */
    public void dismiss() {
        if (overFlowDialog != null) {
            overFlowDialog.dismiss();
        }
    }
    
    public void show() {
        if (overFlowDialog != null) {
            overFlowDialog.show();
        }
    }
}
