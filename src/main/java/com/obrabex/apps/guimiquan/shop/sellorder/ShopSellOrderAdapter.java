package com.obrabex.apps.guimiquan.shop.sellorder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderEntity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderGoodsEntity;

import java.util.List;

/**
 * Adapter over the activity's own order list; it does not copy that list, so changes are shown
 * after notifyDataSetChanged.
 */
public class ShopSellOrderAdapter extends BaseAdapter {

    private Activity activity = null;
    private List<ShopOrderEntity> sellOrderEntities = null;

    @SuppressWarnings("unused")
    private ShopSellOrderAdapter() {}

    public ShopSellOrderAdapter(Activity activity ,  List<ShopOrderEntity> sellOrderEntities){
        this.activity = activity;
        this.sellOrderEntities = sellOrderEntities;
    }

    @Override
    public int getCount() {
        return sellOrderEntities.size();
    }

    @Override
    public ShopOrderEntity getItem(int position) {
        return sellOrderEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
       // The id is the position, so ids are not stable across a refresh.
       return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSellOrderView sellOrderView = null;
        if (convertView == null) {
            sellOrderView = new ItemSellOrderView(activity);
            convertView = sellOrderView.getView();
            // The row holder is stored as the tag, so a recycled convertView gets its views back
            // without another lookup.
            convertView.setTag(sellOrderView);
        }else{
            sellOrderView = (ItemSellOrderView) convertView.getTag();
        }
        ShopOrderEntity entity = sellOrderEntities.get(position);
        String orderStatus = entity.getOrderState();
        sellOrderView.getOrderStatusText().setText(orderStatus);

        String buyerName = entity.buyerName;
        if(buyerName == null) {
            buyerName ="";
        }
        
        sellOrderView.getBuyerName().setText(buyerName);

        // Only the first goods entry is shown. An empty goods list or a null first
        // entry keeps the old goods data in a recycled row.
        ShopOrderGoodsEntity goodsEntity = entity.goodsEntityList.isEmpty() ? null : entity.goodsEntityList.get(0);
        if (goodsEntity != null) {    
            // orderFreight is in cents and is converted to currency units here, because setGoodsData
            // expects freight in units. The goods after the first are added to it, as setGoodsData
            // totals only the first.
            float   freight  = ((float) (entity.getTotalPrice() - goodsEntity.price * goodsEntity.num) / 100);
            sellOrderView.setGoodsData( goodsEntity ,freight);
        }
        return convertView;
    }
}
