/*
 * Factory behind HeartContentCommonItemReference.ViewCreater that builds a gif item view for a
 * parent; each call returns a new view with no entity bound yet.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.HeartContentCommonItemReference;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentGifItemEntity;

public class HeartContentGifItemViewCreater implements HeartContentCommonItemReference.ViewCreater<HeartContentGifItemEntity> {

    @Override
    public BaseContentItemView<HeartContentGifItemEntity> create(ViewGroup parentView) {
        return new HeartContentGifItemView(parentView);
    }

}
