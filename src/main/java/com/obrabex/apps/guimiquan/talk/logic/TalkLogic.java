/*
 * Resends each kind of chat message for a one-to-one conversation, routing every retry through the
 * shared GmqTalkClient singleton and every state change through the TalkModel singleton. Each
 * message item is turned into a list row, with the sender deciding how the row is built. Clicks on
 * an avatar open either a user's zone or the assistant screen. The talk-settings screen is
 * launched with request code 24601, and only a result for that code is acted on.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.setting.TalkSettingActivity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TalkLogic extends AbsTalkLogic {
	
	public TalkLogic(Activity activity, TalkUser friendUser, TalkUser logonUser, LinkedList<TalkListItem> dataList, Callback callback) {
		
		super(activity, friendUser, logonUser, dataList, callback);
		// Unread count is reset once for each new instance, right after the base constructor has
		// run.
		this.clearUnreadCount();
	}

	@Override
	protected void retalkText(String friendUid, String msgId, String text) {
		
		// The client takes the text before the message id here, while the picture and audio
		// resends take the id second; share, business-card and GIF resends use the same order as
		// this one.
		GmqTalkClient.instance().retalkText(friendUid, text, msgId);
	}
	
	@Override
	protected void retalkShare(String friendUid, String msgId, String msg) {
		
		GmqTalkClient.instance().retalkShare(friendUid, msg, msgId);
	}

	@Override
	protected void retalkLocalPic(String friendUid, String msgId, File file) {
		
		GmqTalkClient.instance().retalkLocalPic(friendUid, msgId, file);
	}

	@Override
	protected void retalkRemotePic(String friendUid, String msgId, String msg) {
		
		GmqTalkClient.instance().retalkRemotePic(friendUid, msgId, msg);
	}

	@Override
	protected void retalkLocalAudio(String friendUid, String msgId, TalkAudioData audioData) {
		
		GmqTalkClient.instance().retalkLocalAudio(friendUid, msgId, audioData);
	}

	@Override
	protected void retalkRemoteAudio(String friendUid, String msgId, TalkAudioData audioData) {
		
		GmqTalkClient.instance().retalkRemoteAudio(friendUid, msgId, audioData);
	}


	@Override
	protected void recordAudioPlayedToModel(String msgId, String msg) {
		
		TalkModel.instance().recordUploadAudioSucc(msgId, msg);
	}

	@Override
	protected void retalkBCard(String friendUid, String msgId, String msg) {
		
		GmqTalkClient.instance().retalkBCard(friendUid, msg, msgId);
	}

	@Override
	protected void updateModelMsgState(String msgId, int newState) {
		
		TalkModel.instance().updateMsgState(msgId, newState);
	}


	@Override
	protected void clearModelMsg(String friendUid) {
		
	}
	
	public List<TalkMsgItem> getMsgList(long startSendTime, int count) {
		
		// The page is keyed by this conversation's friend uid, a start send time and a count, all
		// passed straight to TalkModel.
		return TalkModel.instance().getMsgList(_friend.uid, startSendTime, count);
	}

	@Override
	protected TalkListItem createTliFromTmi(TalkMsgItem tmi) {
		
		// The sender picks the row form. The logon user's messages get kind 1 with their own icon,
		// and the friend's messages get kind 0 with the friend's icon, name and status. Local
		// manager notices use the bare-item form. Any other sender leaves item null, so callers
		// get a null row.
		TalkListItem item = null;
		if(tmi.fromUid.equals(_logonUser.uid)) {
			
			item = new TalkListItem(1, _logonUser.icon, 0, tmi);
		}
		else if(tmi.fromUid.equals(_friend.uid)) {
			
			item = new TalkListItem(0, _friend.icon, _friend.name, false, _friend.status, tmi);
		}
		else if(tmi.fromUid.equals(GmqConst.GMQ_LOCAL_MGR_ID)) {
			
			item = new TalkListItem(tmi);
		}

		return item;
	}
	
	@Override
	protected void retalkGif(String friendUid, String msgId, String gdata) {
		GmqTalkClient.instance().retalkGif(friendUid, gdata, msgId);
	}

	public void handleIconClicked(String uid, int assistantSource) {
		Intent gotoIntent = new Intent();
		// Both assistant ids open the assistant index instead of a zone. Any other uid opens that
		// user's zone for a result with request code 24600, forwarding assistantSource.
		if (!uid.equals(GmqConst.GMQ_ASSISTANT_ID) 
				&& !uid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
			ZoneActivity.startActivityToZoneMainForResult(_activity, uid, 1, assistantSource, 24600);
		} else {
			gotoIntent.setClass(_activity, AssistantIndexActivity.class);
			gotoIntent.putExtra("assistant_source_key", 0);
			_activity.startActivity(gotoIntent);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for 24601, the code startTalkSetting uses, are handled. An OK result whose
		// return_key_remove_friend extra is true finishes this activity; a missing flag counts as
		// false.
		if (24601 == requestCode
				&& Activity.RESULT_OK == resultCode) {
			if (data != null) {
				boolean isRemove = data.getExtras().getBoolean("return_key_remove_friend", false);
				if (isRemove) {
					_activity.finish();
				}
			}
		}
	}

	public void startTalkSetting(Activity activity, int type,
			TalkUser friend, TalkUser logon) {
		TalkSettingActivity.start(activity, 24601, type, friend, logon);
	}
	
	
}
