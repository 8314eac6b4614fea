/*
 * Parcelable share of an order for one shop, carried between screens; both totals are computed on
 * every call from the current goods lines and postage, so they follow any change made through the
 * setters or through the live list.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of an order that goes to one shop: shop name, postage in fen, its goods lines and the
 * buyer's message to the shop.
 */
public class OrderEntity implements Parcelable {
	private String name;
	private int transportCost;
	/**
	 * Starts as an empty list, so the totals and the parcel constructor's readTypedList can run on
	 * a new object.
	 */
	private List<OrderGoodsEntity> orderGoodsEntities = new ArrayList<OrderGoodsEntity>();
	private String msg = "";

	public OrderEntity() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
	 * at the same place in both.
	 */
	private OrderEntity(Parcel in) {
		name = in.readString();
		transportCost = in.readInt();
		// readTypedList fills the list already created by the field initializer, using each line's
		// CREATOR.
		in.readTypedList(orderGoodsEntities, OrderGoodsEntity.CREATOR);
		msg = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(transportCost);
		dest.writeTypedList(orderGoodsEntities);
		dest.writeString(msg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<OrderEntity> CREATOR = new Creator<OrderEntity>() {
		@Override
		public OrderEntity createFromParcel(Parcel in) {
			return new OrderEntity(in);
		}

		@Override
		public OrderEntity[] newArray(int size) {
			return new OrderEntity[size];
		}
	};

	/** Number of pieces over all goods lines. */
	public int getTotalCnt() {
		int cnt = 0;
		for (OrderGoodsEntity goods : orderGoodsEntities) {
			cnt += goods.getNum();
		}
		return cnt;
	}

	/** Price times count of every goods line, plus the postage; in fen. */
	public int getTotalPrice() {
		int total = transportCost;
		for (OrderGoodsEntity goods : orderGoodsEntities) {
			// Example: postage 500 plus lines of 1200 x 2 and 300 x 1 gives 500 + 2400 + 300 =
			// 3200 fen.
			total += goods.getPrice() * goods.getNum();
		}
		return total;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTransportCost() {
		return transportCost;
	}

	public void setTransportCost(int transportCost) {
		this.transportCost = transportCost;
	}

	public List<OrderGoodsEntity> getOrderGoodsEntities() {
		// Returns the list itself, so a caller's changes to it change both totals.
		return orderGoodsEntities;
	}

	public void setOrderGoodsEntities(List<OrderGoodsEntity> orderGoodsEntities) {
		this.orderGoodsEntities = orderGoodsEntities;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
