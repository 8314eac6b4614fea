/*
 * Holds one goods item of a shop's list: id, name, icon URL, minimum and maximum price in yuan as
 * floats, and a discount flag. ShopDetailLogic fills the prices from the server's integer values
 * divided by 100 and sets the discount flag after construction.
 */
package com.obrabex.apps.guimiquan.shop.detail;

import java.io.Serializable;

public class ShopGoodsEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String goodsId = null;
	private String goodsName = null;
	private String goodsIcon = null;
	/**
	 * Prices are already converted to yuan, e.g. 19.99 rather than the server's 1999.
	 */
	private float goodsMinPrice = 0;
	private float goodsMaxPrice = 0;
	private boolean discountStatus = false;
	
	@SuppressWarnings("unused")
	private ShopGoodsEntity(){
		
	}
	
	/**
	 * Note the price order here is min then max, while the server response lists maxPrice before
	 * minPrice.
	 */
	public ShopGoodsEntity(String goodsId,String goodsName
			,String goodsIcon,float goodsMinPrice,float goodsMaxPrice){
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsIcon = goodsIcon;
		this.goodsMinPrice = goodsMinPrice;
		this.goodsMaxPrice = goodsMaxPrice;
	}
	
	public boolean isDiscountStatus() {
		return discountStatus;
	}

	/**
	 * The only mutable field; ShopDetailLogic sets it from "inDiscountActivity" right after
	 * construction.
	 */
	public void setDiscountStatus(boolean discountStatus) {
		this.discountStatus = discountStatus;
	}

	public String getGoodsId() {
		return goodsId;
	}
	
	public String getGoodsIcon() {
		return goodsIcon;
	}
	
	public float getGoodsMinPrice() {
		return goodsMinPrice;
	}
	
}
