/*
 * Inflates one shop_order_list_item row and holds its child views, so a caller can keep the object
 * and call setData for each order shown in it. setData writes the state text, shop name, goods
 * count, the first goods entity's details and icon, the subtotal and the action button's
 * visibility. getView returns the same inflated view every time.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderEntity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderGoodsEntity;

public class ShopOrderListItemView {
    
    /**
     * Inflated once in the constructor; getView always returns this instance.
     */
    private View     view;
    private ImageView goodsIcon;
    private TextView stateText;
    private TextView shopName;
    private TextView goodsSubNum;
    private TextView goodsName;
    private TextView goodsNum;
    private TextView goodsState;
    private TextView goodsPrice;
    private TextView subPrice;
    private TextView tradeExtra;
    private TextView button;
    
    public ShopOrderListItemView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(R.layout.shop_order_list_item, null);
        
        goodsIcon = (ImageView) view.findViewById(R.id.shop_order_list_item_goodsIcon);
        stateText = (TextView) view.findViewById(R.id.shop_order_list_item_stateText);
        shopName = (TextView) view.findViewById(R.id.shop_order_list_item_shopName);
        goodsSubNum = (TextView) view.findViewById(R.id.shop_common_subTxt);
        goodsName = (TextView) view.findViewById(R.id.shop_order_list_item_goodsName);
        goodsNum = (TextView) view.findViewById(R.id.shop_order_list_item_goodsNum);
        goodsState = (TextView) view.findViewById(R.id.shop_order_list_item_goodsState);
        goodsPrice = (TextView) view.findViewById(R.id.shop_order_list_item_goodsPrice);
        subPrice = (TextView) view.findViewById(R.id.shop_order_list_item_subPrice);
        tradeExtra = (TextView) view.findViewById(R.id.shop_order_list_item_tradeExtra);
        button = (TextView) view.findViewById(R.id.shop_order_list_item_button);
    }
    
    public View getView() {
        return view;
    }
    public void setData(ShopOrderEntity shopOrderEntity) {
        stateText.setText(shopOrderEntity.getOrderState());
        shopName.setText(shopOrderEntity.shopEntity.shopName);
        // Counts goods entities, not the sum of their quantities: two entities with num 3 each
        // show 共2件. goodsEntityList and shopEntity must be non-null here.
        goodsSubNum.setText("共"+shopOrderEntity.goodsEntityList.size()+"件");
        // Only the first goods entity is shown. An order without goods keeps the goods line of the
        // row's earlier order.
        ShopOrderGoodsEntity goodsEntity = shopOrderEntity.goodsEntityList.isEmpty() ? null : shopOrderEntity.goodsEntityList.get(0);
        if (goodsEntity != null) {
            goodsName.setText(goodsEntity.goodsName);
            goodsNum.setText("数量:" + goodsEntity.num);
            String xingHao = "";
            // Null and empty sku names both give an empty model line, which also clears a model
            // left by an earlier order on this row.
            if(goodsEntity.skuName != null && !goodsEntity.skuName.equals("")) {
            	xingHao = "型号:" + goodsEntity.skuName;
            }
            goodsState.setText(xingHao);
            // Price is in fen and shown in yuan: 2550 prints as 25.5.
            goodsPrice.setText("价格￥" + goodsEntity.price/100.0f);
            BitmapLoader.execute(goodsEntity.icon, goodsIcon, "type_rect");
        }
        // Subtotal sums every item plus freight, in fen: a single item with price 1500, num 2, freight 600
        // shows 36.0.
        subPrice.setText("￥" + shopOrderEntity.getTotalPrice()/100.0f);
        // Cleared on every bind so text from an earlier order does not remain.
        tradeExtra.setText("");
        // Only status 1 shows the action button; any other status hides it, which matters when a
        // row that showed it is reused.
        switch (shopOrderEntity.orderStatus) {
            case 1:
                button.setVisibility(View.VISIBLE);
                break;

            default:
                button.setVisibility(View.GONE);
                break;
        }
    }
}
