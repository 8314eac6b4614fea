/*
 * Binds each ShopOrderEntity to a reusable row object: when a row view is first made, its
 * ShopOrderListItemView is stored as the view's tag, and recycled views fetch it back and only get
 * new data.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderEntity;

import java.util.List;

/**
 * Rows of the buyer's order list, one ShopOrderListItemView each; it shows the activity's own
 * list, so changes appear after notifyDataSetChanged.
 */
public class ShopOrderListAdapter extends BaseAdapter {

    private Activity activity;
    private List<ShopOrderEntity> list;

    public ShopOrderListAdapter(Activity activity, List<ShopOrderEntity> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ShopOrderEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopOrderListItemView itemView;
        if (convertView == null) {
            itemView = new ShopOrderListItemView(activity);
            convertView = itemView.getView();
            // The tag is how a recycled row finds its item view again; the cast in the else branch
            // depends on it.
            convertView.setTag(itemView);
        } else {
            itemView = (ShopOrderListItemView) convertView.getTag();
        }
        // Data is set on every call, for new and recycled rows alike, so a reused row never keeps
        // its previous order.
        itemView.setData(getItem(position));
        return convertView;
    }
}
