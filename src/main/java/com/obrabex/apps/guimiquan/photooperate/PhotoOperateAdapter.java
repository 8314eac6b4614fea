/*
 * Fills a list of photo-editing options, where each entity's type field chooses a row kind: 0 for
 * labels, 1 for filters, 2 for frames. Each row is built by a PhotoOperateItemView implementation
 * that is kept in the row's tag and reused when the row is recycled. The selected position is
 * stored here and passed on every bind, and each item view decides how to highlight it.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;
import com.obrabex.apps.guimiquan.photooperate.view.PhotoOperateFilterItemView;
import com.obrabex.apps.guimiquan.photooperate.view.PhotoOperateFrameItemView;
import com.obrabex.apps.guimiquan.photooperate.view.PhotoOperateItemView;
import com.obrabex.apps.guimiquan.photooperate.view.PhotoOperateLabelItemView;

import java.util.List;

public class PhotoOperateAdapter extends BaseAdapter{
    
    private List<PhotoListEntity> entities;
    private Activity activity;
    /**
     * -1 matches no position, so no row is highlighted. The setter only stores the value, so the
     * caller must refresh the list for the highlight to move.
     */
    private int selectedPostion = -1;
    
    public PhotoOperateAdapter(Activity activity, List<PhotoListEntity> entities){
        this.activity = activity;
        this.entities = entities;
    }
    
    public void setSelectedPostion(int selectedPostion) {
        this.selectedPostion = selectedPostion;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public PhotoListEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Types 0 to 2 map straight through; any other value falls back to BaseAdapter's default, 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (getItem(position).type) {
        case 0:
            type = 0;
            break;
        case 1:
            type = 1;
            break;
        case 2:
            type = 2;
            break;
        default:
            type = super.getItemViewType(position);
            break;
        }
        return type;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType can return, so that ListView only hands back
        // a recycled row of the same kind.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        PhotoOperateItemView itemView = null;
        // A fresh row gets the item view for its type, stored as the tag; a recycled row already
        // carries a matching item view because recycling follows the view type.
        if(convertView == null){
            switch (getItemViewType(position)) {
            case 0:
                itemView = new PhotoOperateLabelItemView(activity, parent);
                break;
            case 1:
                itemView = new PhotoOperateFilterItemView(activity, parent);
                break;
            case 2:
                itemView = new PhotoOperateFrameItemView(activity, parent);
                break;
            default:
                break;
            }
            convertView = itemView.getView();
            convertView.setTag(itemView);
        }
        else{
            itemView = (PhotoOperateItemView) convertView.getTag();
        }
        
        // Data is bound on every call, for new and recycled rows alike.
        itemView.setData(getItem(position), position, selectedPostion);

        return convertView;
    }
}
