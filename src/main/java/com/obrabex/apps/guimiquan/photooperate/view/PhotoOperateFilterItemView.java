/*
 * Row view for one filter option. The constructor inflates the layout once and caches its three
 * child views. Binding casts the entity to PhotoFilterListEntity and sets the selection
 * background, the filter image resource and the name.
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
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;

public class PhotoOperateFilterItemView implements PhotoOperateItemView{
    
    private View view;
    private RelativeLayout layout;
    private ImageView filterImgv;
    private TextView nameTxt;
    
    public PhotoOperateFilterItemView(Activity activity, ViewGroup viewGroup){
        // Inflated against the parent without attaching, so the layout's root parameters are
        // applied while the adapter adds the view itself.
        view = LayoutInflater.from(activity).inflate(R.layout.item_list_photo_operate_filter, viewGroup, false);
        initView();
    }
    
    @Override
    public View getView() {
        return view;
    }
    
    public void initView(){
        layout = (RelativeLayout) view.findViewById(R.id.item_photo_operate_filter_layout);
        filterImgv = (ImageView) view.findViewById(R.id.item_photo_operate_filter_img);
        nameTxt = (TextView) view.findViewById(R.id.item_photo_operte_filter_name);
    }
    
    /**
     * Example: with selectedPosition 2, the row at position 2 gets the selected drawable and every
     * other row the normal one.
     */
    private void setData(PhotoFilterListEntity filterListEntity, int position, int selectedPosition){
        if(selectedPosition == position){
            layout.setBackgroundResource(R.drawable.photo_operate_list_bg_selected);
        }else{
            layout.setBackgroundResource(R.drawable.photo_operate_list_frame_bg_nornal);
        }
        filterImgv.setImageResource(filterListEntity.res);
        nameTxt.setText(filterListEntity.name);
    }

    /**
     * The cast requires a PhotoFilterListEntity; the adapter sends type-1 entities to this view.
     */
    @Override
    public void setData(PhotoListEntity entity, int position, int selectedPosition) {
        setData((PhotoFilterListEntity)entity, position, selectedPosition);
    }

}
