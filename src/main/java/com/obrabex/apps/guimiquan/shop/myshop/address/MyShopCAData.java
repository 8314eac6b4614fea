/*
 * Serializable record of one consignee address whose identity is its uuid alone, so lists and sets
 * of these records find, replace or remove an entry by uuid even after its name, phone or address
 * text were edited.
 */
package com.obrabex.apps.guimiquan.shop.myshop.address;

import java.io.Serializable;

//收货地址: one consignee address, kept in the local cache and passed between the address pages.
public class MyShopCAData implements Serializable {

	/**
	 * A fixed version id keeps cached serialized addresses readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String uuid;
	private String name;
	private String phone;
	private String code;
	private String address;
	private boolean isDefault;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Only this record's flag changes; nothing here clears the flag on the other addresses.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/** The same address is the one of the same uuid, whatever its fields now hold. */
	@Override
	public boolean equals(Object o) {
		return o instanceof MyShopCAData && uuid != null && uuid.equals(((MyShopCAData) o).uuid);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null uuid hashes to 0, and a record with a null uuid equals no
		// record, itself included.
		return uuid == null ? 0 : uuid.hashCode();
	}
}
