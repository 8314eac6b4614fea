/*
 * Feeds a ListView the body of an article, one row per content entity: type 0 rows inflate a text
 * layout and type 1 rows inflate an image layout. getView builds a ViewHolder only when no
 * recycled view is given, and otherwise reuses the holder stored in the view's tag. Because
 * getItemViewType returns the entity type, the ListView hands back only a view of the same type.
 * setData then fills the holder by type. Image rows are sized from the screen width and the entity
 * ratio, loaded through BitmapLoader, and wired to the ContentCallback when the entity carries a
 * link.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class HeartHoleContentAdapter extends BaseAdapter {

    private LayoutInflater                  inflater;
    private List<HeartHoleDetailContentEntity> entities;
    private Activity                        activity;
    private ContentCallback             callback;
    
    public HeartHoleContentAdapter(Activity activity, List<HeartHoleDetailContentEntity> entities, ContentCallback callback){
        this.activity   = activity;
        this.entities = entities;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);
    }
    
    @Override
    public int getCount() {
        // A null list reads as an empty adapter; getItem indexes the list directly, so it is
        // reached only for positions below this count.
        return entities != null? entities.size() : 0;
    }

    @Override
    public HeartHoleDetailContentEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
   
    @Override
    public int getItemViewType(int position) {
        // The entity type doubles as the view type, which the adapter framework requires to lie
        // between 0 and getViewTypeCount() - 1, so only types 0 and 1 fit here.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HeartHoleDetailContentEntity entity = getItem(position);
        ViewHolder   view;
        // A holder is built only for a fresh view and kept as its tag, so recycled views skip the
        // findViewById lookups.
        if(convertView == null){
            view = new ViewHolder();
            
            switch (entity.type) {
                case 0:
                    convertView         = inflater.inflate(R.layout.hearthole_content_text_item, null);
                    view.contentTxt     = (TextView) convertView.findViewById(R.id.hearthole_content_text);
                    break;
                case 1:
                    convertView         = inflater.inflate(R.layout.hearthole_content_image_item, null);
                    view.contentImg     = (ImageView) convertView.findViewById(R.id.hearthole_content_image);
    
                    break;
            }
            
            convertView.setTag(view);
        }else{
            view = (ViewHolder) convertView.getTag();
        }
        
        // Runs for fresh and recycled views alike, so every row is rebound to the entity at its
        // current position.
        setData(entity, view);
        return convertView;
    }
    
    private void setData(HeartHoleDetailContentEntity entity, ViewHolder view){
        switch (entity.type) {
        case 0:
            view.contentTxt.setText(entity.content);
            break;
        case 1:
            setPic(view.contentImg, entity);
            break;
        }
    }
    
    /**
     * 设置图片
     */
    private void setPic(ImageView contentImg, final HeartHoleDetailContentEntity entity ) {
        // The width is the screen width minus 30dp, and the height keeps the entity's
        // width-to-height ratio. For example, on a 1080px screen where 30dp comes to 90px, the
        // width is 990, and a ratio of 1.5 gives (int)(990 / 1.5) = 660px high.
        int imageWidth          = DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity, 30.0f);
        int imageHeight         = (int)(imageWidth / entity.ratio);
        RelativeLayout.LayoutParams params     = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        contentImg.setLayoutParams(params);
        
        // For image blocks the entity's content field holds the image address.
        BitmapLoader.execute(entity.content, contentImg,"type_rect");
        
        // The listener is set only for a non-empty link. Otherwise any listener left on a
        // recycled image row is cleared.
        if(!"".equals(entity.link)){
            contentImg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Passes the entity's link and linkType to the host; opening the link is left
                    // to the callback.
                    callback.onPicLink(entity.link, entity.linkType);
                }
            });
        }else{
            contentImg.setOnClickListener(null);
        }
    }
    
    /**
     * Only the view matching the row's type is set; the other field stays null.
     */
    private class ViewHolder{
        TextView   contentTxt ;
        ImageView  contentImg ;
    }
    
    /**
     * Implemented by the host to react to a tap on a linked image.
     */
    public interface ContentCallback{
        public abstract void onPicLink(String link, String linkType);
    }
}
