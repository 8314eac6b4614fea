/*
 * Adapts the shared follow-item row for topic screens. The arrow icon goes through the same
 * handler as a long press, replies go to the hosting topic activity's reply-opening detail method,
 * and the topic title is hidden.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.view.TopicFollowItemView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicHotActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicOwnerActivity;

public class TopicTextItemView extends TopicFollowItemView{
	
	public TopicTextItemView(Activity activity, String objName, ViewGroup parent) {
		super(activity, objName, parent);
	}
	
	@Override
	protected void arrowIconClick() {
		MtaNewCfg.count(activity, "v230_postList_downClick");
		// Simulating a long click makes the arrow open whatever the row's long-press handler
		// shows.
		contentView.performLongClick();
	}
	
	@Override
	protected void reply() {
		// Dispatches by host activity type; in any other activity, reply does nothing.
		if(activity instanceof TopicDetailActivity){
			((TopicDetailActivity)activity).gotoGmsDetailActivityWithReply(itemEntity);
		}else if(activity instanceof TopicOwnerActivity){
			((TopicOwnerActivity)activity).gotoGmsDetailActivityWithReply(itemEntity);
		}else if(activity instanceof TopicHotActivity){
			((TopicHotActivity)activity).gotoGmsDetailActivityWithReply(itemEntity);
		}
	}

	
	/**
	 * 是否显示topic标题，默认false
	 */
	@Override
	protected boolean isShowTopicTitle(){
		return false;
	}

	
}
