/*
 * Adapts a DimensionalEntity to an Android BaseAdapter. The count comes from the entity's cached
 * size, which is refreshed only at construction and in notifyDataSetChanged, so data changes show
 * up only after that call.
 */
package com.obrabex.libs.customlist.dimension;

import android.widget.BaseAdapter;

public abstract class DimensionalListAdapter extends BaseAdapter {

    private DimensionalEntity _entity;
    
    public DimensionalListAdapter(DimensionalEntity entity){
        _entity = entity;
        
        refreshCount();
    }
    
    private void refreshCount(){
        _entity.syncSize();
    }
    @Override
    public void notifyDataSetChanged() {     
        refreshCount();  
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {       
        return _entity.getSize();
    }

    @Override
    public Object getItem(int position) {
        return _entity.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    
}
