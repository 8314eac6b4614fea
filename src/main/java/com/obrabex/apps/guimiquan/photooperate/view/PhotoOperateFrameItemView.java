/*
 * Row view for one frame option. The constructor inflates the layout once and caches the
 * background container, the image and the text. Binding sets the selection background, then treats
 * position 0 apart from all other positions: it clears the image and shows the text, while every
 * other position shows the frame resource and hides the text.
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
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;

public class PhotoOperateFrameItemView implements PhotoOperateItemView {

    private View view;
    private RelativeLayout layout;
    private ImageView frameImgv;
    private TextView nameTxt;

    public PhotoOperateFrameItemView(Activity activity, ViewGroup viewGroup) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_list_photo_operate_frame, viewGroup, false);
        initView();
    }
    
    public View getView(){
        return view;
    }
    
    public void initView(){
        layout = (RelativeLayout) view.findViewById(R.id.item_photo_operate_frame_layout);
        frameImgv = (ImageView) view.findViewById(R.id.item_photo_operate_frame_img);
        nameTxt = (TextView) view.findViewById(R.id.item_photo_operate_frame_txt);
    }

    /**
     * The entity is not read at position 0; there the image is cleared and the caption shown
     * instead.
     */
    public void setData(PhotoFrameListEntity frameListEntity, int position,
            int selectedPostion) {
        if(selectedPostion == position){
            layout.setBackgroundResource(R.drawable.photo_operate_list_bg_selected);
        }else{
            layout.setBackgroundResource(R.drawable.photo_operate_list_frame_bg_nornal);
        }
        // Visibility is reset in both branches so that a recycled row never keeps the state of its
        // earlier position.
        if(position == 0){
            frameImgv.setImageBitmap(null);
            nameTxt.setVisibility(View.VISIBLE);
        }else{
            frameImgv.setImageResource(frameListEntity.res);
            nameTxt.setVisibility(View.GONE);
        }
    }

    /**
     * The cast requires a PhotoFrameListEntity; the adapter sends type-2 entities to this view.
     */
    @Override
    public void setData(PhotoListEntity entity, int position, int selectedPosition) {
        setData((PhotoFrameListEntity)entity, position, selectedPosition);
    }

}
