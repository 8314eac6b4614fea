/*
 * Builds one row of the filter list: it inflates the row layout without attaching it to the
 * parent, caches the background container, icon and name views once, and then refills them each
 * time setData is called. getView returns the inflated root so a list can display it.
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
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoFilterListEntity;

public class PhotoOperateFilterListItemView{
    
    private View view;
    private RelativeLayout layout;
    private ImageView filterImgv;
    private TextView nameTxt;
    
    public PhotoOperateFilterListItemView(Activity activity, ViewGroup vg) {
        view = LayoutInflater.from(activity).inflate(R.layout.photo_operate_filter_list_item, vg, false);
        initView(); 
    }
    
    public View getView(){
        return view;
    }

    private void initView() {    
        layout = (RelativeLayout) view.findViewById(R.id.photo_operate_filter_list_item_rl_layout);
        filterImgv = (ImageView) view.findViewById(R.id.photo_operate_filter_list_img_icon);
        nameTxt = (TextView) view.findViewById(R.id.photo_operate_filter_list_txt_name);
    }
    
    /**
     * The row whose position equals selAllIndex gets the selected background and every other row
     * gets the normal one, so with selAllIndex 3 only row 3 is highlighted. Both branches set a
     * background, so a second setData call on the same holder always replaces the earlier
     * highlight.
     */
    public void setData(PhotoFilterListEntity entity, int position, int selAllIndex){
        if(selAllIndex == position){
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_selected);
        }else{
            layout.setBackgroundResource(R.drawable.photo_operate_item_bg_normal);
        }        
        filterImgv.setImageResource(entity.res);
        nameTxt.setText(entity.name);
    }
    


}
