/*
 * Adapts PhotoItemView for topic pages with the same overrides used for live playback rows. These
 * switch off the topic title, make the arrow icon log an event and long-press the row, and route
 * reply through whichever topic activity hosts the item.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.view.PhotoItemView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicHotActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicOwnerActivity;

public class TopicPhotoItemView extends PhotoItemView {

    public TopicPhotoItemView(Activity activity, String from, ViewGroup itemparent) {
        super(activity, from, itemparent);
    }
    
    @Override
    protected void setData() {
        // Delegates binding entirely to PhotoItemView.
        super.setData();
    }
    
    @Override
    protected void arrowIconClick() {
        // Counts the arrow tap with MtaNewCfg, then performs a long click on the row so the arrow
        // reuses the row's long-click handling.
        MtaNewCfg.count(activity, "v230_postList_downClick");
        contentView.performLongClick();
    }
    
    @Override
    protected void reply() {
        // Navigation is dispatched on the host's concrete type, and a host that is none of the
        // three topic activities makes reply do nothing.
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
