/*
 * Creates topic-detail views for VoteItemEntity items, constructing a new TopicVoteItemView on
 * each create call and keeping no fields.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicVoteItemView;

public class TopicVoteItemViewCreater implements CommonItemReference.ViewCreater<VoteItemEntity> {

    /**
     * Forwards the caller's arguments unchanged to the view constructor.
     */
    @Override
    public BaseItemView<VoteItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new TopicVoteItemView(activity, from, parent);
    }

}
