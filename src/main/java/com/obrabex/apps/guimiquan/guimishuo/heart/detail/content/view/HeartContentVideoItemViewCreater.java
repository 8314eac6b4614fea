/*
 * Factory behind HeartContentCommonItemReference.ViewCreater that builds a video item view for a
 * parent; each call returns a new view with no entity bound yet.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.HeartContentCommonItemReference;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentVideoItemEntity;

public class HeartContentVideoItemViewCreater implements HeartContentCommonItemReference.ViewCreater<HeartContentVideoItemEntity> {

    @Override
    public BaseContentItemView<HeartContentVideoItemEntity> create(ViewGroup parentView) {
        return new HeartContentVideoItemView(parentView);
    }

}
