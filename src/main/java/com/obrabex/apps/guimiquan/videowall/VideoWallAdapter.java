/*
 * Backs the video grid: each cell shows a thumbnail, a duration text and a checkbox, and the
 * adapter tracks at most one checked video. Cells are recycled through ViewHodler, and every bind
 * tags the image view with the video's path. That tag lets loadImage find a cell's view and lets
 * an async thumbnail callback drop results meant for a cell that was since reused. The adapter
 * registers itself as the grid's scroll listener and overrides the loadImage and cancelLoadTask
 * hooks of ScrollBaseAdapter, which feed VideoThumbBitmapLoader. Checking or unchecking a box
 * updates the selection, redraws the grid and reports 1 or 0 to the listener.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class VideoWallAdapter extends ScrollBaseAdapter {

	/**
	 * This is the list owned by the activity, which appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<VideoWallModel.Video> videoCategoryList;
    private Activity activity;

    private VideoThumbBitmapLoader thumbBitmapLoader;
    private GridView gridView;
    
    /**
     * Cell side length is one third of the screen width: a 1080 px wide screen gives square 360 px
     * thumbnails.
     */
    private int imgSize;
    
    /**
     * The single selection. Cells compare against it by id rather than by reference, so a video
     * returned from preview still matches its cell.
     */
    private VideoWallModel.Video videoChecked;
    private OnCheckedNumChangedListener onCheckedNumChangedListener;

    public VideoWallAdapter(Activity activity, GridView gridView, ArrayList<VideoWallModel.Video> videoCategoryList) {
        this.activity = activity;
        this.videoCategoryList = videoCategoryList;
        this.gridView = gridView;
        this.gridView.setOnScrollListener(this);
        thumbBitmapLoader = VideoThumbBitmapLoader.getInstance();
        imgSize = DeviceInfo.getScreenWidth(activity) / 3;
    }

    @Override
    public int getCount() {
        if(this.videoCategoryList != null){
            return this.videoCategoryList.size();
        }
        return 0;
    }

    @Override
    public VideoWallModel.Video getItem(int position) {
        if(this.videoCategoryList != null){
            return videoCategoryList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated and given a holder only when there is no view to reuse. A
        // recycled view brings back its holder from its tag.
        ViewHodler holder = null;
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.video_wall_item, parent, false);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        holder.setData(getItem(position));
        
        return convertView;
    }
    
    /**
     * The callback ignores the result if the activity is gone or finishing, if the view's path tag
     * no longer matches because the cell was rebound, or if no bitmap was produced.
     */
    private void loadVideoThumbImage(final ImageView videoThumbImgv, final String path) {

    	VideoThumbBitmapLoader.IVideoThumbBitmapLoaderCallback bitmapLoaderCallback = new VideoThumbBitmapLoader.IVideoThumbBitmapLoaderCallback() {
            
            @Override
            public void onLoadComplete(String filePath, Bitmap bitmap) {
                if(VideoWallAdapter.this.activity == null || VideoWallAdapter.this.activity.isFinishing()){
                    return;
                }
                
                ImageView imageView = videoThumbImgv;
                
                // the view may have been recycled for another video meanwhile
                if(!imageView.getTag().equals(filePath)){
                    return;
                }
                
                if(bitmap == null){
                    return;
                }
                
                imageView.setImageBitmap(bitmap);
            }
        };

        thumbBitmapLoader.execute(path, bitmapLoaderCallback);
        
    }
    
    @Override
    void loadImage(int position) {
        if(position >= videoCategoryList.size()){
            return;
        }
        
        String path = getItem(position).data;
        
        ImageView imageView = (ImageView)gridView.findViewWithTag(path);
        loadVideoThumbImage(imageView, path);
    }

    @Override
    void cancelLoadTask() {
        ULog.d("cancel load task");
        thumbBitmapLoader.cancelTask();
    }
    
    private class ViewHodler {
        
        private ImageView imgv;
        private TextView durationTxt;
        private CheckBox checkBox;
        
        public void initView(View v) {
            imgv = (ImageView)v.findViewById(R.id.video_wall_item_img);
            durationTxt = (TextView)v.findViewById(R.id.video_wall_item_txt);
            // Forces each thumbnail to a square of imgSize by imgSize.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imgSize, imgSize);
            imgv.setLayoutParams(rlp);
            checkBox = (CheckBox)v.findViewById(R.id.video_wall_item_cb);
        }
        
        public void setData(final VideoWallModel.Video video) {
            // The tag must be set before the load starts, because the completion callback compares
            // against it.
            imgv.setTag(video.data);
            
            loadVideoThumbImage(imgv, video.data);
            durationTxt.setText(GmqTimeUtil.convertDuration(video.duration, false));
            // The listener is cleared before setChecked and replaced after, so restoring a
            // recycled cell's state does not fire the previous video's listener.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(VideoWallAdapter.this.videoChecked!=null && video.id==VideoWallAdapter.this.videoChecked.id);
            // The listener is cleared before setChecked and replaced after, so restoring a recycled
            // cell's state does not fire the previous video's listener.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a cell makes it the only selection, and the redraw unchecks the
                    // previously checked cell. Unchecking clears the selection only when this
                    // cell's video is the selected one, so a stale uncheck of another cell leaves
                    // the selection alone.
                    if(isChecked) {
                        VideoWallAdapter.this.videoChecked = video;
                        VideoWallAdapter.this.notifyDataSetChanged();
                        if (onCheckedNumChangedListener != null) {
                            onCheckedNumChangedListener.onCheckedNumChanged(1);
                        }
                    } else {
                        if (VideoWallAdapter.this.videoChecked != null && VideoWallAdapter.this.videoChecked.id == video.id) {
                            VideoWallAdapter.this.videoChecked = null;
                            VideoWallAdapter.this.notifyDataSetChanged();
                            if (onCheckedNumChangedListener != null) {
                                onCheckedNumChangedListener.onCheckedNumChanged(0);
                            }
                        }
                    }
                }
            });
        }
    }
    
    VideoWallModel.Video getVideoChecked() {
        return this.videoChecked;
    }
    
    /**
     * Lets the activity set the selection from outside, for example after preview. A null video
     * clears it and reports 0; anything else reports 1.
     */
    void updateWithCheckedVideo(VideoWallModel.Video video) {
        this.videoChecked = video;
        this.notifyDataSetChanged();
        if (onCheckedNumChangedListener != null) {
            onCheckedNumChangedListener.onCheckedNumChanged(video == null ? 0 : 1);
        }
    }

    void setOnCheckedNumChangedListener(OnCheckedNumChangedListener listener) {
        this.onCheckedNumChangedListener = listener;
    }
    
    interface OnCheckedNumChangedListener {
        void onCheckedNumChanged(int num);
    }
}
