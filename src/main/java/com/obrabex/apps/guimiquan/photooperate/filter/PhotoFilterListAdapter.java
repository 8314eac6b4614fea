/*
 * Feeds the filter list to the horizontal list view, building one PhotoFilterListItemView per new
 * row and finding it again on recycled rows through the view's tag. Every bind passes in the
 * stored selected position, so the owner must call notifyDataSetChanged after setSelectedPostion
 * for the rows to redraw.
 */
package com.obrabex.apps.guimiquan.photooperate.filter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PhotoFilterListAdapter extends BaseAdapter {

    private Activity activity;
    private List<PhotoFilterListEntity> entities;
    /**
     * Starts at 0 to match the fragment's initial selection, so the first row is highlighted
     * before any tap.
     */
    private int selectedPostion = 0;
    
    public PhotoFilterListAdapter(Activity activity,List<PhotoFilterListEntity> entities){
        this.activity = activity;
        this.entities = entities;
    }
    
    public void setSelectedPostion(int selectedPostion){
        this.selectedPostion = selectedPostion;
    }
    
    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public PhotoFilterListEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoFilterListItemView itemView;
        View view;
        if(convertView == null){
            itemView = new PhotoFilterListItemView(activity, parent);
            view = itemView.getView();
            view.setTag(itemView);
        }else{
            view = convertView;
            // A recycled row always carries the item view set as its tag when it was created, so
            // the cast holds.
            itemView = (PhotoFilterListItemView) convertView.getTag();
        }
        PhotoFilterListEntity entity = getItem(position);
        itemView.setData(entity, position, selectedPostion);
        return view;
    }

}
