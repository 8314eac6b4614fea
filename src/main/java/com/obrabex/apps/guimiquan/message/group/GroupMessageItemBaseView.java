/*
 * Binds the shared header of a group-notification row (icon, name, action text, group name, time)
 * and handles clicks on the icon and the group name. Subclasses add their own widgets and buttons
 * in their constructors after this one runs. They call setData through super and forward their
 * button clicks through the GroupMessageCallBack held here. position and groupMessage are kept
 * from the last setData so that click handlers know which row they act on.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;

public class GroupMessageItemBaseView implements View.OnClickListener {
	protected Activity activity = null;
	protected View view = null;
	/**
	 * Row index from the last setData, passed back through every callback.
	 */
	protected int position;
	protected GroupMessage groupMessage = null;
	protected GroupMessageCallBack callBack = null;
	
	public TextView nameTxt = null;
	public ImageView iconImg = null;
	public TextView typeTxt = null;
	public TextView groupNameTxt = null;
	public TextView timeTxt = null;
	
	public GroupMessageItemBaseView(Activity activity, View view, GroupMessageCallBack callBack) {
		this.activity = activity;
		this.view = view;
		this.callBack = callBack;
		
		// Private, so a subclass's own initView does not replace it; both run, this one first.
		initView();
	}
	private void initView() {
		nameTxt = (TextView)view.findViewById(R.id.message_groupNews_infoLayout_nameTxt);
		iconImg = (ImageView)view.findViewById(R.id.message_groupNews_infoLayout_iconImg);
		typeTxt = (TextView)view.findViewById(R.id.message_groupNews_infoLayout_typeTxt);
		groupNameTxt = (TextView)view.findViewById(R.id.message_groupNews_infoLayout_groupNameTxt);
		timeTxt = (TextView)view.findViewById(R.id.message_groupNews_infoLayout_timeTxt);
		
		iconImg.setOnClickListener(this);
		groupNameTxt.setOnClickListener(this);
	}
	/**
	 * A null message returns early and leaves the fields and widgets from the previous bind in
	 * place.
	 */
	public void setData(int position, GroupMessage groupMessage) {
		if (groupMessage == null) {
			return ;
		}
		this.position = position;
		this.groupMessage = groupMessage;
		
		UserLogic userLogic = new UserLogic(activity);
		userLogic.showIcon(iconImg, groupMessage.userIcon);
		nameTxt.setText(groupMessage.getShowUserName());
		groupNameTxt.setText(groupMessage.groupName);
		timeTxt.setText(GmqUtil.formatTime("yyyy-MM-dd HH:mm:ss", groupMessage.msgTime));
		
		// Types 1 to 8 map to a fixed action phrase that reads before the group name. Any other
		// type leaves typeTxt with whatever text it already had.
		switch (groupMessage.type) {
		case 1:
			typeTxt.setText("邀请你加入群：");
			break;
		case 2:
			typeTxt.setText("接受了你的邀请，加入了群：");
			break;
		case 3:
			typeTxt.setText("加入了群：");
			break;
		case 4:
			typeTxt.setText("申请加入群：");
			break;
		case 5:
			typeTxt.setText("同意你加入群：");
			break;
		case 6:
			typeTxt.setText("退出了群：");
			break;
		case 7:
			typeTxt.setText("将你移出了群：");
			break;
		case 8:
			typeTxt.setText("解散了群：");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.message_groupNews_infoLayout_iconImg) {
			// Type 7 (removed from the group) does not open the sender's profile on an icon tap.
			if (groupMessage.type != 7) {
				ZoneActivity.startActivityToZoneMain(activity, groupMessage.userId, 0, groupMessage.userStatus);
			}
		} else if (id == R.id.message_groupNews_infoLayout_groupNameTxt) {
			// Type 8 (group dissolved) shows a tip instead of opening the group page.
			if (groupMessage.type == 8) {
				Tip.show(activity, "该群已被群主解散，无法访问");
				return;
			}
			ActivityJump.startGroupInfoActivity(activity, groupMessage.groupId, "from_groupNews");
		}
	}
	
	/**
	 * Each row type calls only the methods for its own buttons.
	 */
	public interface GroupMessageCallBack {
		public void onAcceptInvite(int position, GroupMessage groupMessage);
		public void onIgnore(int position, GroupMessage groupMessage);
		public void onAcceptRequest(int position, GroupMessage groupMessage);
		public void onReport(int position, GroupMessage groupMessage);
		public void onInBlack(int position, GroupMessage groupMessage);
	}
}
