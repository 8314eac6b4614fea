/*
 * Inflates one seller-order row and keeps references to its widgets, so a list adapter can build
 * the row once and refill it each time it is reused. setGoodsData fills the goods part of the row
 * from a goods entity. The order status and buyer name widgets are handed out through getters for
 * the caller to fill.
 */
package com.obrabex.apps.guimiquan.shop.sellorder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderGoodsEntity;

public class ItemSellOrderView {

    private View view = null;
    
    private TextView orderStatusText = null;
    private TextView buyerName = null;
    private TextView goodsName = null;
    private TextView goodsType = null;
    private TextView goodsPrice = null;
    private TextView goodsNumber = null;
    private ImageView goodsImg = null;
    private TextView shopCountPrice = null;
 
    public ItemSellOrderView(Activity activity) {       
 
        // Inflated with a null parent, so the row's root layout parameters are not resolved
        // against a parent here.
        view = LayoutInflater.from(activity).inflate(R.layout.seller_order_item, null);
        
        orderStatusText= (TextView) view.findViewById(R.id.seller_order_item_status_text);        
        buyerName = (TextView) view.findViewById(R.id.seller_order_item_buyer_text);
        
        goodsName = (TextView) view.findViewById(R.id.seller_order_item_gname_text);
        goodsType = (TextView) view.findViewById(R.id.seller_order_item_type_text);
        goodsImg = (ImageView) view.findViewById(R.id.seller_order_item_img);
        goodsPrice= (TextView) view.findViewById(R.id.seller_order_item_price_text);        
        goodsNumber = (TextView) view.findViewById(R.id.seller_order_item_num_text);
        shopCountPrice= (TextView) view.findViewById(R.id.seller_order_item_total_price_text);
    }    
        

        /**
         * Entity prices are in hundredths of the currency unit, while freight is already in units.
         * For price 1250, num 2 and freight 5.0, the unit price shows as 12.5 and the total as
         * 25.0 + 5.0 = 30.0.
         */
        public void setGoodsData(ShopOrderGoodsEntity goodsEntity , float freight) {
            
            int price = goodsEntity.price;
            int num = goodsEntity.num;
            
            float tempPrice = (float)price / 100;
            float countPrice = (float)(price * num) / 100 + freight;
            
            goodsName.setText(goodsEntity.goodsName);
            
            // A null or whitespace-only model name leaves the type text empty; any other name gets
            // the label prefix.
            String skuName = goodsEntity.skuName == null ? "" : goodsEntity.skuName;
                if(skuName.trim().equals("")){
                    skuName = "";
                } else {
                    skuName = "型号：" + skuName;
                }

            goodsType.setText(skuName);
            goodsPrice.setText("价格：￥" + tempPrice);
            goodsNumber.setText("数量：" + num);
            shopCountPrice.setText("￥" + countPrice);
            
            // The placeholder is set before the icon is requested, so a reused row does not keep
            // showing the previous goods image.
            goodsImg.setImageResource(R.drawable.shop_pre_loading);
            BitmapLoader.execute(goodsEntity.icon, goodsImg, "type_rect");
        }

        public View getView() {
            return view;
        }

        /**
         * Exposed because the status and buyer come from the order rather than the goods entity,
         * so the adapter sets them itself.
         */
        public TextView getOrderStatusText() {
            return orderStatusText;
        }
        
        public TextView getBuyerName() {
            return buyerName;
        }
    
}
