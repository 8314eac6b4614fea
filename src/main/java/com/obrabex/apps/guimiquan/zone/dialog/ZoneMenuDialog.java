/*
 * The constructor builds a list of labels and a parallel list of actions. GmqMenuDialog reports
 * the tapped row, and the action at that index runs. Labels and actions are always added in pairs,
 * so the two lists stay aligned. On one's own zone the constructor returns before the dialog
 * exists, and show then does nothing.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.report.ReportUserDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of ZoneMainActivity, built from the entity as it was when the page loaded. On
 * one's own zone it offers nothing. A friend can be renamed, removed, blacklisted or reported;
 * anyone else can be added (while requests are left), blacklisted or reported.
 */
public class ZoneMenuDialog {

    private Activity activity;
    private ZoneEntity zoneEntity;
    private int addFriendLeftTime;
    /**
     * Action i runs for menu label i.
     */
    private List<Runnable> actions = new ArrayList<Runnable>();
    private GmqMenuDialog menuDialog;

    public ZoneMenuDialog(Activity activity, ZoneEntity zoneEntity, boolean isChatEnter, String myUid,
            int addFriendLeftTime) {
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        this.addFriendLeftTime = addFriendLeftTime;
        // Returning here leaves menuDialog null, which show checks for.
        if (zoneEntity.uid.equals(myUid)) {
            return;
        }
        List<String> labels = new ArrayList<String>();
        // Friends get rename and remove entries. For anyone else, the add entry appears only while
        // no request is waiting.
        if (zoneEntity.isMyFriend) {
            labels.add("备注名");
            actions.add(new Runnable() {
                public void run() {
                    new ZoneRenameFriendDialog(ZoneMenuDialog.this.activity, ZoneMenuDialog.this.zoneEntity).show();
                }
            });
            labels.add("删除");
            actions.add(new Runnable() {
                public void run() {
                    new ZoneRemoveFriendDialog(ZoneMenuDialog.this.activity, ZoneMenuDialog.this.zoneEntity, null).show();
                }
            });
        } else if (!zoneEntity.isWaiting) {
            labels.add("加为好友");
            actions.add(new Runnable() {
                public void run() {
                    addFriend();
                }
            });
        }
        // The label depends on the blacklist state, but both labels open the same dialog.
        labels.add(zoneEntity.isInMyBlackList ? "移出黑名单" : "拉黑");
        actions.add(new Runnable() {
            public void run() {
                new ZoneBlackNameDialog(ZoneMenuDialog.this.activity, ZoneMenuDialog.this.zoneEntity).show();
            }
        });
        labels.add("举报");
        actions.add(new Runnable() {
            public void run() {
                new ReportUserDialog(ZoneMenuDialog.this.activity, ZoneMenuDialog.this.zoneEntity.uid).show();
            }
        });
        menuDialog = new GmqMenuDialog(activity, labels, new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int position) {
                // position is the row tapped and indexes straight into actions.
                actions.get(position).run();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void addFriend() {
        // The count of requests left is the value given at construction. At zero, a tip is shown
        // instead of the dialog.
        if (addFriendLeftTime <= 0) {
            Tip.show(activity, R.string.zone_tip_add_friend_no_chance);
            return;
        }
        new ZoneAddFriendDialog(activity, zoneEntity.uid, 1, new ZoneAddFriendDialog.Callback() {
            @Override
            public void onSucc() {
                // Success marks the entity as waiting, but this menu keeps its add entry because
                // the labels were fixed when it was built.
                zoneEntity.isWaiting = true;
            }

            @Override
            public void onFail(int resultCode) {
            }
        }).show();
    }

    public void show() {
        if (menuDialog != null) {
            menuDialog.show();
        }
    }
}
