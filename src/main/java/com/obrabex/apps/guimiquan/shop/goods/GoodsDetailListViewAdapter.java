/*
 * Lists an item's extra detail entries, each row showing an optional description and an optional
 * image. Rows are recycled through a ViewHolder stored in the view's tag. Each image is sized to
 * the screen width minus 36 dp, with a height set by the entry's image mode, and is then loaded
 * asynchronously from the CDN.
 */
package com.obrabex.apps.guimiquan.shop.goods;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.shop.ShopAsynImageLoader;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class GoodsDetailListViewAdapter  extends BaseAdapter {

    private Activity _activity;
    private List<GoodsDetailEntity> _goodsDetails;

    public GoodsDetailListViewAdapter(Activity activity, List<GoodsDetailEntity> goodsDetails) {
        _activity = activity;
        setData(goodsDetails);
    }

    public void setData(List<GoodsDetailEntity> goodsDetails) {
        _goodsDetails = goodsDetails;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return _goodsDetails != null ? _goodsDetails.size() : 0;
    }

    @Override
    public GoodsDetailEntity getItem(int position) {
        // Fallback entity for a null list. getCount is 0 in that case, so the ListView does not
        // normally ask for items.
        return _goodsDetails != null ? _goodsDetails.get(position) : new GoodsDetailEntity();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(_activity).inflate(R.layout.goods_detail_layout, null);
            viewHolder.descTextView = (TextView) convertView.findViewById(R.id.goods_detail_tv_desc);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.goods_detail_iv_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GoodsDetailEntity goodsDetail = getItem(position);
        String desc = goodsDetail.getDesc();
        // An empty description or image hides its view. Visibility is set on both branches because
        // a recycled row may carry the opposite state.
        if(desc == null || "".equals(desc)) {
            viewHolder.descTextView.setVisibility(View.GONE);
        } else {
            viewHolder.descTextView.setText(desc);
            viewHolder.descTextView.setVisibility(View.VISIBLE);
        }
        
        String image = goodsDetail.getImg();
        if(image == null || "".equals(image)) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            int width = (int) (DeviceInfo.getScreenWidth(_activity) - 36 * DeviceInfo.getDensity(_activity));
            int height = (int) (width * getImgHeightRatio(goodsDetail.getImgMode()));
            viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            // The placeholder is set first, so a recycled row does not show its previous entry's
            // image while the new one loads.
            viewHolder.imageView.setImageResource(R.drawable.slight_customized_background_color);
            ShopAsynImageLoader.execute(_activity, viewHolder.imageView, ServerCfg.CDN + image);
        }
        
        return convertView;
    }
    
    public class ViewHolder {
        public TextView descTextView;
        public ImageView imageView;
    }
    
    /**
     * Mode 2 makes the height 4/3 of the width, mode 3 makes it 3/4, and any other mode gives a
     * square. For example, width 972 with mode 3 gives height 729.
     */
    private float getImgHeightRatio(int imgMode) {
        float ratio = 1f;
        switch (imgMode) {
            case 2:
                ratio = 4f / 3;
                break;
            case 3:
                ratio = 3f / 4;
                break;

            default:
                break;
        }
        
        return ratio;
    }
}
