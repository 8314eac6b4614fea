/*
 * Inflates one frame row and binds an entry to it. The background marks the selected row. Position
 * 0 is drawn as an image-less entry with a visible label; every other row shows the frame's
 * preview image with the label hidden.
 */
package com.obrabex.apps.guimiquan.photooperate.frame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class PhotoFrameListItemView {

    private View view;
    private RelativeLayout layout;
    private ImageView frameImgv;
    private TextView nameTxt;
    
    public PhotoFrameListItemView(Activity activity,ViewGroup parent){
        // Inflated without attaching, so the adapter can return the view for the list to attach.
        view = LayoutInflater.from(activity).inflate(R.layout.item_photo_frame, parent, false);
        initView();
    }
    
    public View getView(){
        return view;
    }
    
    private void initView(){
        layout = (RelativeLayout)view.findViewById(R.id.photo_frame_item_layout);
        frameImgv = (ImageView) view.findViewById(R.id.photo_frame_item_imgv);
        nameTxt = (TextView)view.findViewById(R.id.photo_frame_item_name_txt);
    }
    
    public void setData(PhotoFrameListEntity entity,int postion,int selectedPostion){
        // Both cases set a background, so a reused row drops any highlight left from its previous
        // item.
        if(selectedPostion == postion){
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_selected);
        }else{
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_normal);
        }
        // Row 0 clears any recycled image and shows the label, whose text comes from the layout
        // since it is not set here. Other rows use entity.res and hide the label.
        if(postion == 0){
            frameImgv.setImageBitmap(null);
            nameTxt.setVisibility(View.VISIBLE);
        }else{
            frameImgv.setImageResource(entity.res);
            nameTxt.setVisibility(View.GONE);
        }
    }
    
    
}
