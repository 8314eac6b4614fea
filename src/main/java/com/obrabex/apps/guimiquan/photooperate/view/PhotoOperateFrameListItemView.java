/*
 * Builds one row of the frame list: it inflates the row layout unattached, caches its background,
 * icon and name views, and refreshes them in setData. Position 0 is a special entry with no image,
 * which shows the name label instead. setData only switches that label's visibility and never sets
 * its text.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoFrameListEntity;

public class PhotoOperateFrameListItemView{
    
    private View view;
    private RelativeLayout layout;
    private ImageView frameImgv;
    private TextView nameTxt;
    
    public PhotoOperateFrameListItemView(Activity activity, ViewGroup vg) {
        view = LayoutInflater.from(activity).inflate(R.layout.photo_operate_frame_list_item, vg, false);
        initView(); 
    }
    
    public View getView(){
        return view;
    }

    private void initView() {    
        layout = (RelativeLayout) view.findViewById(R.id.photo_operate_frame_list_item_rl_layout);
        frameImgv = (ImageView) view.findViewById(R.id.photo_operate_frame_list_img_icon);
        nameTxt = (TextView) view.findViewById(R.id.photo_operate_frame_list_txt_name);
    }
    
    /**
     * Selection works as in the filter row: only the position equal to selAllIndex gets the
     * selected background.
     */
    public void setData(PhotoFrameListEntity entity, int position, int selAllIndex){
        if(selAllIndex == position){
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_selected);
        }else{
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_normal);
        }
        // At position 0 the icon is cleared and entity.res is never read. At every other position
        // the entity's drawable is shown and the label is hidden.
        if(position == 0){
            frameImgv.setImageBitmap(null);
            nameTxt.setVisibility(View.VISIBLE);
        }else{
            frameImgv.setImageResource(entity.res);
            nameTxt.setVisibility(View.GONE);
        }
    }
    
}
