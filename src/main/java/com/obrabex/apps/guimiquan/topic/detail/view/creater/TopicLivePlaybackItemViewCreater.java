/*
 * Factory for LivePlaybackItemEntity items in topic detail; every create call returns a fresh
 * TopicLivePlaybackItemView built from the caller's arguments, with nothing cached or shared.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicLivePlaybackItemView;

public class TopicLivePlaybackItemViewCreater implements CommonItemReference.ViewCreater<LivePlaybackItemEntity> {

    /**
     * Arguments go straight to the view constructor, so any validation of from or parent happens
     * there.
     */
    @Override
    public BaseItemView<LivePlaybackItemEntity> create(Activity activity,
            String from, ViewGroup parent) {
        return new TopicLivePlaybackItemView(activity, from, parent);
    }

}
