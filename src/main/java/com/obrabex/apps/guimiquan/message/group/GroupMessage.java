/*
 * Holds one group notification, with empty-string and zero defaults. getShowUserName prefers the
 * friend's display name from MineFriendModel over the sender name in the message.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.libs.addressBook.AddressBookData;

public class GroupMessage {
	public int type = 0;
	public String msgId = "";
	public long msgTime = 0;
	public String userId = "";
	public String userName = "";
	public String userIcon = "";
	public int userStatus = 0;
	public String groupName = "";
	public String groupId = "";
	public String image = "";
	public String voice = "";
	public long voiceLength = 0;
	public int hadAccepted = 0; // 1 接受过或者拒绝过

	//头像优先显示备注名字
	public String getShowUserName() {
		// With no userId there is nothing to look up, so the name from the message is used.
		if (TextUtils.isEmpty(userId)) {
			return userName;
		}
		
		// Returns null for users who are not friends, and the code then falls back to userName.
		AddressBookData friendInfo = MineFriendModel.instance().getFriendInfo(userId);
		if (friendInfo != null) {
			return friendInfo.getShowName();
		} else {
			return userName;
		}
	}
	
}
