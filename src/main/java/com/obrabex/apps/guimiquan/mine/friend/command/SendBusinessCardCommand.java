/*
 * Sends a user's profile card to a friend, a joined group or a topic group, each after a yes/no
 * alert that names the recipient. It repeats AbsShareCommand's check, callback, send and jump
 * sequence, but with a TalkBCardData payload sent through talkBCard or talkGroupBCard. The profile
 * fields are captured at construction, and getShareData builds a fresh payload from them on every
 * OK tap, linking to the user's internal info card. It keeps its own share callback field and does
 * not override getGroupShareTitle, so its group share title stays ActionCommand's empty string.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.share.logic.GmqShareLogic;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkBCardData;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.talk.TopicGroupTalkActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class SendBusinessCardCommand extends ActionCommand{
	
	private static final long serialVersionUID = 1607790477995034858L;
	/**
	 * Stored exactly as given to the constructor; null values are passed on to
	 * TalkBCardData.create unchanged.
	 */
	private String userId, userName, userIcon,userBirth,userState;
	private int userAge;
	private int userLevel;
	private String userHometown, userLocation, userJob;
	private List<String> userLabels;
	private GmqShareLogic.GmqShareCallback shareCallback;
	
	public SendBusinessCardCommand(String userId, String userName, 
			String userIcon,int userAge,String userBirth,String userState,int userLevel,String userHometown,
			String userLocation,String userJob,List<String> userLabels){
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userAge = userAge;
		this.userBirth = userBirth;
		this.userState = userState;
		this.userLevel = userLevel;
		this.userHometown = userHometown;
		this.userLocation = userLocation;
		this.userJob = userJob;
		this.userLabels = userLabels;
		
	}

	@Override
	public void excute(final Activity activity, final MineGroupEntity group) {
		// The prompt uses the group's name as it is, while the topic-group overload shortens its
		// description first.
		String content = String.format("确定将名片发送给%s？", group.getGroupName());
		
		GmqAlertDialog dialog = new GmqAlertDialog(activity, 
				content, 
				activity.getString(R.string.share_btn), activity.getString(R.string.cancel_btn),
				new GmqAlertDialog.Callback() {
					
					// onCancel is empty, so cancelling calls neither shareSucc nor shareFail.
					@Override
					public void onCancel() {}
					
					@Override
					public boolean onOk() {
						shareGroupAndJumpToTalk(activity, group, getShareData());
						return true;
					}
				});
		dialog.show();
	}

	@Override
	public void excute(final Activity activity, final TopicGroupMineEntity group) {
		// The topic group is named by its description, which getTopicGroupName cuts to 12
		// characters plus "..." when it is longer.
		String content = String.format("确定将名片发送给%s？", getTopicGroupName(group.getTopicGroupEntity().getDescription()));
		GmqAlertDialog dialog = new GmqAlertDialog(activity, 
				content, 
				activity.getString(R.string.share_btn), activity.getString(R.string.cancel_btn),
				new GmqAlertDialog.Callback() {
					
					@Override
					public void onCancel() {}
					
					@Override
					public boolean onOk() {
						shareGroupAndJumpToTalk(activity, group, getShareData());
						return true;
					}
				});
		dialog.show();
	}
	
	
	@Override
	public void excute(final Activity activity, final AddressBookData targetFriend) {
		// The prompt names the friend with getShowName, whereas the chat screen later receives
		// getName.
		String content = String.format("确定将名片发送给%s", targetFriend.getShowName());
		
		GmqAlertDialog dialog = new GmqAlertDialog(activity, 
							content, 
							activity.getString(R.string.share_btn), activity.getString(R.string.cancel_btn),
						new GmqAlertDialog.Callback() {
							
							@Override
							public void onCancel() {}
							
							@Override
							public boolean onOk() {
								shareFriendAndJumpToTalk(activity, targetFriend, getShareData());
								return true;
							}
						});
		dialog.show();
	}


	/**
	 * Same gate as the friend share in AbsShareCommand. Success is reported before talkBCard is
	 * called. CLEAR_TOP plus finish leaves the chat screen on top and closes the current screen.
	 */
	protected void shareFriendAndJumpToTalk(Activity activity, AddressBookData targetFriend, TalkBCardData data){
		if (!checkUserForTalk(activity, targetFriend.getUid())) {
			shareFail();
			return;
		}
		if(null == data){
			Tip.show(activity, R.string.share_fail);
			shareFail();
			return;
		}
		shareSucc();
		GmqTalkClient.instance().talkBCard(targetFriend.getUid(), data);
		
		Intent intent = new Intent(activity, TalkActivity.class);
		intent.putExtra("friend_id", targetFriend.getUid());
		intent.putExtra("friend_name", targetFriend.getName());
		intent.putExtra("friend_icon", targetFriend.getIconURL());
		intent.putExtra("logon_uid", LoginBusiness.getInstance().getAccount().getUid());
		intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
		intent.putExtra("friend_type", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Counts the success under the same group key as the link shares, and sets RESULT_OK before
	 * finishing.
	 */
	protected void shareGroupAndJumpToTalk(Activity activity, MineGroupEntity mineGroup, TalkBCardData data){
		if (!checkGroupForTalk(activity, mineGroup)) {
			shareFail();
			return;
		}
		if(null == data){
			shareFail();
			Tip.show(activity, R.string.share_fail);
			return;
		}
		shareSucc();
		GmqTalkClient.instance().talkGroupBCard(mineGroup.getGroupId(), data);
		MtaNewCfg.count(activity, "v310_share_groupsuccess");
		Intent intent = new Intent(activity,GroupTalkActivity.class);
		intent.putExtra("group_id", mineGroup.getGroupId());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	/**
	 * Only the entity's code decides access, with the entity's message shown on refusal; no
	 * punishment or IP flags are read.
	 */
	protected void shareGroupAndJumpToTalk(Activity activity, TopicGroupMineEntity mineGroup, TalkBCardData data){
		if (!checkTopicGroupForTalk(mineGroup.getCode())) {
			Tip.show(activity, mineGroup.getMsg());
			shareFail();
			return;
		}
		if(null == data){
			shareFail();
			Tip.show(activity, R.string.share_fail);
			return;
		}
		shareSucc();
		GmqTalkClient.instance().talkGroupBCard(mineGroup.getId(), data);
		MtaNewCfg.count(activity, "v310_share_groupsuccess");
		TopicGroupTalkActivity.startAndClearTop(activity, mineGroup.getId());
		activity.setResult(Activity.RESULT_OK); 
		activity.finish();
	}
	
	private void shareSucc(){
		if(null != shareCallback) shareCallback.onShareSucc();
	}

	private void shareFail(){
		if(null != shareCallback) shareCallback.onShareFail();
	}
	
	public void setShareCallback(GmqShareLogic.GmqShareCallback shareCallback){
		this.shareCallback = shareCallback;
	}
	
	/**
	 * Called on each OK tap, so every share gets a new payload. userId is not passed into the
	 * payload; it is used only to build the info-card link.
	 */
	private TalkBCardData getShareData() {
		String wiki = ActivityURIJumper.getInternalUserInfoCardUrl(userId);
		TalkBCardData data = TalkBCardData.create(userName,wiki,
				userIcon,userAge,userBirth,userState,
				userLevel,userHometown,userLocation,userJob,userLabels);
		return data;
	}
	
	@Override
	public boolean isGroupEnable() {
		return true;
	}

}
