/*
 * Feeds a list of HairstyleItemEntity to a ListView, with one HairstyleItemView per row. A new row
 * creates its item view and stores it in the row tag, while a recycled row takes the item view
 * back from the tag. In both cases setData rebinds it to the entry at that position, so a reused
 * row never shows its previous entry.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class HairstyleListViewAdapter extends BaseAdapter {

    private Activity activity;
    private List<HairstyleItemEntity> dataList;

    public HairstyleListViewAdapter(Activity activity, List<HairstyleItemEntity> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public HairstyleItemEntity getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are just positions, so an id follows the slot, not the entry, if the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HairstyleItemEntity entity = getItem(i);
        HairstyleItemView hairstyleItemView;
        if (null == view) {
            hairstyleItemView = new HairstyleItemView(activity);
            view = hairstyleItemView.getView();
            view.setTag(hairstyleItemView);
        } else {
            hairstyleItemView = (HairstyleItemView) view.getTag();
        }
        hairstyleItemView.setData(entity);
        return view;
    }



}
