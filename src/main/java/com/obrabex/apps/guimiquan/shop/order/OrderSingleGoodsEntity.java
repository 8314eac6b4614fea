/*
 * Serializable bag of the values a buy-now order needs, filled field by field through setters and
 * read back by the order page; it computes nothing itself, so totalCost holds whatever a caller
 * stored and does not follow later changes to price, count or postage.
 */
package com.obrabex.apps.guimiquan.shop.order;

import java.io.Serializable;

/**
 * The goods of a buy-now order as the SKU dialog fills it, handed to the order page; prices in fen.
 */
public class OrderSingleGoodsEntity implements Serializable {

    /**
     * A fixed version id lets the object passed as a serialized extra be read back by the same
     * class.
     */
    private static final long serialVersionUID = 1L;
    private String goodsId;
    private String goodsName;
    private String goodsImage;
    /**
     * Count of pieces; stored as given, with no lower or upper bound checked.
     */
    private int goodsCnt;
    private String shopId;
    private String shopName;
    private int postAge;
    private String userId;
    /**
     * An int, not a boolean; its values are set and read by callers only.
     */
    private int cashPayAvailable;
    private int goodsPrice;
    private String goodsSkuId;
    private String goodsSkuName;
    /**
     * A plain int code; this class defines no values for it.
     */
    private int payType;
    /**
     * Not derived from goodsPrice, goodsCnt and postAge; when any of those change, it has to be
     * set again.
     */
    private int totalCost;
    /**
     * Starts null, unlike OrderEntity's msg, which starts as an empty string.
     */
    private String msg;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public int getGoodsCnt() {
        return goodsCnt;
    }

    public void setGoodsCnt(int goodsCnt) {
        this.goodsCnt = goodsCnt;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getPostAge() {
        return postAge;
    }

    public void setPostAge(int postAge) {
        this.postAge = postAge;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCashPayAvailable() {
        return cashPayAvailable;
    }

    public void setCashPayAvailable(int cashPayAvailable) {
        this.cashPayAvailable = cashPayAvailable;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsSkuId() {
        return goodsSkuId;
    }

    public void setGoodsSkuId(String goodsSkuId) {
        this.goodsSkuId = goodsSkuId;
    }

    public String getGoodsSkuName() {
        return goodsSkuName;
    }

    public void setGoodsSkuName(String goodsSkuName) {
        this.goodsSkuName = goodsSkuName;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
