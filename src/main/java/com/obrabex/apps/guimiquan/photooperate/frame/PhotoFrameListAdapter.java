/*
 * Feeds the frame list to the horizontal list view. It creates a PhotoFrameListItemView for each
 * new row and recovers it from the row's tag when the row is recycled. The selected position set
 * by the fragment is passed to every bind, so notifyDataSetChanged must follow setSelectedPostion
 * for the highlight to move.
 */
package com.obrabex.apps.guimiquan.photooperate.frame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PhotoFrameListAdapter extends BaseAdapter {

    private Activity activity;
    private List<PhotoFrameListEntity> entities;
    /**
     * Starts at 0 to match the fragment's default selection, so the first row is highlighted at
     * first.
     */
    private int selectedPostion = 0;
    
    public PhotoFrameListAdapter(Activity activity,List<PhotoFrameListEntity> entities){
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
    public PhotoFrameListEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoFrameListItemView itemView;
        View view;
        if(convertView == null){
            itemView = new PhotoFrameListItemView(activity, parent);
            view = itemView.getView();
            view.setTag(itemView);
        }else{
            view = convertView;
            // The tag was set to the item view when the row was first inflated, so a recycled row
            // always yields one.
            itemView = (PhotoFrameListItemView) convertView.getTag();
        }
        PhotoFrameListEntity entity = getItem(position);
        itemView.setData(entity, position, selectedPostion);
        return view;
    }

}
