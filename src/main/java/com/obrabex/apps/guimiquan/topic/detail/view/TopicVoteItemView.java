/*
 * Adapts the shared vote row for topic screens. The arrow icon acts as a long press, replies open
 * the post detail through the hosting topic activity, and the topic title is hidden.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.view.VoteItemView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicHotActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicOwnerActivity;

public class TopicVoteItemView extends VoteItemView {

	public TopicVoteItemView(Activity activity, String objName, ViewGroup parent) {
		super(activity, objName, parent);
	}

	@Override
	protected void arrowIconClick() {
		MtaNewCfg.count(activity, "v230_postList_downClick");
		// The arrow reuses the row's long-press handling after an analytics count.
		contentView.performLongClick();
	}
	
	@Override
	protected void reply() {
		// Dispatches by host activity type; an unlisted activity leaves reply as a no-op.
		if(activity instanceof TopicDetailActivity){
			((TopicDetailActivity)activity).gotoGmsDetailActivity(itemEntity);
		}else if(activity instanceof TopicOwnerActivity){
			((TopicOwnerActivity)activity).gotoGmsDetailActivity(itemEntity);
		}else if(activity instanceof TopicHotActivity){
			((TopicHotActivity)activity).gotoGmsDetailActivity(itemEntity);
		}
	}

	@Override
	protected boolean isShowTopicTitle(){
		// The topic title is hidden, since these rows already sit inside a topic screen.
		return false;
	}
}
