/*
 * Supplies the cells of one GIF page to a GridView, each showing an item's image resource and
 * display name. A cell view is inflated once and reused through a holder kept in its tag, so
 * recycled views only get their data rebound.
 */
package com.obrabex.apps.guimiquan.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class GifFaceAdapter extends BaseAdapter {

    private List<SmileGifItem> gifList = null;
    private Context context = null;
    
    public GifFaceAdapter(Context context,List<SmileGifItem> gifList){
        this.context = context;
        this.gifList = gifList;
    }

    public int getCount() {
        return this.gifList.size();
    }

    public Object getItem(int position) {
        return this.gifList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GifItemView itemView = null;
        View view = null;
        if(convertView == null) {
            itemView = new GifItemView(this.context,parent);
            view = itemView.getView();
            view.setTag(itemView);
        } else {
            itemView = (GifItemView)convertView.getTag();
            view = convertView;
        }
        
        itemView.setData(this.gifList.get(position));
        return view;
    }
    
    /**
     * Keeps the inflated cell and its two child views so findViewById runs once per cell.
     */
    private class GifItemView {
        private View view = null;
        ImageView gifImg = null;
        TextView gifName = null;
        
        public GifItemView(Context context,ViewGroup parent) {
            view = LayoutInflater.from(context).inflate(R.layout.common_smile_gif_gridview_item, parent,false);
            gifImg = (ImageView)view.findViewById(R.id.gif_smile_image);
            gifName = (TextView)view.findViewById(R.id.gif_name);
        }
        
        public View getView() {
            return view;
        }
        
        public void setData(SmileGifItem gifItem) {
            // Shows the static resource from getSourseId, not the GIF resource id.
            gifImg.setImageResource(gifItem.getSourseId());
            gifName.setText(gifItem.getName());
        }
    }

}
