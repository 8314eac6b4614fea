/*
 * Holds one shop order: its status, freight, buyer, shop and goods lines, and is Serializable so
 * it can be passed between components. getOrderState maps the numeric status to a display label,
 * getTotalPrice sums the goods and the freight, and equals treats two orders as the same when
 * their order ids match.
 */
package com.obrabex.apps.guimiquan.shop.order.entity;

import java.io.Serializable;
import java.util.List;

public class ShopOrderEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String cTime = "";
    public String orderId;
    public int    orderStatus;
    public int    orderFreight;
    public String remark;
    public String buyerName;
    
    public ShopOrderShopEntity shopEntity;
    public List<ShopOrderGoodsEntity> goodsEntityList;
    
    public ShopOrderEntity(String cTime,
                           String orderId, 
                           int    orderStatus,
                           int    orderFreight,
                           String remark,
                           String buyerName,
                           ShopOrderShopEntity shopEntity,
                           List<ShopOrderGoodsEntity> goodsEntityList) {
        this.cTime = cTime;
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.orderFreight = orderFreight;
        this.remark = remark;
        this.buyerName = buyerName;
        this.shopEntity = shopEntity;
        this.goodsEntityList = goodsEntityList;
    }

    public String getOrderState() {
        String orderState = "";
        // Statuses 2 and 11, 3 and 12, and 4 and 13 share a label; any unlisted status, such as 0
        // or 5, returns the empty string.
        switch(orderStatus) {
        case 1:
            orderState = "等待付款";
            break;
        case 2:
        case 11:
            orderState = "等待发货";
            break;
        case 3:
        case 12:
            orderState = "交易成功";
            break;
        case 4:
        case 13:
            orderState = "交易关闭";
            break;
        }
        return orderState;
    }

    /** Every goods' price times its number, plus the order's freight, in fen. */
    public int getTotalPrice() {
        int total = orderFreight;
        for (ShopOrderGoodsEntity goodsEntity : goodsEntityList) {
            total += goodsEntity.price * goodsEntity.num;
        }
        return total;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ShopOrderEntity other = (ShopOrderEntity) o;
        // Identity rests on orderId alone; an order whose id is null equals only itself, through
        // the identity check above.
        if(orderId == null || !orderId.equals(other.orderId)) {
            return false;
        }
        return true;
    }
}
