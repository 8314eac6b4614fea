/*
 * Runs the add-time flow for a group chat. A confirm dialog opens first. On OK, the caller's
 * onConfirm runs, then addTime shows a loading dialog and calls TopicGroupTalkModel. On success,
 * the group's deadline is updated in TopicGroupMineModel and a one-button dialog shows the time
 * added. On failure, a tip is shown, and onFail is called only for positive error codes.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;

class TopicGroupTalkAddTimeLogic {
    interface Callback {
        public void onConfirm();
        public void onFail();
    }
    
    static void showAddTimeTipsDialog(final Activity activity,
            final String groupId, 
            final String icon,
            final Callback callback) {
        String contentStr = "倒计时结束，群聊即将销毁，是否要为群聊加时?";
        TopicGroupTalkAddTimeDialog confirmDialog = new TopicGroupTalkAddTimeDialog(activity, "群聊加时",
                contentStr, icon, "确认", "取消", new TopicGroupTalkAddTimeDialog.Callback() {

                    // Cancelling only closes the dialog. The caller's Callback is not told.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        // onConfirm fires before the request is sent, so it does not mean the time
                        // was added.
                        if (callback != null) {
                            callback.onConfirm();
                        }

                        addTime(activity, groupId, icon, callback);
                    }

                });
        confirmDialog.show();
    }
    
    static void addTime(final Activity activity, String id, final String icon,
            final Callback callback) {
        GmqLoadingDialog.create(activity);
        TopicGroupTalkModel.addTime(activity, id, new TopicGroupTalkModel.Callback() {
            
            @Override
            public void onSuccess(TopicGroupTalkAddTimeEntity entity) {
                // The loading dialog is cancelled and the result shown only while the activity is
                // alive.
                if (null != activity && !activity.isFinishing()) {
                    GmqLoadingDialog.cancel();
                    // Stores the absolute deadline from TopicGroupTalkAddTimeEntity.parse so other
                    // screens see the extended countdown.
                    TopicGroupMineModel.getInstance().update(entity.getId(), entity.getDeadLine());
                    String contentStr = "成功为本群加时<br><font color=\"#ff5e5e\">"
                            + getTimeString(entity.getAddedTime()) + "</font>";
                    TopicGroupTalkAddTimeDialog resultDialog = new TopicGroupTalkAddTimeDialog(activity, "群聊加时",
                            contentStr, icon, "确认", null, null);
                    resultDialog.show();
                }
            }
            
            @Override
            public void onError(int errorNo, String msg) {
                GmqLoadingDialog.cancel();
                // A positive errorNo carries a server message and triggers onFail. Zero or
                // negative codes are shown by GmqTip.showWithRet, and the callback is not called.
                if (errorNo > 0) {
                    GmqTip.show(activity, msg);
                    if (callback != null) {
                        callback.onFail();
                    }
                } else {
                    GmqTip.showWithRet(activity, errorNo);
                }
            }
        });
    }
    
    // Formats a duration in seconds as HH:MM:SS
    static String getTimeString(long timestamp) {
        StringBuilder time = new StringBuilder();
        // For example, 3725 gives hour = 1, minute = 62 % 60 = 2 and second = 3725 % 3600 % 60 =
        // 5, so "01:02:05". Hours are not wrapped, so 100 hours or more print three digits.
        long hour = timestamp / 60 / 60;
        if (hour < 10) time.append(0);
        time.append(hour).append(":");

        long minute = timestamp / 60 % 60;
        if (minute < 10) time.append(0);
        time.append(minute).append(":");

        long second = timestamp % 3600 % 60;
        if (second < 10) time.append(0);
        time.append(second);

        return time.toString();
    }
}
