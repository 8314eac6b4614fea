/*
 * Backs a list of heart-detail content rows whose entities are text, GIF, picture or video items.
 * The constructor builds one HeartContentCommonItemReference that maps each entity's class to a
 * view type and a creator, so getItemViewType and getView agree on which row layout a position
 * uses. getView creates or recycles a BaseContentItemView and binds the entity to it. It also sets
 * a click callback that passes the whole data list and the clicked detail string to
 * HeartPictureBrowserLogic, which opens the picture viewer.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.browser.HeartPictureBrowserLogic;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentGifItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentPictureItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentTextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentVideoItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view.BaseContentItemView;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view.HeartContentGifItemViewCreater;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view.HeartContentPictureItemViewCreater;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view.HeartContentTextItemViewCreater;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view.HeartContentVideoItemViewCreater;

import java.util.List;

public class HeartContentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: the adapter reads it for counts and items, and the browser
     * logic scans it for picture entries when a row is clicked.
     */
    private List<BaseContentItemEntity> dataList;
    private HeartContentCommonItemReference commonItemReference;
    private HeartPictureBrowserLogic browserLogic;

    public HeartContentAdapter(Activity activity, List<BaseContentItemEntity> dataList) {
        this.dataList = dataList;
        this.browserLogic = new HeartPictureBrowserLogic(activity);
        initDefaultItemReferenceIfNeed();
    }

    /**
     * Registers the four entity-to-creator pairs. The null check makes a repeat call do nothing,
     * so the mapping, and with it the view type numbering, is built only once.
     */
    private void initDefaultItemReferenceIfNeed() {
        if (null != commonItemReference) {
            return;
        }
        HeartContentCommonItemReference.Builder builder = new HeartContentCommonItemReference.Builder()
                .add(HeartContentTextItemEntity.class, new HeartContentTextItemViewCreater())
                .add(HeartContentGifItemEntity.class, new HeartContentGifItemViewCreater())
                .add(HeartContentPictureItemEntity.class, new HeartContentPictureItemViewCreater())
                .add(HeartContentVideoItemEntity.class, new HeartContentVideoItemViewCreater())
                ;
        commonItemReference = builder.create();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public BaseContentItemEntity getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Row ids are just positions, so they do not stay attached to an entity if the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Equals the number of registered creators, four here, and every type that getItemViewType
     * returns is an index below this count.
     */
    @Override
    public int getViewTypeCount() {
        return commonItemReference.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return commonItemReference.getViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseContentItemEntity itemEntity = getItem(position);
        BaseContentItemView itemView = null;
        View view;
        // A fresh row: the creator chosen by the entity's type builds the item view, and the
        // view's tag keeps that item view so a later recycle can recover it.
        if (convertView == null) {
            itemView = commonItemReference.createView(parent, itemEntity);
            view = itemView.getView();
            view.setTag(itemView);
        }
        else {
            view = convertView;
            // The list only offers a convertView of the same view type as this position, so the
            // item view in the tag matches the entity's kind.
            itemView = (BaseContentItemView) view.getTag();
        }
        itemView.setupView(itemEntity);
        // The callback is replaced on every bind. The clicked item view supplies the detail
        // string, and the browser logic uses it to pick the starting picture.
        itemView.setItemCallback(new BaseContentItemView.ItemCallback() {
            @Override
            public void onItemClick(String detail) {
                browserLogic.showPictureBrowserDialog(dataList, detail);
            }
        });

        return view;
    }
}
