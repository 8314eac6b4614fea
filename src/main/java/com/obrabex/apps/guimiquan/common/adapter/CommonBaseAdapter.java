/*
 * A ListView adapter that draws each entity through the row holder the entity creates for itself.
 * View types come from the entity's exact class, looked up in the class array passed to the
 * constructor. Recycled rows reuse the holder kept in their tag.
 */
package com.obrabex.apps.guimiquan.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonBaseAdapter<T extends RenderEntity> extends BaseAdapter {
    
    protected final List<T> entityList;
    private Map<Class, Integer> classMapViewType = new HashMap<Class, Integer>(10);
    
    public CommonBaseAdapter(List<T> dataList, Class<? extends RenderEntity>[] viewNum) {
        super();
        // The caller's list is kept, not copied, so later changes to it show after
        // notifyDataSetChanged.
        this.entityList = dataList;
        // Each class gets its array index as its view type: the first class gets 0 and the second
        // gets 1. With no array, every row is type 0 and the count is 1.
        for (int i = 0; viewNum != null && i < viewNum.length; i++) {
            classMapViewType.put(viewNum[i], i);
        }
    }
    
    public CommonBaseAdapter(List<T> dataList) {
        this(dataList, null);
    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        T itemType = entityList.get(position);
        @SuppressWarnings("rawtypes")
        Integer type = classMapViewType.get(itemType.getClass());
        return type == null ? 0 : type;
    }
    
    @Override
    public int getViewTypeCount() {
        if (classMapViewType.size() == 0) {
            return 1;
        }
        return classMapViewType.size();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonItemView<T> holder;
        View view;
        T itemType = entityList.get(position);
        if (convertView == null) {
            holder = itemType.createView(parent);
            view = holder.getView();
            view.setTag(holder);
        } else {
            view = convertView;
            // Reuses the holder stored in the tag. This relies on ListView passing back a view of
            // the same view type, so classes that build different row layouts must map to
            // different types.
            holder = (CommonItemView<T>) view.getTag();
        }
        holder.render(itemType);
        return view;
    }
    
}
