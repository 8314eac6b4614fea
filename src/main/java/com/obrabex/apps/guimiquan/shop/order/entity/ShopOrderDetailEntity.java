/*
 * Extends the list-level order entity with payment, delivery, buyer and seller ids and receiver
 * data for an order's detail view. The constructor is its only logic: it passes the shared fields
 * to the ShopOrderEntity constructor and stores the rest directly.
 */
package com.obrabex.apps.guimiquan.shop.order.entity;

import java.util.List;

public class ShopOrderDetailEntity extends ShopOrderEntity {
    public String message;
    public String mTime;
    public int payType;
    public String payTime;
    public String deliveryCompanyName;
    public String deliveryNum;
    public String buyerId;
    public String sellerId;
    public ShopOrderReceiverEntity receiverEntity;

    /**
     * Parameters come in a different order from the superclass constructor, which takes cTime
     * first and orderId second, so callers must follow this signature and not the parent's.
     */
    public ShopOrderDetailEntity(String orderId,
                                  int orderStatus,
                                  String message,
                                  String cTime,
                                  String mTime,
                                  int payType,
                                  String payTime,
                                  String deliveryCompanyName,
                                  String deliveryNum,
                                  String buyerId,
                                  String sellerId,
                                  int orderFreight,
                                  String remark,
                                  String buyerName,
                                  ShopOrderReceiverEntity receiverEntity,
                                  ShopOrderShopEntity shopEntity,
                                  List<ShopOrderGoodsEntity> goodsEntityList) {
        // The inherited state and total-price helpers work on the values passed here, so
        // orderStatus, orderFreight and goodsEntityList must be set through this call.
        super(cTime, orderId, orderStatus, orderFreight, remark, buyerName, shopEntity, goodsEntityList);
        this.message = message;
        this.mTime = mTime;
        this.payType = payType;
        this.payTime = payTime;
        this.deliveryCompanyName = deliveryCompanyName;
        this.deliveryNum = deliveryNum;
        this.buyerId = buyerId;
        this.sellerId = sellerId;
        this.receiverEntity = receiverEntity;
    }
}
