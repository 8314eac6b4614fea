/*
 * Factory behind HeartContentCommonItemReference.ViewCreater that builds a picture item view for a
 * parent; each call returns a new view with no entity bound yet.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.HeartContentCommonItemReference;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentPictureItemEntity;

public class HeartContentPictureItemViewCreater implements HeartContentCommonItemReference.ViewCreater<HeartContentPictureItemEntity> {

    @Override
    public BaseContentItemView<HeartContentPictureItemEntity> create(ViewGroup parentView) {
        return new HeartContentPictureItemView(parentView);
    }

}
