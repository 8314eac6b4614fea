/*
 * Factory behind HeartContentCommonItemReference.ViewCreater that builds a text item view for a
 * parent; each call returns a new view with no entity bound yet.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.HeartContentCommonItemReference;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentTextItemEntity;

public class HeartContentTextItemViewCreater implements HeartContentCommonItemReference.ViewCreater<HeartContentTextItemEntity> {

    @Override
    public BaseContentItemView<HeartContentTextItemEntity> create(ViewGroup parentView) {
        return new HeartContentTextItemView(parentView);
    }

}
