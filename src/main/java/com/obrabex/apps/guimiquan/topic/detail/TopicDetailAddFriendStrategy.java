/*
 * Invites selected friends to a topic: submit builds one chat share message linking to the topic,
 * sends it to each chosen id through GmqTalkClient, then closes the invite screen. The topic id,
 * image and name are fixed at construction and feed the message, and no friends are preselected.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.friend.invite.InviteFriendsActivity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAddFriendStrategy implements InviteFriendsActivity.InviteFriendStrategy {

	private String topicId;
	private String topicImage;
	private String topicName;
	
	public TopicDetailAddFriendStrategy(String topicId, String topicImage, String topicName) {
		super();
		
		this.topicId = topicId;
		this.topicImage = topicImage;
		this.topicName = topicName;
	}

	/**
	 * Fixed serialization id for this strategy.
	 */
	private static final long serialVersionUID = 7023861127031138468L;
	
	@Override
	public void submit(final Activity activity, final List<String> ids) {
		final TalkShareData shareData = TalkShareData.create(ActivityURIJumper.getInternalTopicUrl(topicId), topicImage, topicName, "快加入「" + topicName + "」圈子，点击进入一起来玩吧~");
		// If the message cannot be built, a tip is shown and nothing is sent.
		if(shareData == null){
			Tip.show(activity, "无效邀请");
			return;
		}
		
		GmqLoadingDialog.create(activity, "正在邀请蜜友...");
		
		// The sends are posted to a Handler on the calling thread's looper, so they run after the
		// current message with the loading dialog already created; each id gets one share, then
		// the dialog closes and the activity finishes.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0; i<ids.size(); ++i){
					GmqTalkClient.instance().talkShare(ids.get(i), shareData);
				}
				
				GmqLoadingDialog.cancel();
				
				Tip.show(activity, "邀请成功");
				activity.finish();
			}
		});
	}

	@Override
	public List<String> getSelectedFriendsList() {
		return new ArrayList<String>();
	}
}
