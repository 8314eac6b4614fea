/*
 * Feeds filter entries into the horizontal list, recycling row views through a holder object kept
 * in each view's tag and giving every row the currently selected index on each bind.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.photooperate.entity.PhotoFilterListEntity;
import com.obrabex.apps.guimiquan.photooperate.view.PhotoOperateFilterListItemView;

import java.util.List;

public class PhotoFilterListAdapter extends BaseAdapter {

    private Activity activity;
    private List<PhotoFilterListEntity> entities;
    /**
     * Set by the fragment just before notifyDataSetChanged; every bind hands it to the row view
     * together with that row's own position.
     */
    private int selectedPostion = 0;
    
    public PhotoFilterListAdapter(Activity activity, List<PhotoFilterListEntity> entities) {
    	this.activity = activity;
    	// Holds the list reference the caller passes, so fragment and adapter read the same
    	// entries.
    	this.entities = entities;
    }
    
    public void setSelectedPostion(int selectedPostion){
    	this.selectedPostion = selectedPostion;
    }
    
    public int getCount() {
        return entities.size();
    }

    public PhotoFilterListEntity getItem(int position) {
        return entities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	PhotoOperateFilterListItemView view = null;
    	// A fresh row builds its item view and stores it as the tag; a recycled row fetches that
    	// stored object instead of building a new one.
    	if(convertView == null){
    		view = new PhotoOperateFilterListItemView(activity, parent);
    		convertView = view.getView();
        	convertView.setTag(view);
    	} else {
    		view = (PhotoOperateFilterListItemView)convertView.getTag();
    	}
    	
    	PhotoFilterListEntity photoFilterListEntity = getItem(position);
    	view.setData(photoFilterListEntity, position, selectedPostion);
    	return convertView;
    }

}
