/*
 * Parcelable goods line carried inside an OrderEntity; its fields go into the parcel and come back
 * in one fixed order, and the owning order reads price and count from it for its totals.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One goods line of an order: name, image url, model (SKU) id and name, price in fen and count.
 */
public class OrderGoodsEntity implements Parcelable {
	private String name;
	private String url;
	private String skuId;
	private String skuName;
	private int price;
	private int num;

	public OrderGoodsEntity() {
	}

	/**
	 * Reads the four strings and then the two ints in the very order writeToParcel writes them; a
	 * change on one side must be mirrored on the other or the values shift into the wrong fields.
	 */
	private OrderGoodsEntity(Parcel in) {
		name = in.readString();
		url = in.readString();
		skuId = in.readString();
		skuName = in.readString();
		price = in.readInt();
		num = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(skuId);
		dest.writeString(skuName);
		dest.writeInt(price);
		dest.writeInt(num);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * OrderEntity's readTypedList uses this creator to rebuild each line.
	 */
	public static final Creator<OrderGoodsEntity> CREATOR = new Creator<OrderGoodsEntity>() {
		@Override
		public OrderGoodsEntity createFromParcel(Parcel in) {
			return new OrderGoodsEntity(in);
		}

		@Override
		public OrderGoodsEntity[] newArray(int size) {
			return new OrderGoodsEntity[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	/**
	 * num multiplies price in OrderEntity's total; no check here keeps it positive.
	 */
	public void setNum(int num) {
		this.num = num;
	}
}
