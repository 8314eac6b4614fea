/*
 * Shows a text-input dialog for setting a friend's remark name, limited to renameMaxLength
 * characters. show first fills the field with the remark stored in MineFriendModel. OK trims the
 * text and sends it through ZoneDataMaker. Only a zero status counts as saved. It then updates the
 * ZoneEntity, refreshes the host activity if it is not finishing, and writes the remark into the
 * cached AddressBookData.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqInputAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class ZoneRenameFriendDialog {
    
    /**
     * Passed to GmqInputAlertDialog as its input limit, so a remark is at most 10 characters.
     */
    private final int renameMaxLength = 10;
    
    private Activity activity;
    private ZoneEntity zoneEntity;
    private GmqInputAlertDialog dialog = null;
    
    public ZoneRenameFriendDialog(Activity activity, ZoneEntity zoneEntity) {
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        
        init();
    }
    
    private void init() {
        String title = activity.getString(R.string.rename);
        dialog = new GmqInputAlertDialog(
                activity, 
                title, 
                "确定", 
                "取消", 
                renameMaxLength, 
                new GmqInputAlertDialog.Callback() {

                    @Override
                    public boolean onOk(String text) {
                        // Concatenating with an empty string lets trim run without a null check.
                        // Surrounding spaces are removed, so "  ab " is sent as "ab". An all-space
                        // entry becomes an empty remark and is still sent.
                        text = (text + "").trim();
                        reNameFriend(text);
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        
                    }
                });
        String hint = "输入Ta的备注";
        dialog.setHint(hint);
    }
    
    public void show() {
        // The text is filled in on every show, so reopening shows the cached remark. If the friend
        // is not in the model, the field keeps its previous text.
        AddressBookData data = MineFriendModel.instance().getFriendInfo(zoneEntity.uid);
        if (data != null) {
            dialog.setText(data.getRemarkName());
        }
        dialog.show();
    }
    
    private void reNameFriend(final String remark) {
        HttpListener httpListener = new HttpListener() {
            
            @Override
            public void onReceive(int status, JSONObject data) {
                // Only ret 0 means the remark was saved; any other status is a refusal.
                if (status != 0) {
                    // Routes a refusal through onError, so the user sees the same failure tip as
                    // for a transport error.
                    onError();
                    return;
                }
                Tip.show(activity, R.string.rename_successful);
                zoneEntity.reMarkName = remark;
                // The view refresh is skipped for a finishing activity, but the entity and the
                // cached friend data below are still updated.
                if (!activity.isFinishing()) {
                    ((ZoneActivity) activity).setView();
                }
                
                // Updating the cached entry keeps the next show in step, since show pre-fills from
                // this same object.
                AddressBookData addressBookData = MineFriendModel.instance().getFriendInfo(zoneEntity.uid);
                if(null != addressBookData){
                    addressBookData.setRemarkName(remark);
                }
            }
            
            @Override
            public void onError() {
                Tip.show(activity, R.string.rename_failed);
            }
        };
        ZoneDataMaker zoneDataMaker = new ZoneDataMaker();
        // The request runs asynchronously; all results go through httpListener.
        zoneDataMaker.renameFriend(activity, zoneEntity.uid, httpListener, remark);
    }
}
