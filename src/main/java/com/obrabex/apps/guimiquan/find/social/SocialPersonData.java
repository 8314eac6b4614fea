/*
 * Holds one nearby person's profile, set field by field, and decides whether that person has a
 * usable location. Coordinates start at 360, outside every valid range, so getLocEnable stays
 * false until both lat and lon are set in range and a non-empty address is given.
 * getDistanceString then asks LocationManager for the distance to a supplied point, which
 * CitySocialLogic shows with a KM suffix.
 */
package com.obrabex.apps.guimiquan.find.social;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;

import java.util.List;

public class SocialPersonData {
	private String  _userId     = "";
	private String  _userIcon   = "";
	private String  _userName   = "";
	private String  _sign       = "";
	private int     _userStatus = 0;
	private int     _age        = 0;
	private String  _isBusiness = "0";
	/**
	 * 360 lies outside both the latitude and longitude ranges and marks the coordinate as unset.
	 */
	private double  _lat        = 360;
	private double  _lon        = 360;
	private String  _address    = "";
	private int     _level      = 0;
	private boolean _isOnline;
	private String _birth;
	private List<LabelEntity> _identityLabels;//身份标签
	private List<LabelEntity> _interestedLabels;//感兴趣标签
	private List<LabelEntity> _stateLabels;//状态标签
	
	public String getBirth() {
		return _birth;
	}
	public void setBirth(String birth) {
		this._birth = birth;
	}
	public boolean isOnline() {
		return _isOnline;
	}
	public void setOnline(boolean isOnline) {
		this._isOnline = isOnline;
	}
	public List<LabelEntity> getIdentityLabels() {
		return _identityLabels;
	}
	public void setIdentityLabels(List<LabelEntity> identityLabels) {
		this._identityLabels = identityLabels;
	}
	public List<LabelEntity> getInterestedLabels() {
		return _interestedLabels;
	}
	public void setInterestedLabels(List<LabelEntity> interestedLabels) {
		this._interestedLabels = interestedLabels;
	}
	public List<LabelEntity> getStateLabels() {
		return _stateLabels;
	}
	public void setStateLabels(List<LabelEntity> stateLabels) {
		this._stateLabels = stateLabels;
	}
	public void setUserId(String userId) {
		_userId = userId;
	}
	public void setUserIcon(String userIcon) {
		_userIcon = userIcon;
	}
	public void setUserName(String userName) {
		_userName = userName;
	}
	public void setUserStatus(int userStatus) {
		_userStatus = userStatus;
	}
	public void setSign(String sign) {
		_sign = sign;
	}
	public void setAge(int age) {
		_age = age;
	}
	public void setLevel(int level) {
		_level = level;
	}
	public void setBusiness(String isBusiness) {
		_isBusiness = isBusiness;
	}
	public void setLat(double lat) {
		_lat = lat;
	}
	public void setLon(double lon) {
		_lon = lon;
	}
	public void setAddress(String address) {
		_address = address;
	}
	public String getUserId() {
		return _userId;
	}
	public String getName() {
		return _userName;
	}
	public String getIconUrl() {
		return _userIcon;
	}
	public int getAge() {
		return _age;
	}
	public int getUserStatus() {
		return _userStatus;
	}
	public int getLevel() {
		return _level;
	}
	/**
	 * True only when latitude is within -90..90, longitude is within -180..180, and the address is
	 * non-null and non-empty. The range bounds themselves count as valid.
	 */
	public boolean getLocEnable() {
		//坐标无效
		if (_lat < -90 || _lat > 90 || _lon < -180 || _lon > 180) {
			return false;
		}
		//地址无效
		if (_address == null || _address.length() <= 0) {
			return false;
		}
		return true;
	}
	/**
	 * Returns 0 when this person's location is unusable. The caller's lat1 and lng1 are not
	 * range-checked here.
	 */
	public double getDistanceString(double lat1, double lng1) {
		if (!getLocEnable()) {
			return 0;
		}
		SwitchLogger.d("ulex", ".....lng1=" + lng1 + ",lat1=" + lat1 + ",lng2=" + _lon + ",lat2=" + _lat + 
				",distance=" + LocationManager.calculateDistanse(_lon, _lat, lng1, lat1));
		// The argument order is this person's longitude and latitude, then the other point's
		// longitude and latitude.
		return LocationManager.calculateDistanse(_lon, _lat, lng1, lat1);
	}
	public String getLocAddress() {
		return _address;
	}
}
