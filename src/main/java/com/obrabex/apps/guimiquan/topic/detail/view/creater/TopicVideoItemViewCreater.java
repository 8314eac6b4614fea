/*
 * Supplies topic-detail views for VideoItemEntity items; each call returns a newly built
 * TopicVideoItemView, with nothing cached.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicVideoItemView;

public class TopicVideoItemViewCreater implements CommonItemReference.ViewCreater<VideoItemEntity> {

    /**
     * Hands activity, from and parent straight to the view constructor.
     */
    @Override
    public BaseItemView<VideoItemEntity> create(Activity activity,
            String from, ViewGroup parent) {
        return new TopicVideoItemView(activity, from, parent);
    }

}
