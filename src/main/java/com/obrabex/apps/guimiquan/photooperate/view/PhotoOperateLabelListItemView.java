/*
 * Builds one row of the label list: it inflates the row layout unattached and caches the
 * container, label image and gather image. setData takes the general PhotoListEntity but casts it
 * to PhotoLabelListEntity, so passing any other subtype throws ClassCastException.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoLabelListEntity;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;

public class PhotoOperateLabelListItemView{
    
    private View view;
    private RelativeLayout layout;
    private ImageView labelImgv;
    private ImageView gatherImgv;
    
    public PhotoOperateLabelListItemView(Activity activity, ViewGroup vg) {
        view = LayoutInflater.from(activity).inflate(R.layout.photo_operate_label_list_item, vg, false);
        initView(); 
    }
    
    public View getView(){
        return view;
    }

    private void initView() {    
        layout = (RelativeLayout) view.findViewById(R.id.photo_operate_label_list_item_rl_layout);
        labelImgv = (ImageView) view.findViewById(R.id.photo_operate_label_list_item_img_icon);
        gatherImgv = (ImageView) view.findViewById(R.id.photo_operate_label_list_item_img_gather);
    }
    
    public void setData(PhotoListEntity entity){
        PhotoLabelListEntity tEntity = (PhotoLabelListEntity)entity;
        // The background is set to the same fixed color on every call, so this row has no selected
        // state.
        layout.setBackgroundColor(Color.parseColor("#ff6e7075"));
        labelImgv.setImageBitmap(tEntity.getLabelBitmap());
        // The gather image is shown only when flag equals 2 and hidden for any other value.
        // Because both cases are set explicitly, refilling the row never leaves a stale icon.
        if(tEntity.flag == 2){
            gatherImgv.setVisibility(View.VISIBLE);
        }else{
            gatherImgv.setVisibility(View.GONE);
        }
        
    }
    


}
