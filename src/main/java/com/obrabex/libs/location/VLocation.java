/*
 * Holds a latitude, a longitude and address parts, with public getters and package-private
 * setters. The has methods judge whether each part is usable, and isSucc combines them into one
 * completeness check.
 */
package com.obrabex.libs.location;

public class VLocation {

	/**
	 * 360 lies outside both valid coordinate ranges, so an unset coordinate fails hasLat and
	 * hasLon.
	 */
	private double _lat = 360;
	private double _lon = 360;
	
	private String _address = null;
	private String _city = null;
	private String _province = null;
	private String _distrit = null; 
	private String _street = null;
	private String _streetNum = null;
	
	public double getLat() {
		return _lat;
	}
	
	public double getLon() {
		return _lon;
	}
	
	public String getAddress() {
		return _address;
	}
	
	public String getCity() {
		return _city;
	}
	
	public String getProvince() {
		return _province;
	}
	
	public String getDistrit() {
		return _distrit;
	}
	
	/**
	 * 定位信息完整
	 */
	public boolean isSucc() {
		// Address, city, province and both coordinates must all pass, while district, street and
		// street number are not checked.
		if (!hasAddress() || !hasCity() || !hasLat() || !hasLon() || !hasProvince()) {
			return false;
		}
		
		return true;
	}
	
	public boolean hasLat() {
		double lat = getLat();
		// Only -90 to 90 inclusive is accepted, so 45.5 passes and 91 fails.
		if (lat == 360 || lat > 90 || lat < -90) {
			return false;
		}
		
		return true;
	}
	
	public boolean hasLon() {
		double lon = getLon();
		// Only -180 to 180 inclusive is accepted, so the 360 test is also covered by the range
		// test.
		if (lon == 360 || lon > 180 || lon < -180) {
			return false;
		}
		
		return true;
	}
	
	public boolean hasCity() {
		String city = getCity();
		// An empty string counts as missing, the same as null.
		if (city == null || city.length() <= 0) {
			return false;
		}
		
		return true;
	}
	
	public boolean hasProvince() {
		String province = getProvince();
		if (province == null || province.length() <= 0) {
			return false;
		}
		
		return true;
	}
	
	public boolean hasAddress() {
		String address = getAddress();
		if (address == null || address.length() <= 0) {
			return false;
		}
		
		return true;
	}
	
	void setLat(double lat) {
		this._lat = lat;
	}
	
	void setLon(double lon) {
		this._lon = lon;
	}
	
	void setAddress(String address) {
		this._address = address;
	}
	
	void setCity(String city) {
		this._city = city;
	}
	
	void setProvince(String province) {
		this._province = province;
	}
	
	void setDistrit(String distrit) {
		this._distrit = distrit;
	}
	
	void setStreet(String street) {
		this._street = street;
	}
	
	void setStreetNum(String streetNum) {
		this._streetNum = streetNum;
	}
	
}
