/*
 * Plain holder for an order receiver's name, phone, address and city code, set once by the
 * constructor and read through public fields.
 */
package com.obrabex.apps.guimiquan.shop.order.entity;

public class ShopOrderReceiverEntity {
    public String recverName;
    public String recverPhone;
    public String recverAddr;
    public String cityCode;
    
    public ShopOrderReceiverEntity(String recverName,
                                   String recverPhone,
                                   String recverAddr,
                                   String cityCode) {
        this.recverName = recverName;
        this.recverPhone = recverPhone;
        this.recverAddr = recverAddr;
        this.cityCode = cityCode;
    }
}
