/*
 * Binds PhotoLabelEntity items to square grid cells. Each cell shows the entity's image loaded
 * through BitmapLoader, an optional rotated text tag and up to two badge icons. getView reuses
 * cells through ViewHolder, and adaptDataToView sets visibility on every child each time, so a
 * recycled cell keeps nothing from its previous item. Taps on the image reach the Callback only
 * after BitmapLoader has that image in its cache.
 */
package com.obrabex.apps.guimiquan.photooperate.house;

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
import com.obrabex.apps.guimiquan.photooperate.sticker.house.RotateTextView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoLabelHouseListAdapter extends BaseAdapter {
    
    public interface Callback {
        public void itemClick(PhotoLabelEntity labelEntity);
    }
    
    /**
     * Replaced by reference in refresh, not copied; the fragment keeps adding to and clearing the
     * same list.
     */
    private List<PhotoLabelEntity> itemList = new ArrayList<PhotoLabelEntity>();
    private Activity activity;
    private Callback callback;
    /**
     * Side length in pixels of each square image, despite the name.
     */
    private int itemHeight;
    private Bitmap triangleBitmap;
    
    public PhotoLabelHouseListAdapter(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // Screen width minus three lr paddings and two inner_item_40dp widths, split four ways
        // with integer division; with 1080, 30 and 120 pixels that is (1080 - 90 - 240) / 4 = 187.
        itemHeight = (DeviceInfo.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.guimishuo_chanel_detail_topic_card_lr_padding) * 3- activity.getResources().getDimensionPixelSize(R.dimen.guimishuo_inner_item_40dp) * 2 ) / 4;
        // Decoded once here and handed to every cell's text tag.
        triangleBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.photo_operate_triangle);
    }
    
    public void refresh(List<PhotoLabelEntity> itemList) {
        this.itemList = itemList;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoLabelEntity labelEntity = itemList.get(position);
        ViewHolder viewHolder;
        // Inflates a cell and stores its child views in a ViewHolder tag only when no recycled
        // view is given; otherwise it reuses the tagged holder.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.photo_lable_item_layout, parent, false);
            viewHolder = new ViewHolder();
            setupViewHolderView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        adaptDataToView(labelEntity, viewHolder);
        return convertView;
    }
    
    private void setupViewHolderView(ViewHolder viewHolder, View convertView) {
        viewHolder.labelImageView = (ImageView) convertView.findViewById(R.id.lable_item_layout_lable_image_view);
        viewHolder.triangleLabelTxtView = (RotateTextView) convertView.findViewById(R.id.lable_item_layout_lable_txt_view);
        viewHolder.gatherIcon = (ImageView) convertView.findViewById(R.id.lable_item_layout_gather_icon);
        viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.lable_item_layout_level_icon);
    }
    
    private void adaptDataToView(PhotoLabelEntity labelEntity, final ViewHolder viewHolder) {
        // A null entry hides every child, leaving an empty cell.
        if(labelEntity == null) {
            viewHolder.labelImageView.setVisibility(View.GONE);
            viewHolder.triangleLabelTxtView.setVisibility(View.GONE);
            viewHolder.gatherIcon.setVisibility(View.GONE);
            viewHolder.levelIcon.setVisibility(View.GONE);
        } else {
            adaptLabelImage(labelEntity, viewHolder);
            adaptTriangleIconAndTxt(labelEntity, viewHolder);
            // adaptGatherIcon must run before adaptLevelIcon, which reads the gather icon's
            // visibility to decide where the level badge goes.
            adaptGatherIcon(labelEntity.getIsGather(), viewHolder);
            adaptLevelIcon(labelEntity.getLevel(), viewHolder);
        }
    }
    
    private void adaptLabelImage(PhotoLabelEntity labelEntity, final ViewHolder viewHolder) {
        // Forces both sides to itemHeight so each image is square whatever the layout file says.
        ViewGroup.LayoutParams layoutParams = viewHolder.labelImageView.getLayoutParams();
        layoutParams.width = itemHeight;
        layoutParams.height = itemHeight;
        viewHolder.labelImageView.setLayoutParams(layoutParams);
        viewHolder.labelImageView.setVisibility(View.VISIBLE);
        viewHolder.labelImageView.setTag(labelEntity.getImg());
        BitmapLoader.execute(labelEntity.getImg(), viewHolder.labelImageView, "type_sticker", new BitmapLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The background is the pressed drawable while loading and switches to the normal
                // one on completion; a failed or cancelled load leaves the pressed one.
                viewHolder.labelImageView.setBackgroundResource(R.drawable.guimishuo_bitmap_bg_pressed);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                viewHolder.labelImageView.setBackgroundResource(R.drawable.guimishuo_bitmap_bg_normal);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) { }
        });
        viewHolder.labelImageView.setOnClickListener(new LabelOnClickListener(labelEntity));
    }
    
    private void adaptTriangleIconAndTxt(PhotoLabelEntity labelEntity, final ViewHolder viewHolder) {
        // The tag is hidden when the label is empty or when getWay and isOwn are both 1; INVISIBLE
        // rather than GONE keeps the cell's layout the same.
        boolean isShare = (labelEntity.getGetWay() == 1 && labelEntity.getIsOwn() == 1);
        String txt = labelEntity.getLabel();
        if(TextUtils.isEmpty(txt) || isShare) {
            viewHolder.triangleLabelTxtView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.triangleLabelTxtView.setText(txt);
            viewHolder.triangleLabelTxtView.setVisibility(View.VISIBLE);
            viewHolder.triangleLabelTxtView.setTriangleBitmap(triangleBitmap);
        }
    }
    
    private void adaptGatherIcon(int isGather, final ViewHolder viewHolder) {
        if(isGather == 1) {
            viewHolder.gatherIcon.setImageResource(R.drawable.photo_operate_gather_icon);
            viewHolder.gatherIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gatherIcon.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Levels outside 1 to 10 map to 0 and hide the level slot. With the gather icon shown, the
     * badge uses its own slot; otherwise it takes over the gather slot, so isGather 0 with level 3
     * shows the level 3 icon in gatherIcon and hides levelIcon.
     */
    private void adaptLevelIcon(int level, final ViewHolder viewHolder) {
        int levelResource = getLevelRes(level);
        if(levelResource <= 0) {
            viewHolder.levelIcon.setVisibility(View.INVISIBLE);
        } else {
            if(viewHolder.gatherIcon.getVisibility() == View.VISIBLE) {
                viewHolder.levelIcon.setVisibility(View.VISIBLE);
                viewHolder.levelIcon.setImageResource(levelResource);
            } else {
                viewHolder.levelIcon.setVisibility(View.INVISIBLE);
                viewHolder.gatherIcon.setVisibility(View.VISIBLE);
                viewHolder.gatherIcon.setImageResource(levelResource);
            }
        }
    }
    
    private int getLevelRes(int level) {
        int res = 0;
        switch(level) {
        case 1:
            res =R.drawable.photo_operate_level_1_icon;
            break;
        case 2:
            res = R.drawable.photo_operate_level_2_icon;
            break;
        case 3:
            res = R.drawable.photo_operate_level_3_icon;
            break;
        case 4:
            res = R.drawable.photo_operate_level_4_icon;
            break;
        case 5:
            res = R.drawable.photo_operate_level_5_icon;
            break;
        case 6:
            res = R.drawable.photo_operate_level_6_icon;
            break;
        case 7:
            res = R.drawable.photo_operate_level_7_icon;
            break;
        case 8:
            res = R.drawable.photo_operate_level_8_icon;
            break;
        case 9:
            res = R.drawable.photo_operate_level_9_icon;
            break;
        case 10:
            res = R.drawable.photo_operate_level_10_icon;
            break;
        }
        return res;
    }
    
    private class LabelOnClickListener implements View.OnClickListener {
        private PhotoLabelEntity labelEntity;
        
        public LabelOnClickListener(PhotoLabelEntity labelEntity) {
            this.labelEntity = labelEntity;
        }
        
        @Override
        public void onClick(View v) {
            clickItem(labelEntity);
        }
    }
    
    /**
     * Checks only the cache: if the image has not finished loading, the user gets a retry tip and
     * the callback is not called.
     */
    private void clickItem(PhotoLabelEntity labelEntity) {
        Bitmap bitmap = BitmapLoader.getCahceImageBitmap(labelEntity.getImg());
        if(bitmap == null) {
            Tip.show(activity, "网络不给力呀~等会儿再试试吧∩_∩");
        } else if(callback != null){
            callback.itemClick(labelEntity);
        }
    }

    private static class ViewHolder {
        public ImageView labelImageView;
        public RotateTextView triangleLabelTxtView;
        public ImageView gatherIcon;
        public ImageView levelIcon;
    }
}
