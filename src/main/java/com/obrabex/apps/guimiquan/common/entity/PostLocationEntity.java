/*
 * Stores a post's city code, address and coordinates, and turns the distance to another point into
 * display text. The instance getDistatce converts the kilometres from the static helper into whole
 * metres, then buckets the result.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostLocationEntity implements Serializable {
	private String cityCode;
	private String address;
	private double lat;
	private double lng;
	/**
	 * Thresholds in metres, shared statically by every instance.
	 */
	private static int minDistance = 1000;
	private static int maxDistance = 100000;
	
	public PostLocationEntity() {
		cityCode ="";
		address = "";
		lat = 0.0;
		lng = 0.0;
	}

	public PostLocationEntity(String cityCode,String address,double lat,double lng){
		this.cityCode = cityCode;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}
	
	public String getCityCode(){
		return cityCode;
	}
	
	public String getAddress(){
		return address;
	}
	
	public double getLat(){
		return lat;
	}
	
	public double getLng(){
		return lng;
	}
	
	public String getDistatce(double toLat, double toLng){
		// Under 1000 m returns a fixed "within 1 km" text, and over 100000 m returns an empty
		// string. Otherwise it gives kilometres truncated to one decimal, so 12345 m gives 12.3.
		int distance = (int)(getDistatce(this.lat, toLat, this.lng, toLng) * 1000);
		if(distance < minDistance){
			return "1.0公里以内";
		} else if(distance > maxDistance) {
			return "";
		}
		
		double distance_num =(int)((((double)distance / 1000.0) * 10))/10.0;
		String result = "";
		result +=  distance_num + "公里";
		return result;
	}
	
	
	//计算两点之间的距离 需要经纬度，返回公里数
	public static double getDistatce(double lat1, double lat2, double lng1, double lng2) {
		// Haversine formula on a sphere of radius 6371 km. The parameter order is both latitudes,
		// then both longitudes.
		double radLat1 = Math.PI * lat1 / 180;
		double radLat2 = Math.PI * lat2 / 180;
		
		double diffLat = (lat2 - lat1) * Math.PI / 180;
		double diffLng = (lng2 - lng1) * Math.PI / 180;
		
		double sin2diffLat = Math.sin(diffLat / 2) * Math.sin(diffLat / 2);
		
		double a = sin2diffLat + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.sin(diffLng / 2) * Math.sin(diffLng / 2);
		
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		//地球半径
		double R = 6371;
		return c * R;
	}
}
