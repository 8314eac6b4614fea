/*
 * Binds frame entries to the horizontal list, keeping one item view per row in the row's tag for
 * reuse and passing along which index is selected each time a row is bound.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.photooperate.entity.PhotoFrameListEntity;
import com.obrabex.apps.guimiquan.photooperate.view.PhotoOperateFrameListItemView;

import java.util.List;

public class PhotoFrameListAdapter extends BaseAdapter {

    private Activity activity;
    private List<PhotoFrameListEntity> entities;
    /**
     * Written by the fragment before it calls notifyDataSetChanged; each getView passes it to the
     * row next to the row's own position.
     */
    private int selectedPostion = 0;
    
    public PhotoFrameListAdapter(Activity activity, List<PhotoFrameListEntity> entities) {
    	this.activity = activity;
    	this.entities = entities;
    }
    
    public void setSelectedPostion(int selectedPostion){
    	this.selectedPostion = selectedPostion;
    }
    
    public int getCount() {
        return entities.size();
    }

    public PhotoFrameListEntity getItem(int position) {
        return entities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	PhotoOperateFrameListItemView view = null;
    	// New rows create their item view and save it in the tag; recycled rows take the saved one
    	// back.
    	if(convertView == null){
    		view = new PhotoOperateFrameListItemView(activity, parent);
    		convertView = view.getView();
        	convertView.setTag(view);
    	} else {
    		view = (PhotoOperateFrameListItemView)convertView.getTag();
    	}
    	
    	PhotoFrameListEntity photoFrameListEntity = getItem(position);
    	// Rebinding every row on each call lets a changed selection reach rows that were already
    	// on screen.
    	view.setData(photoFrameListEntity, position, selectedPostion);
    	return convertView;
    }

}
