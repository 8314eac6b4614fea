/*
 * Adapts LivePlaybackItemView for topic pages. It switches off the topic title, turns the arrow
 * icon into a logged long-press, and sends reply to whichever of the three topic activities hosts
 * the row.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.view.LivePlaybackItemView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicHotActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicOwnerActivity;

public class TopicLivePlaybackItemView extends LivePlaybackItemView {

    public TopicLivePlaybackItemView(Activity activity, String from, ViewGroup itemParent) {
        super(activity, from, itemParent);
    }
    
    @Override
    protected void arrowIconClick() {
        // The tap is first counted with MtaNewCfg, then a long click is fired on the whole row, so
        // the arrow triggers whatever long-click handling the row already has.
        MtaNewCfg.count(activity, "v230_postList_downClick");
        contentView.performLongClick();
    }
    
    @Override
    protected void reply() {
        // The host activity's type decides where reply navigates, and any other host leaves the
        // tap with no effect.
        if (activity instanceof TopicDetailActivity) {
            ((TopicDetailActivity) activity).gotoGmsDetailActivity(itemEntity);
        } else if (activity instanceof TopicOwnerActivity) {
            ((TopicOwnerActivity) activity).gotoGmsDetailActivity(itemEntity);
        } else if (activity instanceof TopicHotActivity) {
            ((TopicHotActivity) activity).gotoGmsDetailActivity(itemEntity);
        }
    }
    
    @Override
    protected boolean isShowTopicTitle() {
        return false;
    }
}
