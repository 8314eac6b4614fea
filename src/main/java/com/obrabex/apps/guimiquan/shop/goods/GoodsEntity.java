/*
 * Holds one goods item's fields, with a getter and a setter for almost every field, filled by
 * whatever code parses the response. It does no parsing or checking of its own: every field stays
 * null, 0 or false until set. Prices are ints, so priceMin 1990 and priceMax 2590 mean 19.90 to
 * 25.90 yuan; divide by 100 to show them.
 */
package com.obrabex.apps.guimiquan.shop.goods;

import java.util.List;

/**
 * One goods item as goods_detail_get.json describes it; prices and postage in fen (1/100 yuan).
 */
public class GoodsEntity {
    private String id;
    private String name;
    private String image;
    private String smallImage;
    /**
     * Same unit as the prices, e.g. 1000 is 10 yuan.
     */
    private int postage;
    private int priceMin;
    private int priceMax;
    /**
     * A plain count; nothing here checks it against the SKUs.
     */
    private int stock;
    private int sales;
    private int cashPay;
    /**
     * Changed locally by setLiked; nothing here sends the change anywhere.
     */
    private boolean liked;
    private long timeCountDown;
    /**
     * Description parts in order, each text or image; null until setDetails runs.
     */
    private List<GoodsDetailEntity> details;
    /**
     * Null until setSkus runs, so readers must check before iterating.
     */
    private List<GoodsSKU> skus;
    private String shopId;
    private String shopName;
    /**
     * Kept as the int the response gives, not a boolean; nothing here fixes which values mean chat
     * is open.
     */
    private int chatAvai;
    private String shopIcon;
    private String sellerId;
    private String sellerName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public int getPostage() {
        return postage;
    }

    public void setPostage(int postage) {
        this.postage = postage;
    }

    public int getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(int priceMin) {
        this.priceMin = priceMin;
    }

    public int getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(int priceMax) {
        this.priceMax = priceMax;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getCashPay() {
        return cashPay;
    }

    public void setCashPay(int cashPay) {
        this.cashPay = cashPay;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getTimeCountDown() {
        return timeCountDown;
    }

    public void setTimeCountDown(long timeCountDown) {
        this.timeCountDown = timeCountDown;
    }

    public List<GoodsDetailEntity> getDetails() {
        return details;
    }

    public void setDetails(List<GoodsDetailEntity> details) {
        // Keeps the caller's list itself, not a copy, so later changes to it show here.
        this.details = details;
    }

    public List<GoodsSKU> getSkus() {
        return skus;
    }

    public void setSkus(List<GoodsSKU> skus) {
        // Stored by reference like details.
        this.skus = skus;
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

    public int getChatAvai() {
        return chatAvai;
    }

    public void setChatAvai(int chatAvai) {
        this.chatAvai = chatAvai;
    }

    public String getShopIcon() {
        return shopIcon;
    }

    public void setShopIcon(String shopIcon) {
        this.shopIcon = shopIcon;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }
}
