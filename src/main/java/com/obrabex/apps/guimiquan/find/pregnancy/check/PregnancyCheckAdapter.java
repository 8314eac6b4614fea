/*
 * Adapts the shared list of check entries to ListView rows, one PregnancyCheckItemView per row. A
 * new row inflates an item view and keeps it as the view's tag. A recycled row takes the holder
 * back from its tag. In both cases render fills the row with the entry at that position.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.check;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PregnancyCheckAdapter extends BaseAdapter {
    
    private List<PregnancyCheckEntity> checkList;
    private Activity activity;
    
    public PregnancyCheckAdapter(Activity activity, List<PregnancyCheckEntity> checkList) {
        this.activity = activity;
        this.checkList = checkList;
    }
    
    @Override
    public int getCount() {
        return checkList.size();
    }

    @Override
    public Object getItem(int position) {
        return checkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position serves as the row ID, since entries carry no separate key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = null;
        PregnancyCheckItemView itemView = null;
        if(null == convertView) {
            itemView = new PregnancyCheckItemView(activity, parent);
            newView = itemView.getView();
            newView.setTag(itemView);
        }
        else {
            newView = convertView;
            itemView = (PregnancyCheckItemView)convertView.getTag();
        }
        
        itemView.render(checkList.get(position));
        return newView;
    }

}
