/*
 * Feeds the discovery tool grid from a list of FindItem, reusing row views through a view holder.
 * Each cell shows the item's label and an icon chosen in this order: a default drawable when the
 * label is empty, then a bundled drawable from the item's icon code, and otherwise an image loaded
 * from the icon URL.
 */
package com.obrabex.apps.guimiquan.find;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;

import java.util.ArrayList;

public class FindToolListAdapter extends BaseAdapter {

    private ArrayList<FindItem> findItems = new ArrayList<>();
    private Activity activity;

    /**
     * The list is kept by reference, not copied. FindHeadView indexes the same list in its click
     * handler, which keeps grid positions and clicked items in step.
     */
    public FindToolListAdapter(Activity activity, ArrayList<FindItem> findItems) {
        this.activity = activity;
        this.findItems = findItems;
    }

    @Override
    public int getCount() {
        return findItems.size();
    }

    @Override
    public FindItem getItem(int position) {
        return findItems.get(position);
    }

    /**
     * The position serves as the id, because FindItem has no numeric id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view already carries its ViewHolder as its tag, so inflation and view lookups
     * happen only for newly created cells.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.tools_list_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.vToolsItem);
            holder.itemImageView = (ImageView) convertView.findViewById(R.id.ivDiscovery);
            holder.itemTextView = (TextView) convertView.findViewById(R.id.tvLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FindItem item = getItem(position);
        setData(holder, item);
        return convertView;
    }

    /**
     * The label is always written, even when empty. The icon branch then depends on the label: an
     * empty label gives a white background and the default image, and otherwise getIconResId
     * decides between a bundled drawable and a network load.
     */
    private void setData(ViewHolder holder, FindItem item) {
        String label = item.getLabel();
        holder.itemTextView.setText(label);
        if (TextUtils.isEmpty(label)) {
            holder.itemLayout.setBackgroundColor(Color.WHITE);
            //没有提供任何标签，显示默认图片
            holder.itemImageView.setImageResource(R.drawable.discover_gm);
        } else {
            int iconResId=item.getIconResId();
            if(iconResId!=0){
                //尝试在本地寻找图片
                holder.itemImageView.setImageResource(iconResId);
            }else {
                //本地没有，根据URL从网络上获取图片
                BitmapLoader.executeWithoutWebp(item.getIcon(), holder.itemImageView, "type_rect", null, null);
            }
        }
    }

    private class ViewHolder {
        LinearLayout itemLayout;
        ImageView itemImageView;
        TextView itemTextView;
    }
}
