/*
 * Supplies a grid of 40dp member head icons for a group, with an optional invite button in front
 * of them. getCount, getItem and getView all use the same test to decide whether that extra cell
 * exists: the viewer is in the group (isIn 1) and the group is not full (isFull 0). When the test
 * holds, every grid position is one ahead of its member index. Tapping a member icon opens that
 * member's zone page, and tapping the invite cell opens the add-friends screen with the current
 * member ids. setGroupInfo swaps the info and its member list together, and the grid only redraws
 * once the adapter is notified.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoGridViewAdapter extends BaseAdapter {
	
	/**
	 * Taken from the group info; when it is null the grid is empty and no invite cell shows.
	 */
	private List<GroupMember> groupMembers = null;
	private Activity activity;
    private GroupInfo groupInfo;
    private GroupInfoLogic logic;
    
    public GroupInfoGridViewAdapter(Activity activity, GroupInfo groupInfo){
    	this.activity = activity;
    	logic = new GroupInfoLogic(activity);
    	this.setGroupInfo(groupInfo);
    }
    
    /**
     * Sets both fields from the same GroupInfo, so the member list and the invite test always
     * describe one group.
     */
    public void setGroupInfo(GroupInfo groupInfo){
    	this.groupInfo = groupInfo;
    	this.groupMembers = groupInfo.getGroupMembers();
    }

    @Override
    public int getCount() {
        if(groupMembers == null){
        	return 0;
        }
        // an extra leading cell holds the invite button
        if(groupInfo.getIsIn() == 1 && groupInfo.getIsFull() == 0){
            // For example, 5 members with the invite cell give 6 cells, and cell 0 is the button.
            return groupMembers.size() + 1;
        }
        return groupMembers.size();
    }

    @Override
    public GroupMember getItem(int postion) {
    	// Turns a grid position into a member index: with the invite cell, position 3 maps to
    	// member 2. getView calls this only for member cells, so the index never drops below 0
    	// there.
    	if(groupInfo.getIsIn() == 1 && groupInfo.getIsFull() == 0){
            return groupMembers.get(postion - 1);
        }
    	return groupMembers.get(postion);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// convertView is not reused, so each cell's size, image and listener are all set here from
    	// scratch.
    	ImageView imageView = new ImageView(activity);
    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	// 40dp converted to pixels keeps the square cell the same physical size at any density.
    	int imageSizePx = GmqUtil.dp2px(activity, 40);	
    	AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageSizePx, imageSizePx);
		imageView.setLayoutParams(layoutParams);
		if(position == 0 && groupInfo.getIsIn() == 1 && groupInfo.getIsFull() == 0){
			setInviteView(imageView);
		}else{
			setIconView(position, imageView);
		}
		return imageView;
    }
    
    private void setIconView(int position, ImageView iconImg){
        final GroupMember groupMember = getItem(position);
        logic.setHeadIcon(iconImg, groupMember.getIcon());
        iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A viewer outside the group may open only the page of the member whose id equals
                // ownId; for anyone else a tip shows and nothing opens.
                if(groupInfo.getIsIn() != 1 && !groupMember.getId().equals(groupInfo.getOwnId())){
                    Tip.show(activity, "需入群后才可查看成员主页哦~");
                    return ;
                }
                // Analytics records the two cases under separate event names before the zone page
                // opens.
                if(groupMember.getId().equals(groupInfo.getOwnId())){
                    MtaNewCfg.count(activity, "v210_group_master");
                }else{
                    MtaNewCfg.count(activity, "v210_group_member_list");
                }
                ZoneActivity.startActivityToZoneMain(activity, groupMember.getId(), 0, groupMember.getStatus());
            }
        });
    }
    
    private void setInviteView(ImageView inviteImg){
    	// Clears the background so only the invite drawable shows.
    	inviteImg.setBackgroundDrawable(null);
    	inviteImg.setImageResource(R.drawable.btn_topic_invitation_slt);
    	inviteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inviting works only when isVisible is 1; otherwise a tip explains why it is
                // blocked.
                if(groupInfo.getIsVisible() == 1){
                    invite();
                }else{
                    Tip.show(activity, "群主设置了对外不显示，不可邀请蜜友哦~");
                }
            }
        });
    }

    private void invite(){
        // Every current member id is passed along with the group's details and whether the viewer
        // owns it (isOwned 1).
        ArrayList<String> pendingIds = new ArrayList<String>();
        for(GroupMember groupMember : groupMembers) {
            pendingIds.add(groupMember.getId());
        }
        ActivityJump.startAddFriendsActivity(activity, groupInfo.getGroupId(), groupInfo.getGroupName(),
                groupInfo.getIconUrl(), groupInfo.getIsOwned()== 1, pendingIds);
    }
}
