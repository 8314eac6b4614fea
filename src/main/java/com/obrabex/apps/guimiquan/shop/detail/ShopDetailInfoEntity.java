/*
 * Carries the header data of a shop detail page: shop icon, name and introduction plus the
 * seller's id, name and icon, all fixed at construction. ShopDetailLogic builds it from the shop
 * info response and then sets the chat and collected flags, and ShopDetailView reads it to fill
 * the page.
 */
package com.obrabex.apps.guimiquan.shop.detail;

import java.io.Serializable;

public class ShopDetailInfoEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String shopIcon = null;
	private String shopName = null;
	private String shopIntroduce = null;
	/**
	 * Chat availability and collected state start as false and are the only fields with setters,
	 * so they keep those defaults until the parser copies the response's flags in after
	 * construction.
	 */
	private boolean isChatAvali = false;
	private boolean collectedStatus = false;
	private String sellerId = null;
	private String sellerName = null;
	private String sellerIcon = null;
	
	@SuppressWarnings("unused")
	private ShopDetailInfoEntity(){
		
	}
	
	/**
	 * All six parameters are Strings in the order shop icon, name, introduction, seller id, name,
	 * icon, so a swapped argument still compiles and lands in the wrong field.
	 */
	public ShopDetailInfoEntity(String shopIcon,String shopName,String shopIntroduce
			,String sellId,String sellName,String sellIcon){
		this.shopIcon = shopIcon;
		this.shopName = shopName;
		this.shopIntroduce = shopIntroduce;
		this.sellerId = sellId;
		this.sellerName = sellName;
		this.sellerIcon = sellIcon;
	}
	
	public String getShopIcon() {
		return shopIcon;
	}
	
	public String getShopName() {
		return shopName;
	}
	
	public String getShopIntroduce() {
		return shopIntroduce;
	}
	
	public boolean isChatAvali() {
		return isChatAvali;
	}

	public boolean isCollectedStatus() {
		return collectedStatus;
	}

	public void setChatAvali(boolean isChatAvali) {
		this.isChatAvali = isChatAvali;
	}

	public void setCollectedStatus(boolean collectedStatus) {
		this.collectedStatus = collectedStatus;
	}

	public String getSellerIcon() {
		return sellerIcon;
	}

	public String getSellerId() {
		return sellerId;
	}

	public String getSellerName() {
		return sellerName;
	}
	
}
