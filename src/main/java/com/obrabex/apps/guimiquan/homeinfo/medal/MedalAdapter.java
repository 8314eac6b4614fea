/*
 * Supplies a list of medals to a grid or list view. It creates one MedalView per row, reuses it
 * when the row is recycled, and binds the medal at each position to it. The list is replaced all
 * at once through refresh, which then tells the view to redraw.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MedalAdapter extends BaseAdapter{
    
    private List<MedalEntity> medalList = new ArrayList<MedalEntity>();
    private Activity activity = null;
    
    public MedalAdapter(Activity activity){
        this.activity = activity;
    }
    
    @Override
    public int getCount() {
        return medalList.size();
    }

    @Override
    public Object getItem(int position) {
        return medalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedalView itemView = null;
        View item = null;
        // A new row builds its MedalView and stores it as the row's tag. A recycled row gets its
        // MedalView back from that tag, so both paths end with setData on the current medal.
        if(convertView == null){
            itemView = new MedalView(activity, parent);
            item = itemView.getView();
            item.setTag(itemView);
        }else{
            itemView = (MedalView) convertView.getTag();
            item = itemView.getView();
        }
        itemView.setData(medalList.get(position));
        return item;
    }

    /**
     * Keeps the caller's own list object, so later changes the caller makes to that list show up
     * on the next redraw.
     */
    public void refresh(List<MedalEntity> medalList){
        this.medalList = medalList;
        notifyDataSetChanged();
    }
    
}
