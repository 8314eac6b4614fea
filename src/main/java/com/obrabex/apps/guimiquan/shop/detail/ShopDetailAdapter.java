/*
 * Backs the shop goods grid: each cell shows a goods image, its minimum price and a tag when the
 * item is discounted. The adapter keeps the very list the activity passes in, not a copy, so items
 * the activity appends appear after notifyDataSetChanged. Cells are reused through a holder stored
 * in the view tag. Each cell is sized square from the screen width when it is first inflated.
 */
package com.obrabex.apps.guimiquan.shop.detail;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class ShopDetailAdapter extends BaseAdapter{
    private Activity     activity            = null;
    private List<ShopGoodsEntity> goodsEntities = null;
    /**
     * This constructor is private, so instances come only from the constructor that takes an
     * activity and a list.
     */
    private ShopDetailAdapter() {
        super();
    }

    protected ShopDetailAdapter(Activity activity, List<ShopGoodsEntity> goodsEntities) {
        super();
        this.activity = activity;
        setData(goodsEntities);
    }

    private void setData(List<ShopGoodsEntity> goodsEntities) {
        this.goodsEntities = goodsEntities;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return goodsEntities.size();
    }

    @Override
    public ShopGoodsEntity getItem(int position) {
        return goodsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDetailView itemView = null;
        // A new cell inflates a holder and stores it as the tag. A recycled cell gets its holder
        // back from the tag, so findViewById runs once per cell.
        if(convertView == null){
            itemView = new ItemDetailView();
            convertView = itemView.getView();
            convertView.setTag(itemView);
        }else{
            itemView = (ItemDetailView)convertView.getTag();
        }
        // Binds on every call, including recycled views, so each cell shows its own item.
        if(itemView != null){
            ShopGoodsEntity goodsEntity = getItem(position);
            // The price becomes text by string concatenation, with no number formatting.
            String minPrice = goodsEntity.getGoodsMinPrice() + "";
            itemView.getGoodsPrice().setText(minPrice);
            if(goodsEntity.isDiscountStatus()) {
                itemView.showBuyingTag();
            } else {
                itemView.hideBuyingTag();
            }
            String goodsIconUrl = GmqUrlUtil.getSizeUrl(goodsEntity.getGoodsIcon(), 1);
            ImageView goodsIconImg = itemView.getGoodsImg();
            // Clearing the bitmap stops a recycled cell from showing the previous item's picture
            // while the new one loads. The image view is tagged with the URL it should now show
            // before BitmapLoader starts.
            goodsIconImg.setImageBitmap(null);
            goodsIconImg.setTag(goodsIconUrl);
            BitmapLoader.execute(goodsIconUrl, goodsIconImg, "type_rect");
        }
        return convertView;
    }

    private class ItemDetailView{
        private View        view        = null;
        private ImageView goodsImg = null;
        private TextView goodsPrice = null;
        private TextView goodsBuyingText = null;
        public ItemDetailView(){
            view = LayoutInflater.from(activity).inflate(R.layout.shop_detail_item_layout, null);
            goodsImg = (ImageView) view.findViewById(R.id.shop_detail_goods_item_img);
            goodsPrice = (TextView) view.findViewById(R.id.shop_detail_goods_item_price);
            goodsBuyingText = (TextView) view.findViewById(R.id.shop_detail_goods_item_buying);

            RelativeLayout itemDetailLayout = (RelativeLayout) view.findViewById(R.id.shop_detail_item_layout);

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int screemWidth = dm.widthPixels;
            int horisize    = GmqUtil.dp2px(activity, 46);
            // The side length is a third of the screen width after 46dp is subtracted, using
            // integer division. Example: a 1080px screen at 3x density subtracts 138px, giving
            // (1080 - 138) / 3 = 314px.
            int width       = (screemWidth - horisize) /3;
            ViewGroup.LayoutParams params = itemDetailLayout.getLayoutParams();
            // Width and height are the same, so every cell is square.
            params.width = width;
            params.height = width;
            itemDetailLayout.setLayoutParams(params);
        }

        public View getView() {
            return view;
        }

        public ImageView getGoodsImg() {
            return goodsImg;
        }

        public TextView getGoodsPrice() {
            return goodsPrice;
        }

        public void hideBuyingTag() {
            goodsBuyingText.setVisibility(View.GONE);
        }

        public void showBuyingTag() {
            goodsBuyingText.setVisibility(View.VISIBLE);
        }
    }
}
