package com.obrabex.apps.guimiquan.photooperate.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

/**
 * Holder for one filter row, inflated once and reused through the adapter's view tag.
 */
public class PhotoFilterListItemView {

    private View view;
    private RelativeLayout layout;
    private ImageView filterImgv;
    private TextView nameTxt;
    
    public PhotoFilterListItemView(Activity activity,ViewGroup parent){
        view = LayoutInflater.from(activity).inflate(R.layout.item_photo_filter, parent, false);
        initView();
    }
    
    public View getView(){
        return view;
    }
    
    private void initView(){
        layout = (RelativeLayout)view.findViewById(2131232135);
        filterImgv = (ImageView) view.findViewById(2131232134);
        nameTxt = (TextView)view.findViewById(2131232139);
    }
    
    /**
     * Only the row whose position equals selectedPosition gets the selected background; all other
     * rows get the plain one.
     */
    public void setData(PhotoFilterListEntity entity,int position,int selectedPosition){
        if(selectedPosition == position){
            layout.setBackgroundResource(2131166775);
        }else{
            layout.setBackgroundResource(2131166776);
        }
        filterImgv.setImageResource(entity.res);
        nameTxt.setText(entity.name);
    }
    
    
}
