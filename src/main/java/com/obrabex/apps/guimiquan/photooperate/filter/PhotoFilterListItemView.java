/*
 * Inflates one filter row and binds a preset to it. The row background shows whether the row is
 * the selected one, the image comes from res and the label from name. The adapter keeps each
 * instance as its row view's tag, so the child lookups run once per inflated row.
 */
package com.obrabex.apps.guimiquan.photooperate.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class PhotoFilterListItemView {

    private View view;
    private RelativeLayout layout;
    private ImageView filterImgv;
    private TextView nameTxt;
    
    public PhotoFilterListItemView(Activity activity,ViewGroup parent){
        // attachToRoot is false, so the adapter returns the view and the list attaches it itself.
        view = LayoutInflater.from(activity).inflate(R.layout.item_photo_filter, parent, false);
        initView();
    }
    
    public View getView(){
        return view;
    }
    
    private void initView(){
        layout = (RelativeLayout)view.findViewById(R.id.photo_filter_item_layout);
        filterImgv = (ImageView) view.findViewById(R.id.photo_filter_item_imgv);
        nameTxt = (TextView)view.findViewById(R.id.photo_filter_item_name_txt);
    }
    
    public void setData(PhotoFilterListEntity entity,int position,int selectedPosition){
        // Both branches set a background, so a recycled row never keeps the highlight of the item
        // it last showed.
        if(selectedPosition == position){
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_selected);
        }else{
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_normal);
        }
        // res is the preview drawable; the lookup table in lutRes plays no part in the list row.
        filterImgv.setImageResource(entity.res);
        nameTxt.setText(entity.name);
    }
    
    
}
