/*
 * Adapts the list of video folders into rows that show a thumbnail, the folder name and its video
 * count in parentheses. Each bound row tags its image view with the folder's path and asks the
 * shared thumbnail loader for that path. The load callback sets the bitmap only while the tag
 * still matches. Through ScrollBaseAdapter, flings and drags cancel the loader's pending work, and
 * the visible rows reload when scrolling stops.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.ArrayList;

public class VideoSetAdapter extends ScrollBaseAdapter {
    private Activity activity;
    private ListView listView;
    private ArrayList<VideoWallModel.VideoSet> VideoSetList;
    private VideoThumbBitmapLoader thumbBitmapLoader;
    
    public VideoSetAdapter(Activity activity, ListView listView, ArrayList<VideoWallModel.VideoSet> list){
        this.activity=activity;
        this.listView=listView;
        // The adapter registers itself as the list's scroll listener, replacing any scroll
        // listener set earlier on that list.
        this.listView.setOnScrollListener(this);
        // Keeps the caller's list itself, so items the activity adds later appear after
        // notifyDataSetChanged.
        this.VideoSetList = list;
        thumbBitmapLoader = VideoThumbBitmapLoader.getInstance();
    }
    
    @Override
    public int getCount() {
        return VideoSetList!=null?VideoSetList.size():0;
    }

    @Override
    public VideoWallModel.VideoSet getItem(int position) {
        return VideoSetList!=null?VideoSetList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        // Reuses a recycled row's holder from its tag, and inflates and tags a new one only when
        // none is offered.
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_videoset_listitem, parent,false);
            hodler.initView(convertView);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }
        hodler.setData(getItem(position));
        return convertView;
    }

    private void loadVideoThumbImage(final ImageView imageView, String path) {
        VideoThumbBitmapLoader.IVideoThumbBitmapLoaderCallback callback = new VideoThumbBitmapLoader.IVideoThumbBitmapLoaderCallback() {
            
            @Override
            public void onLoadComplete(String path, Bitmap bitmap) {
                // only set the bitmap if the view still shows this video
                if(activity != null && !activity.isFinishing() && imageView.getTag().equals(path) && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
        thumbBitmapLoader.execute(path, callback);
    }
    
    public void shutdown() {
        thumbBitmapLoader.shutdown();
    }
    
    private class ViewHodler {
        private ImageView imgv;
        private TextView nameTxt;
        private TextView countTxt;
        
        public void initView(View root){
            imgv = (ImageView)root.findViewById(R.id.videoset_listitem_imgv);
            nameTxt = (TextView)root.findViewById(R.id.videoset_listitem_name);
            countTxt = (TextView)root.findViewById(R.id.videoset_listitem_count);
        }
        
        public void setData(VideoWallModel.VideoSet item){
            // The path becomes the image view's tag, which both the callback check and loadImage's
            // findViewWithTag lookup rely on. A recycled row is retagged before its old load
            // finishes, so the stale bitmap is dropped.
            imgv.setTag(item.data);
            loadVideoThumbImage(imgv, item.data);
            nameTxt.setText(item.bucketDisplayName);
            countTxt.setText("("+item.count+")");
        }
    }

    @Override
    void loadImage(int position) {
        String data = getItem(position).data;
        // Finds the row on screen through the path tag set in setData.
        ImageView imgv = (ImageView) listView.findViewWithTag(data);
        loadVideoThumbImage(imgv, data);
    }

    @Override
    void cancelLoadTask() {
        // Discards the loader's whole pool, including loads started for other adapters.
        thumbBitmapLoader.cancelTask();
    }
}
