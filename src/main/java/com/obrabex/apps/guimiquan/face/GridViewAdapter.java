/*
 * Adapter for one GridView page of smileys that builds fixed-height ImageViews and reuses them as
 * the grid recycles cells.
 */
package com.obrabex.apps.guimiquan.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrabex.libs.smile.SmileItem;

import java.util.List;

/**
 * One page of the smiley grid: each cell shows its smiley's picture; padding blanks (id -1)
 * stay empty.
 */
public class GridViewAdapter extends BaseAdapter {

    /**
     * The list is used as given, and its size is the cell count.
     */
    private Context context = null;
    private List<SmileItem> list = null;

    public GridViewAdapter(Context context, List<SmileItem> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public SmileItem getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Cell height is 40 dp: at density 3 that is 120 px, with 24 px of padding on each
            // side.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            int padding = size / 5;
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // A recycled view still shows its previous smiley, so a cell without a positive id clears
        // the drawable instead of keeping the old one.
        int sourceId = list.get(position).getSourseId();
        if (sourceId > 0) {
            imageView.setImageResource(sourceId);
        } else {
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
