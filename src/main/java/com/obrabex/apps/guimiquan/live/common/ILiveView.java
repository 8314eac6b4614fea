/*
 * Callbacks that a live screen offers its presenter: status and owner rendering, ending with a
 * result or just closing, alert dialogs, and a query for whether the activity is resumed.
 */
package com.obrabex.apps.guimiquan.live.common;

import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.live.result.LiveResultEntity;
import com.obrabex.apps.guimiquan.live.userintereact.LiveOwnerView;

public interface ILiveView {
    void updateStateView(String stateString, boolean isShowLoading);

    void updateUserView(LiveOwnerView.LiveOwnerInfo liveOwnerInfo);

    /**
     * 直播结束
     */
    void finishLive(LiveResultEntity liveResultEntity);
    void finishActivity();
    void showAlertDialog(String title, String text1, String text2, GmqAlertDialog.Callback callback);
    boolean isActivityResumed();


}
