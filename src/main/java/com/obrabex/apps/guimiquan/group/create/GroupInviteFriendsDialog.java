/*
 * Wraps a centered dialog, built once in the constructor, that offers to invite friends into a
 * given group: the invite button opens the add-friends screen for that group id and name, and both
 * buttons then dismiss the dialog.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.libs.common.ui.DialogFactory;

public class GroupInviteFriendsDialog {
    private Activity activity = null;
    private String groupId = null;
    private String groupName = null;
    /**
     * Built in init; show and close do nothing while it is null.
     */
    private Dialog dialog = null;
    
    public GroupInviteFriendsDialog(Activity activity,String groupId, String groupName){
        this.activity = activity;
        this.groupId = groupId;
        this.groupName = groupName;
        this.init();
    }
    
    private void init(){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_group_invite_friends, null);
        view.findViewById(R.id.popup_group_invite_friends_invite_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The group id and name from the constructor go to the add-friends screen; the
                // dialog closes after that screen is started.
                ActivityJump.startAddFriendsActivity(activity, groupId, groupName, null,
                        true, null);
                close();
            }
        });
        
        view.findViewById(R.id.popup_group_invite_friends_invite_later).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                close();
            }
        });
        
        dialog = DialogFactory
                .createCenterDialog(activity, view, R.style.halfTransparentBg, FrameLayout.LayoutParams.WRAP_CONTENT, 0.5f,true);
    }
    
    public void show(){
        if(this.dialog != null){
            this.dialog.show();
        }
    }
    
    /**
     * Dismisses only while showing, so a repeated close, or a close before show, has no effect.
     */
    public void close(){
        if(this.dialog != null && this.dialog.isShowing()){
            this.dialog.dismiss();
        }
    }
    
}
