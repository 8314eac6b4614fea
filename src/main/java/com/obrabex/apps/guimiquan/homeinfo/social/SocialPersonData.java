/*
 * Holds one user entry of the nearby-users response, built from its JSON by the static parse
 * methods. The constructor sets coordinates to 360, outside any valid latitude or longitude.
 * getLocEnable() accepts a position only when both coordinates are in range and an address is
 * present. getDistanceString() returns 0 when no usable position exists.
 */
package com.obrabex.apps.guimiquan.homeinfo.social;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialPersonData {
    private String _userId;
    private String _userIcon;
    private String _userName;
    private int _userStatus;

    /* 个性签名 */
    private String _sign;
    private int _age;
    /* 是否是商家 */
    private String _isBusiness;

    private double _lat;// 纬度
    private double _lon;// 经度
    private String _address;// 位置

    private int _level;
    private String _birth;
    private boolean _isOnline;
    //状态标签
    private List<LabelEntity> _stateLabels;
    //身份标签
    private List<LabelEntity> _identityLabels;
    //兴趣标签
    private List<LabelEntity> _interestedLabels;

    /**
     * Coordinates start at 360 so an entry parsed without "loc" counts as having no position.
     * Birth and the three label lists stay null until set.
     */
    public SocialPersonData() {
        _userId = "";
        _userIcon = "";
        _userName = "";
        _sign = "";
        _userStatus = 0;
        _age = 0;
        _isBusiness = "0";
        _lat = 360;
        _lon = 360;
        _address = "";
        _level = 0;
    }

    public String getBirth() {
        return _birth;
    }

    public void setBirth(String birth) {
        _birth = birth;
    }

    public boolean isOnline() {
        return _isOnline;
    }

    public void setOnline(boolean isOnline) {
        _isOnline = isOnline;
    }

    public List<LabelEntity> getIdentityLabels() {
        return _identityLabels;
    }

    public void setIdentityLabels(List<LabelEntity> identityLabels) {
        _identityLabels = identityLabels;
    }

    public List<LabelEntity> getInterestedLabels() {
        return _interestedLabels;
    }

    public void setInterestedLabels(List<LabelEntity> interestedLabels) {
        _interestedLabels = interestedLabels;
    }

    public List<LabelEntity> getStateLabels() {
        return _stateLabels;
    }

    public void setStateLabels(List<LabelEntity> stateLabels) {
        _stateLabels = stateLabels;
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
     * Example: lat 360 fails the first check. lat 31, lon 121 with an empty address also returns
     * false.
     */
    public boolean getLocEnable() {
        if (_lat < -90 || _lat > 90) {
            return false;
        }

        if (_lon < -180 || _lon > 180) {
            return false;
        }
        if (null == _address || _address.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns a number, not a string. Yields 0 when the stored position is unusable, so 0 can mean
     * "unknown" as well as "same spot". The stored longitude is passed before the latitude, and
     * the caller's pair follows in the same order.
     */
    public double getDistanceString(double lat, double lng) {
        if (!getLocEnable()) {
            return 0;
        }
        // The log line works out the distance a second time on top of the value returned below.
        SwitchLogger
                .d("ulex", ".....lng1=" + lng + ",lat1=" + lat + ",lng2=" + _lon + ",lat2=" + _lat + ",distance=" + LocationManager.calculateDistanse(
                        _lon, _lat, lng, lat));
        return LocationManager.calculateDistanse(_lon, _lat, lng, lat);
    }

    public String getLocAddress() {
        return _address;
    }

    /**
     * Required keys are read with getString, getInt and getJSONArray, so any missing key throws
     * JSONException and the entry is not built. Optional fields fall back to defaults: homeStatus
     * 0, coordinates 360, address empty.
     */
    public static SocialPersonData parseSocialPersonData(JSONObject socialPersonJson) throws JSONException {
        SocialPersonData socialPersonData = new SocialPersonData();
        socialPersonData.setUserId(socialPersonJson.getString("userid"));
        socialPersonData.setUserIcon(socialPersonJson.getString("usericon"));
        String userName = JsonUtil.getString(socialPersonJson, "username");
        String remarkName = JsonUtil.getString(socialPersonJson, "remark");
        // The remark wins when it is non-empty. Example: remark "" and username "Kai" gives the
        // name "Kai".
        socialPersonData.setUserName(TextUtils.isEmpty(remarkName) ? userName : remarkName);
        socialPersonData.setAge(socialPersonJson.getInt("age"));
        socialPersonData.setSign(socialPersonJson.getString("about"));
        socialPersonData.setBusiness(socialPersonJson.getString("isBusiness"));
        socialPersonData.setLevel(socialPersonJson.getInt("level"));
        socialPersonData.setUserStatus(socialPersonJson.optInt("homeStatus", 0));

        JSONObject loc = socialPersonJson.optJSONObject("loc");
        if (null != loc) {
            // A "loc" object without "lat" or "lng" leaves 360 in that field, so getLocEnable()
            // returns false.
            socialPersonData.setLat(loc.optDouble("lat", 360f));
            socialPersonData.setLon(loc.optDouble("lng", 360f));
        }
        socialPersonData.setAddress(socialPersonJson.optString("addr", ""));

        socialPersonData.setBirth(JsonUtil.getString(socialPersonJson, "birth"));
        socialPersonData.setOnline(JsonUtil.getBoolean(socialPersonJson, "isOnline"));

        JSONArray statusLabelArray = socialPersonJson.getJSONArray("status");
        socialPersonData.setStateLabels(parseLabelList(statusLabelArray));

        JSONArray labelArray = socialPersonJson.getJSONArray("labels");
        socialPersonData.setIdentityLabels(parseLabelList(labelArray));

        JSONArray interestedLabelArray = socialPersonJson.getJSONArray("interests");
        socialPersonData.setInterestedLabels(parseLabelList(interestedLabelArray));

        return socialPersonData;
    }

    private static List<LabelEntity> parseLabelList(JSONArray labelArray) throws JSONException {
        // Keeps the array's order; an empty array yields an empty list, not null.
        List<LabelEntity> labelList = new ArrayList<>();
        for (int i = 0; i < labelArray.length(); i++) {
            JSONObject labelObject = labelArray.getJSONObject(i);
            LabelEntity tempLabel = LabelEntity.parseToLabelEntity(labelObject);
            labelList.add(tempLabel);
        }
        return labelList;
    }

    public static List<SocialPersonData> parseSocialPersonList(JSONArray dataArray) throws JSONException {
        // null input gives null, which the activity's doParse returns as "no result". One
        // malformed entry throws and the whole list is lost.
        if (null == dataArray) {
            return null;
        }
        List<SocialPersonData> dataList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); ++i) {
            dataList.add(parseSocialPersonData(dataArray.getJSONObject(i)));
        }
        return dataList;

    }
}
