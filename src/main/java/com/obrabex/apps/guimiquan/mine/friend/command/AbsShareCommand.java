/*
 * Shares a TalkShareData payload to a friend, a joined group or a topic group, then opens the
 * matching chat screen; subclasses supply the payload and the confirmation view. Each share method
 * runs the same sequence: a permission check, a null check on the payload, the success callback,
 * the send through GmqTalkClient, then starting the chat activity and finishing the current one.
 * The two group excute overrides wrap that sequence in a confirm dialog built from getContentView,
 * and each subclass handles friend sharing itself. The optional share callback is the only
 * per-instance state, and each attempt reports to it once, either as success or as failure.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqCommitDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.share.logic.GmqShareLogic;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.talk.TopicGroupTalkActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;

public abstract class AbsShareCommand extends ActionCommand{


	private static final long serialVersionUID = 1L;
	/**
	 * Set through setShareCallback; while it is null, success and failure are not reported to
	 * anyone.
	 */
	private GmqShareLogic.GmqShareCallback shareCallback;
	
	/**
	 * Rejections from checkUserForTalk show their own tip, so only the null-payload branch adds
	 * R.string.share_fail here. The success callback fires before talkShare is called. The extras
	 * give TalkActivity both sides of the conversation, and CLEAR_TOP clears any activities above
	 * an existing chat screen instead of stacking a new one.
	 */
	protected void shareFriendAndJumpToTalk(Activity activity, AddressBookData targetFriend, TalkShareData data){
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
		GmqTalkClient.instance().talkShare(targetFriend.getUid(), data);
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
	 * Same sequence for a joined group. Unlike the friend path, it also counts the event under the
	 * group-success key and sets RESULT_OK before finishing, so a caller waiting for a result
	 * learns that the share went through.
	 */
	protected void shareGroupAndJumpToTalk(Activity activity, MineGroupEntity mineGroup, TalkShareData data){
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
		GmqTalkClient.instance().talkGroupShare(mineGroup.getGroupId(), data);
		MtaNewCfg.count(activity, "v310_share_groupsuccess");
		Intent intent = new Intent(activity,GroupTalkActivity.class);
		intent.putExtra("group_id", mineGroup.getGroupId());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	/**
	 * Topic groups skip the punishment checks. Access depends only on the entity's code, and only
	 * 0 passes; on refusal the entity's own message is shown as the tip.
	 */
	protected void shareGroupAndJumpToTalk(Activity activity, TopicGroupMineEntity mineGroup, TalkShareData data){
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
		GmqTalkClient.instance().talkGroupShare(mineGroup.getId(), data);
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
	 * The payload is built only when OK is tapped, because getShareData is called inside onAction.
	 * Cancel has no listener, so cancelling calls neither shareSucc nor shareFail.
	 */
	@Override
	public void excute(final Activity activity, final MineGroupEntity group) {

		View contentView = getContentView(activity);
		new GmqCommitDialog(activity).setContent(contentView)
			.setCancelText(activity.getString(R.string.cancel_btn), null)
			.setOkText(activity.getString(R.string.share_btn), new GmqCommitDialog.ActionCallBack() {
				
				@Override
				public boolean onAction() {
					shareGroupAndJumpToTalk(activity, group, getShareData());
					return true;
				}
			}).show();
	}	

	/**
	 * Same dialog flow for topic groups, routed to the TopicGroupMineEntity overload of
	 * shareGroupAndJumpToTalk.
	 */
	@Override
	public void excute(final Activity activity, final TopicGroupMineEntity group) {
		
		View contentView = getContentView(activity);
		new GmqCommitDialog(activity).setContent(contentView)
			.setCancelText(activity.getString(R.string.cancel_btn), null)
			.setOkText(activity.getString(R.string.share_btn), new GmqCommitDialog.ActionCallBack() {
						
						@Override
						public boolean onAction() {
							shareGroupAndJumpToTalk(activity, group, getShareData());
							return true;
						}
			}).show();
	}
	
	/**
	 * Implementations may return null here; BrowserShareCommand does, so its group dialogs get no
	 * content view.
	 */
	protected abstract View getContentView(Context context);
	protected abstract TalkShareData getShareData();
	
	
	
	/**
	 * Overrides the empty default from ActionCommand, so every AbsShareCommand subclass reports a
	 * non-empty group share title.
	 */
	@Override
	public String getGroupShareTitle() {
		return "分享到闺蜜群";
	}
}
