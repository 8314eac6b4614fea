/*
 * Sends share content to a friend inside the app. After a login check, startToShare picks one send
 * command by the content's type. Each handled type ends by attaching a ShareGmqListener to the
 * command and starting LatestTalkFriendActivity with it as the "command" extra. The outcome comes
 * back through that listener, which reaches the caller's SnsShareListener through a static field,
 * since the listener travels with the command and holds no reference to this object.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.mine.friend.command.AbsShareCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.BrowserShareCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendBeautySecretCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendBusinessCardCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendGmsCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendHairStyleCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendHeartHoleCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendLiveCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendMedalCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendPregnancyWikiCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendTopicCommand;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkFriendActivity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

import java.io.Serializable;

public class GmqShareLogic {
	
	private Activity _activity;
	private GmqShareContent _shareContent;
	/**
	 * Static so that the static ShareGmqListener can reach it; each shareToGmq call replaces it,
	 * so only the latest caller is notified.
	 */
	private static ShareController.SnsShareListener _shareListener;
    
    public void shareToGmq(Activity activity, GmqShareContent shareContent, ShareController.SnsShareListener shareListener) {
		this._activity = activity;
		this._shareContent = shareContent;
		_shareListener = shareListener;
		
		if (LoginBusiness.getInstance().isLogon()) {
			startToShare();
		}
		else {
			// When logged out only the login dialog is shown; the share is not resumed here and no
			// listener is called.
			GmqLoginDialog.show(activity, null);
		}
	}

	private void startToShare() {
		// Types 0 to 9 each map to one command; any other type does nothing and reports no result.
		switch (_shareContent.getType()) {
		case 0:
			postShare();
			break;
		case 1:
			topicShare();
			break;
		case 2:
			beautySecretShare();
			break;
		case 3:
			heartHoleShare();
			break;
		case 4:
			hairStyle();
			break;
		case 5:
			medalShare();
			break;
		case 6:
			cardShare();
			break;
		case 7:
			pregnancyWikiShare();
			break;
		case 8:
			liveShare();
			break;
		case 9:
			newBrowserShare();
			break;
		default:
			break;
		}
		
	}
	
	private void newBrowserShare() {
		AbsShareCommand cmd = new BrowserShareCommand(
				_shareContent.getTitle(), _shareContent.getContent(), 
				_shareContent.getImgUrl(), _shareContent.getTargetUrl());
		gotoLatestTalkFriendActivity(cmd);
	}

	private void postShare() {
		AbsShareCommand cmd = new SendGmsCommand(_shareContent.getId(),
				_shareContent.getTitle(), _shareContent.getContent(),
				_shareContent.getImgUrl());
		gotoLatestTalkFriendActivity(cmd);
	}

	private void topicShare() {
		AbsShareCommand c = new SendTopicCommand(_shareContent.getId(),
				_shareContent.getTitle(), _shareContent.getContent(),
				_shareContent.getImgUrl());
		
		gotoLatestTalkFriendActivity(c);
	}

	private void beautySecretShare() {
		AbsShareCommand c = new SendBeautySecretCommand(
				_shareContent.getId(), _shareContent.getTitle(),
				_shareContent.getContent(), _shareContent.getImgUrl());
		gotoLatestTalkFriendActivity(c);
	}

	private void heartHoleShare() {
		AbsShareCommand c = new SendHeartHoleCommand(_shareContent.getId(),
				_shareContent.getTitle(), _shareContent.getContent(),
				_shareContent.getImgUrl());
		gotoLatestTalkFriendActivity(c);
	}

	private void hairStyle() {
		AbsShareCommand c = new SendHairStyleCommand(_shareContent.getId(),
				_shareContent.getTitle(), _shareContent.getContent(),
				_shareContent.getImgUrl());
		gotoLatestTalkFriendActivity(c);
	}

	private void medalShare() {
		String content = _shareContent.getContent();
		// Removes the download prompt from the text before sending. Content must be non-null here,
		// and the change goes back through GmqShareContent.setContent, which also applies the
		// 50-character cut.
		if (content.contains("点击下载闺蜜圈！")) {
			_shareContent.setContent(content.replace("点击下载闺蜜圈！", ""));
		}
		// Unlike the other commands, this one also carries the logged-in user's uid, so getAccount
		// must return an account.
		AbsShareCommand c = new SendMedalCommand(_shareContent.getId(), LoginBusiness.getInstance().getAccount().getUid(),
				_shareContent.getTitle(), _shareContent.getImgUrl(), _shareContent.getContent());
		gotoLatestTalkFriendActivity(c);
	}
	
	private void cardShare() {
		// Needs the BCardEntity from the three-argument constructor; the other constructors leave
		// it null.
		SendBusinessCardCommand c = new SendBusinessCardCommand(_shareContent.getId(), 
													_shareContent.getBCardEntity().getName(), 
													_shareContent.getBCardEntity().getIconUrl(), 
													_shareContent.getBCardEntity().getUserAge(),
													_shareContent.getBCardEntity().getUserBirth(), 
													_shareContent.getBCardEntity().getUserState(), 
													_shareContent.getBCardEntity().getLevel(), 
													_shareContent.getBCardEntity().getUserHometown(),
													_shareContent.getBCardEntity().getUserLocation(), 
													_shareContent.getBCardEntity().getUserJob(),
													_shareContent.getBCardEntity().getUserLabels());
		gotoLatestTalkFriendActivity(c);
	}
	
	private void pregnancyWikiShare() {
		AbsShareCommand c = new SendPregnancyWikiCommand(_shareContent.getId(), 
				_shareContent.getImgUrl(), _shareContent.getTitle(), _shareContent.getContent());
		gotoLatestTalkFriendActivity(c);
	}
	
	private void liveShare() {
		AbsShareCommand c = new SendLiveCommand(_shareContent.getId(), 
				_shareContent.getImgUrl(), _shareContent.getTitle(), _shareContent.getContent());
		gotoLatestTalkFriendActivity(c);
	}
	
	/**
	 * This overload is chosen for cardShare because its variable is declared as
	 * SendBusinessCardCommand; the body matches the AbsShareCommand version.
	 */
	private void gotoLatestTalkFriendActivity(SendBusinessCardCommand cmd) {
		cmd.setShareCallback(new ShareGmqListener());
		Intent i = new Intent(_activity, LatestTalkFriendActivity.class);
		// The callback set just before is carried inside the command to the friend-picking
		// activity.
		i.putExtra("command", cmd);
		_activity.startActivity(i);
	}
	
	private void gotoLatestTalkFriendActivity(AbsShareCommand cmd) {
		cmd.setShareCallback(new ShareGmqListener());
		Intent i = new Intent(_activity, LatestTalkFriendActivity.class);
		i.putExtra("command", cmd);
		_activity.startActivity(i);
	}
	
	/**
	 * Serializable so it can travel inside a command passed in an Intent.
	 */
	public interface GmqShareCallback extends Serializable{
		public abstract void onShareSucc();
		public abstract void onShareFail();
	}
	
	/**
	 * Static, with no outer reference, so a serialized copy still works. Both methods forward to
	 * the static listener with the GMQ platform and do nothing when it is null.
	 */
	private static class ShareGmqListener implements GmqShareCallback {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void onShareSucc() {
			if (null != _shareListener) {
				_shareListener.onShareSucc(SharePlatform.GMQ);
			}
		}

		@Override
		public void onShareFail() {
			if (null != _shareListener) {
				_shareListener.onShareFail(SharePlatform.GMQ);
			}
		}
	}

}
