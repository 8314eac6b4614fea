/*
 * Row view for one label option. The constructor inflates the layout once and keeps the activity,
 * which the entity needs to produce its label bitmap. Binding sets the background, the label
 * image, and which of two badge images is visible, based on the entity's flag.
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

public class PhotoOperateLabelItemView implements PhotoOperateItemView {
    
    private View view;
    private RelativeLayout layout;
    private ImageView labelImgv;
    private ImageView newImgv;
    private ImageView gatherImgv;
    /**
     * Kept only to pass into getLabelBitmap on each bind.
     */
    private Activity activity;

    public PhotoOperateLabelItemView(Activity activity, ViewGroup viewGroup) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_list_photo_operate_label, viewGroup, false);
        this.activity = activity;
        initView();
    }

    @Override
    public View getView() {
        return view;
    }
    
    public void initView(){
        layout = (RelativeLayout) view.findViewById(R.id.item_photo_operate_label_layout);
        labelImgv = (ImageView) view.findViewById(R.id.item_photo_operate_label_img);
        newImgv = (ImageView) view.findViewById(R.id.item_photo_operte_label_new);
        gatherImgv = (ImageView) view.findViewById(R.id.item_photo_operte_label_group);
    }
    
    private void setData(PhotoLabelListEntity labelListEntity, int position, int selectedPostion) {
        // Position 0 always gets its own fixed color and never shows the selected drawable. Other
        // rows show the selected drawable when they match selectedPostion, or the default color
        // otherwise.
        if(position == 0){
            layout.setBackgroundColor(Color.parseColor("#ffff817b"));
        }else if(selectedPostion == position){
            layout.setBackgroundResource(R.drawable.photo_operate_list_bg_selected);
        }else{
            layout.setBackgroundColor(Color.parseColor("#ff6e7075"));
        }

        labelImgv.setImageBitmap(labelListEntity.getLabelBitmap(activity));
        
        // Flag 1 shows only the new badge, flag 2 shows only the gather badge with its icon, and
        // any other flag hides both. Both views are set in every branch so that recycled rows are
        // fully reset.
        switch (labelListEntity.flag) {
        case 1:
            newImgv.setVisibility(View.VISIBLE);
            gatherImgv.setVisibility(View.GONE);
            break;
        case 2:
            newImgv.setVisibility(View.GONE);
            gatherImgv.setVisibility(View.VISIBLE);
            gatherImgv.setImageResource(R.drawable.label_house_gather_icon);
            break;
        default:
            newImgv.setVisibility(View.GONE);
            gatherImgv.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * The cast requires a PhotoLabelListEntity; the adapter sends type-0 entities here.
     */
    @Override
    public void setData(PhotoListEntity entity, int position, int selectedPosition) {
        setData((PhotoLabelListEntity)entity, position, selectedPosition);
    }


}
