/*
 * Implements CommonItemReference.ViewCreater for TextItemEntity: create returns a new
 * TopicFollowItemView, not a text-specific view class, built from the given activity, source
 * string and parent.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.TopicFollowItemView;

public class TextItemViewCreater implements CommonItemReference.ViewCreater<TextItemEntity>{

    @Override
    public BaseItemView<TextItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new TopicFollowItemView(activity, from, parent);
    }

}
