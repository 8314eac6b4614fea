/*
 * Base for commands that act on a friend or a group. It fixes the entry points and supplies the
 * permission checks that the share commands run before sending anything. checkUserForTalk and
 * checkGroupForTalk read the punishment and IP flags from MineInfoModel; when talking is blocked
 * they show a tip and return false. checkTopicGroupForTalk depends only on the status code passed
 * in.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.group.GroupActionCommand;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;

import java.io.Serializable;

public abstract class ActionCommand implements GroupActionCommand, Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void excute(Activity activity, AddressBookData targetFriend);
	public abstract boolean isGroupEnable();
	
	/**
	 * Finishes the host activity only when request code 1 comes back with RESULT_OK; every other
	 * pair is ignored.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			activity.finish();
		}
	}
	
	public String getTitle() {
		return "分享";
	}
	
	@Override
	public String getGroupShareTitle() {
		return "";
	}
	
	/**
	 * 检查用户是否可用于聊天
	 */
	protected boolean checkUserForTalk(Context context, String uid) {
		int status = MineInfoModel.instance().getPunishStatus();
		if (1 == status && !uid.equals(GmqConst.GMQ_ASSISTANT_ID)) { //被禁言
			GmqTip.show(context, R.string.forbidden_talk_tip);
			return false;
		} else if (2 == status) { // 被封号
			GmqTip.show(context, R.string.forbidden_account_tip);
			return false;
		}
		if (1 == MineInfoModel.instance().getIpForbidden()) { // 被封ip
			GmqTip.show(context, R.string.forbidden_ip_msg_tip);
		}
		
		return true;
	}
	
	/**
	 * Blacklisted groups are rejected first. Then status 1 or 2 blocks with no assistant
	 * exemption, and as in checkUserForTalk the IP flag only warns.
	 */
	protected boolean checkGroupForTalk(Context context, MineGroupEntity group){
		if(group.isInBlack()){
			GmqTip.show(context, R.string.forbidden_group);
			return false;
		}
		int status = MineInfoModel.instance().getPunishStatus(); //检查禁言和封号状态
		if(1 == status){ // 被禁言
			Tip.show(context, R.string.forbidden_talk_tip);
			return false;
		} else if(2 == status){ // 被封号
			Tip.show(context, R.string.forbidden_account_tip);
			return false;
		}
		if (1 == MineInfoModel.instance().getIpForbidden()) { // 被封ip
			GmqTip.show(context, R.string.forbidden_ip_msg_tip);
		}
		
		return true;
	}
	
	
	/**
	 * 名称控制在12个字
	 */
	public static String getTopicGroupName(final String name) {
		String tmp = null;
		if (name == null) {
			tmp = "";
		} else {
			tmp = name;
		}
		if (tmp.length() > 12) {
			tmp = tmp.substring(0, 12) + "...";
		}
		return tmp;
	}
	
	/**
	 * 检查是否有权限在此小组发布消息
	 */
	protected boolean checkTopicGroupForTalk(int statusCode) {
		switch (statusCode) {
		case 0:
			return true;
		}
		return false;
	}
}
