/*
 * Binds the shared group list to rows of icon, name, member count and an owner badge, reusing row
 * views through a holder stored as the view's tag. The list is read live, so changes the activity
 * makes show after notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

import java.util.List;

public class MineGroupAdapter extends BaseAdapter {
    
    private List<MineGroupEntity> _groupList;
    private Context _context;
    
    public MineGroupAdapter(Context context, List<MineGroupEntity> groupList){
        _context = context;
        _groupList = groupList;
    }
    
    @Override
    public int getCount() {
        return _groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return _groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are not used; every row reports zero.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only a fresh row inflates and looks up its children; a recycled row reuses the holder
        // from its tag.
        if(view == null){
            view = LayoutInflater.from(_context).inflate(R.layout.mine_group_list_item_ex, parent, false);
            holder = new ViewHolder();
            holder._iconImg = (ImageView) view.findViewById(R.id.activity_minegroup_group_header);
            holder._nameTxt = (TextView) view.findViewById(R.id.activity_minegroup_item_name);
            holder._numTxt = (TextView) view.findViewById(R.id.activity_minegroup_item_num);
            holder._ownerTxt = (TextView) view.findViewById(R.id.activity_minegroup_group_owner);
            view.setTag(holder);
        }
        
        holder = (ViewHolder) view.getTag();
        rederView(position, holder);
        return view;
    }
    
    private void rederView(int position, ViewHolder holder){
        MineGroupEntity model = (MineGroupEntity) getItem(position);
        BitmapLoader.execute(GmqUrlUtil.getSizeUrl(model.getIconUrl(), 1), holder._iconImg, "type_circle_head");
        holder._nameTxt.setText(model.getGroupName());
        // Appending to an empty string passes text; setText with a bare int would look it up as a
        // resource id.
        holder._numTxt.setText(model.getMemberNum() + "");
        // Both branches set visibility because a recycled row may still carry the badge state of
        // another group.
        if (model.isMineOwn()) {
            holder._ownerTxt.setVisibility(View.VISIBLE);
        } else {
            holder._ownerTxt.setVisibility(View.GONE);
        }
    }
    
    /**
     * Caches the four child views of one row so rebinding skips findViewById.
     */
    private class ViewHolder{
        public ImageView _iconImg;
        public TextView _nameTxt;
        public TextView _numTxt;
        public TextView _ownerTxt;
    }

}
