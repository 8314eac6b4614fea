/*
 * Renders the content entries of a detail page in a list, using two row kinds: text steps and
 * full-width images. getItemViewType reads each entry's type, so the list only hands getView a
 * recycled row of the same kind. The ViewHolder stored in that row's tag therefore holds just the
 * fields its kind filled in. Image rows are sized from a width computed once in the constructor
 * and each entry's ratio, and BitmapLoader fetches the picture itself.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

/**
 * 美发详情中的列表
 */
public class HairstyleDetailListViewAdapter extends BaseAdapter {

    private Activity activity;
    private List<HairstyleDetailContentEntity> list;
    /**
     * Pixel width for image rows: the screen width minus 43dp, computed once and fixed for the
     * adapter's life.
     */
    private int imgWidth;

    public HairstyleDetailListViewAdapter(Activity activity, List<HairstyleDetailContentEntity> list) {
        this.activity = activity;
        this.list = list;
        imgWidth = DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity, 43);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HairstyleDetailContentEntity getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Only two layouts exist, so every entry's type must be 0 or 1; getItemViewType passes the
        // type through unchanged.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        HairstyleDetailContentEntity entity = getItem(position);
        return entity.getType();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HairstyleDetailContentEntity entity = getItem(i);
        int type = getItemViewType(i);
        ViewHolder viewHolder;
        // A null view means a fresh row: inflate the layout for this type and cache its child
        // views in a holder on the tag, so later reuse skips findViewById.
        if (null == view) {
            viewHolder = new ViewHolder();
            switch (type) {
                case 0:
                    view = activity.getLayoutInflater().inflate(R.layout.find_hairstyle_detail_list_item, null);
                    viewHolder.stepTxt = (TextView) view.findViewById(R.id.find_hairstyle_detail_list_item_stepTxt);
                    viewHolder.descTxt = (TextView) view.findViewById(R.id.find_hairstyle_detail_list_item_descTxt);
                    view.setTag(viewHolder);
                    break;
                case 1:
                    view = activity.getLayoutInflater().inflate(R.layout.find_hairstyle_detail_middle_list_item, null);
                    viewHolder.picImageView = (ImageView) view.findViewById(R.id.find_hairstyle_detail_list_item_img);
                    view.setTag(viewHolder);
                    break;

            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        switch (type) {
            case 0:
                // Shows the "步骤" prefix followed by the step number, so step 3 gives "步骤3". The
                // numbers come from HairstyleModel.parseDetailEntity, which counts only entries
                // that are not images.
                StringBuffer stringBuffer = new StringBuffer("步骤");
                viewHolder.stepTxt.setText(stringBuffer.append(entity.getStep()));
                viewHolder.descTxt.setText(entity.getDetail());
                break;
            case 1:
                // Height is the width divided by the entry's ratio, so a width of 1000 px and a
                // ratio of 2.0 give 500 px. For image rows, detail is handed to BitmapLoader as
                // the image source.
                viewHolder.picImageView.getLayoutParams().width = imgWidth;
                viewHolder.picImageView.getLayoutParams().height = (int) (imgWidth / entity.getRatio());
                BitmapLoader.execute(entity.getDetail(), viewHolder.picImageView, "type_rect");
                break;

        }
        return view;
    }


    /**
     * Holds the views found in one row; only the fields that match that row's type are ever set.
     */
    private static class ViewHolder  {
        TextView stepTxt ;
        TextView descTxt ;
        ImageView picImageView;
    }




}
