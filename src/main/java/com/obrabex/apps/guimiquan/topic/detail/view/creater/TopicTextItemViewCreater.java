/*
 * Factory for TextItemEntity items in topic detail: every create call constructs a new
 * TopicTextItemView, and the creater holds no state.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicTextItemView;

public class TopicTextItemViewCreater implements CommonItemReference.ViewCreater<TextItemEntity> {

    /**
     * Arguments are forwarded unchanged, so the view constructor does any checking.
     */
    @Override
    public BaseItemView<TextItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new TopicTextItemView(activity, from, parent);
    }

}
