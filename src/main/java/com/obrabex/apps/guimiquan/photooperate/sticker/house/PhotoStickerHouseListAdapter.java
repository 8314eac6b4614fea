/*
 * Feeds a four-column grid of sticker entries, sizing every cell as a square from the screen
 * width. getView reuses inflated item views through a ViewHolder kept in each view's tag, then
 * adaptDataToView fills the image, the corner label and the level icon. The triangle bitmap is
 * decoded once in the constructor and handed to the label view of every row. Tapping an image
 * sends that row's entity to the Callback given at construction.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.house;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.photooperate.sticker.PhotoStickerLogic;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoStickerHouseListAdapter extends BaseAdapter{

    private Activity activity;
    /**
     * Starts as an empty list so getCount returns 0 before the first refresh.
     */
    private List<PhotoStickerEntity> itemList = new ArrayList<PhotoStickerEntity>();
    private Callback callback;
    
    /**
     * Side length in pixels, applied to both width and height of each image.
     */
    private int     itemHeight;
    /**
     * Decoded once and shared by every row's RotateTextView rather than decoded per bind.
     */
    private Bitmap  triangleBitmap;
    
    public interface Callback{
        public void itemClick(PhotoStickerEntity ent);
    }
    
    public PhotoStickerHouseListAdapter(Activity activity, Callback callback){
        this.activity = activity;
        this.callback = callback;
        
        // The cell side is the width left after three column gaps and both side paddings, split
        // four ways; for example 1080 px wide, 12 px spacing and 24 px padding give (1080 - 36 -
        // 48) / 4 = 249.
        int screenWidth = DeviceInfo.getScreenWidth(activity);
        int columnSpacing = activity.getResources().getDimensionPixelSize(R.dimen.sticker_house_column_spacing);
        int paddingHorizontal = activity.getResources().getDimensionPixelSize(R.dimen.sticker_house_padding_horizontal);
        
        // square item size for four columns
        itemHeight = (screenWidth - columnSpacing*3 - paddingHorizontal*2)/4;
        triangleBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_house_triangle);
    }
    
    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show up on the next getView; notifyDataSetChanged makes the grid rebind.
     */
    public void refresh(List<PhotoStickerEntity> list){
        itemList = list;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates only when there is no recycled view; the holder is kept in the tag so later
        // binds skip the findViewById lookups.
        if(convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.photo_sticker_house_list_item, parent, false);
            viewHolder = new ViewHolder();
            setupViewHolderView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Each bind rewrites all three child views, because a recycled view still carries the
        // previous row's state.
        adaptDataToView(itemList.get(position), viewHolder);
        return convertView;
    }
    
    private void setupViewHolderView(ViewHolder viewHolder, View convertView){
        viewHolder.labelImageView = (ImageView)convertView.findViewById(R.id.fragment_photo_sticker_house_list_item_image);
        viewHolder.triangleLabelTxtView = (RotateTextView)convertView.findViewById(R.id.fragment_photo_sticker_house_list_item_level_txt);
        viewHolder.levelIcon = (ImageView)convertView.findViewById(R.id.fragment_photo_sticker_house_list_item_level);
    }
    
    private void adaptDataToView(PhotoStickerEntity ent, ViewHolder viewHolder){
        // A null entry hides all three views; a later bind of a real entity makes them visible
        // again, since each adapt step sets its own visibility.
        if(ent == null){
            viewHolder.labelImageView.setVisibility(View.GONE);
            viewHolder.triangleLabelTxtView.setVisibility(View.GONE);
            viewHolder.levelIcon.setVisibility(View.GONE);
            return;
        }
        adaptLabelImage(ent, viewHolder);
        adaptTriangleIconAndTxt(ent, viewHolder);
        adaptLevelIcon(ent.getLevel(), viewHolder);
    }
    
    private void adaptLabelImage(PhotoStickerEntity ent, final ViewHolder viewHolder){
        
        // Layout params are reset on every bind so recycled views also get the square size.
        ViewGroup.LayoutParams layoutParams = viewHolder.labelImageView.getLayoutParams();
        layoutParams.width = itemHeight;
        layoutParams.height = itemHeight;
        viewHolder.labelImageView.setLayoutParams(layoutParams);
        viewHolder.labelImageView.setVisibility(View.VISIBLE);
        // The image view's tag holds the URL most recently requested for it.
        viewHolder.labelImageView.setTag(ent.getImg());
        // The listener swaps the background: a placeholder colour when loading starts and the item
        // background when loading completes; failure and cancel leave the placeholder.
        BitmapLoader.execute(ent.getImg(), viewHolder.labelImageView, "type_sticker", new BitmapLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                viewHolder.labelImageView.setBackgroundResource(R.color.record_video_preview_bg);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                viewHolder.labelImageView.setBackgroundResource(R.drawable.sticker_house_item_bg);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        // A fresh listener is bound on each bind, so a recycled view reports the entity it now
        // shows, not an earlier one.
        viewHolder.labelImageView.setOnClickListener(new LabelOnClickListener(ent));
    }
    
    private class LabelOnClickListener implements View.OnClickListener{
        private PhotoStickerEntity stickerEntity;
        
        public LabelOnClickListener(PhotoStickerEntity stickerEntity){
            this.stickerEntity = stickerEntity;
        }
        
        @Override
        public void onClick(View v) {
            clickItem(stickerEntity);
        }
    }
    
    private void adaptTriangleIconAndTxt(PhotoStickerEntity ent, ViewHolder viewHolder){
        // When both getWay and isOwn are 1 the corner label is hidden; INVISIBLE keeps its space
        // in the layout.
        if (ent.getGetWay() == 1 && ent.getIsOwn() == 1 ) {
            viewHolder.triangleLabelTxtView.setVisibility(View.INVISIBLE);
            return;
        }
        String label = ent.getLabel();
        // An empty or null label also hides the corner text.
        if(TextUtils.isEmpty(label)){
            viewHolder.triangleLabelTxtView.setVisibility(View.INVISIBLE);
            return;
        }
        viewHolder.triangleLabelTxtView.setText(label);
        viewHolder.triangleLabelTxtView.setVisibility(View.VISIBLE);
        // The triangle bitmap is only handed over when the label is shown.
        viewHolder.triangleLabelTxtView.setTriangleBitmap(triangleBitmap);
    }
    
    private void adaptLevelIcon(int level, ViewHolder viewHolder){
        int levelRes = PhotoStickerLogic.getLevelRes(level);
        // A non-positive resource from getLevelRes means no icon for this level.
        if(levelRes <= 0){
            viewHolder.levelIcon.setVisibility(View.INVISIBLE);
            return;
        }
        viewHolder.levelIcon.setVisibility(View.VISIBLE);
        viewHolder.levelIcon.setImageResource(levelRes);
    }
    
    private void clickItem(PhotoStickerEntity ent){
        // With no callback, clicks are ignored.
        if(callback != null){
            callback.itemClick(ent);
        }
    }
    
    private static class ViewHolder{
        public ImageView labelImageView;
        public RotateTextView triangleLabelTxtView;
        public ImageView levelIcon;
    }
}
