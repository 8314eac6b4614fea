/*
 * Holds the profile data shown on a user's home page and parses it from the server's JSON.
 * parseZoneEntity reads data, then data.user.profile for identity fields and labels, then
 * data.user.status for relationship flags, counters and location, and returns a new instance. It
 * throws JSONException when data, user, profile, status or cityCode is missing. Integer flags from
 * the server become booleans by testing for non-zero. The class is Serializable, so an instance
 * can pass through Java serialization.
 */
package com.obrabex.apps.guimiquan.zone;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneEntity implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 7626973233014517527L;
	public String reMarkName;
	public String uid;
    public String name;
    public String from;
    public String gmId;
    public String icon;
    public String iconOri;
    public String cityCode;
    public String backgroundId;
    public String backgroundIcon;
    public boolean isMyFriend;
    public boolean isWaiting;
    public boolean isRefuseFriend;
    /**
     * Kept as the raw int from isUserOnline; ZoneHeadView shows the online tag only when it equals
     * 1.
     */
    public int isUseOnline;
    public boolean isInMyBlackList;
    public boolean isInHisBlackList;
    public int focusCnt;
    public int age;
    public int coin;
    public int signCnt;
    public int fansCnt;
    public int jobId;
    public String birth;
    public int userMedalCnt;
    public int level;
    public boolean hasFocused;
    public boolean hasMitangMadel;
    public List<LabelEntity> identityLabels;
	public List<LabelEntity> interestedLabels;
	public List<LabelEntity> stateLabels;
    public PostLocationEntity locationEntity;
    /**
     * Starts empty, but parseZoneEntity always overwrites it with the about value.
     */
    public String keyWord = "";
    public int requestLeft;
    public int receivLikeCnt;
    public boolean isLiveMater;
	/** 主人：直播中还是下播状态 */
	public boolean isLivePlaying;
    
    public boolean isHideFriendActive; // 记录主页用户是否隐藏我们两人的动态
	public boolean hideHerFriendActive;


	public static ZoneEntity parseZoneEntity(JSONObject result) throws NumberFormatException, JSONException {
        JSONObject dataObj = result.getJSONObject("data");

        ZoneEntity zone = new ZoneEntity();
        // requestLeft, isUserOnline, coin, signCount and userMedalCount are read only when
        // present, so absent keys leave those fields at 0.
        if(dataObj.has("requestLeft")){
            zone.requestLeft = JsonUtil.getInt(dataObj, "requestLeft");
        }
        
        JSONObject userObj = dataObj.getJSONObject("user");
        JSONObject profileObj = userObj.getJSONObject("profile");
        
        String nickname = JsonUtil.getString(profileObj, "nickname");
        String remark = JsonUtil.getString(profileObj, "remark");
        // A non-empty remark takes precedence: nickname A with remark B gives name B, and with an
        // empty remark it gives A.
        zone.name = TextUtils.isEmpty(remark) ? nickname : remark;
        zone.icon = JsonUtil.getString(profileObj, "icon");
        zone.iconOri = JsonUtil.getString(profileObj, "rawIcon");
        zone.backgroundId = JsonUtil.getString(profileObj, "backgroundId");
        zone.backgroundIcon =  JsonUtil.getString(profileObj, "backgroundIcon");
        zone.gmId = JsonUtil.getString(profileObj, "guimiId");
        zone.age = JsonUtil.getInt(profileObj, "age");
        zone.from = JsonUtil.getString(profileObj, "hometown");
        zone.hasMitangMadel = JsonUtil.getBoolean(profileObj, "hasMitangMedal");
        zone.birth = JsonUtil.getString(profileObj, "birth");
        zone.keyWord =  JsonUtil.getString(profileObj, "about");
        
        // The key is spelled lables as the server sends it. getJSONArray throws if the value is
        // not an array, while the two keys below use optJSONArray, which returns null instead.
        if(profileObj.has("lables")) {
        	zone.identityLabels = MainParser.parseLabelList(profileObj.getJSONArray("lables"));
		}
        if(profileObj.has("interests")) {
        	zone.interestedLabels = MainParser.parseLabelList(profileObj.optJSONArray("interests"));
        }
        if(profileObj.has("status")) {
        	zone.stateLabels = MainParser.parseLabelList(profileObj.optJSONArray("status"));
        }

        zone.jobId = JsonUtil.getInt(profileObj, "job");
        int isLiveMater = JsonUtil.getInt(profileObj, "isLiveMaster");
        // Any non-zero value, not just 1, counts as true.
        zone.isLiveMater = isLiveMater != 0;
        
        JSONObject statusObj = userObj.getJSONObject("status");
        zone.level = JsonUtil.getInt(statusObj, "level");
        // Unlike the JsonUtil reads, getString throws JSONException when cityCode is missing,
        // which fails the whole parse.
        zone.cityCode = statusObj.getString("cityCode");
        
        // A second remark, read from status into reMarkName, kept apart from the profile remark
        // used for name above.
        zone.reMarkName = JsonUtil.getString(statusObj, "remark");
        zone.isInMyBlackList = JsonUtil.getBoolean(statusObj, "inBlackList");
        zone.isInHisBlackList = JsonUtil.getBoolean(statusObj, "inOtherBlackList");
        zone.isMyFriend = JsonUtil.getBoolean(statusObj, "isFriend");
        zone.isWaiting = JsonUtil.getBoolean(statusObj, "reqWait");
        zone.isRefuseFriend = JsonUtil.getBoolean(statusObj, "refuseRequest");
        if(statusObj.has("isUserOnline")){
        	zone.isUseOnline = JsonUtil.getInt(statusObj, "isUserOnline");
        }
        
        // optString gives an empty address when addr is absent. The location entity is built only
        // when loc exists and is an object, and it uses the cityCode read above, so cityCode must
        // be set first.
        String address = statusObj.optString("addr");
        if(statusObj.has("loc")){
        	JSONObject loc = statusObj.optJSONObject("loc");
        	if(loc != null){
	        	double latitude = JsonUtil.getDouble(loc, "lat");
	        	double longitude = JsonUtil.getDouble(loc, "lng");
	        	zone.locationEntity = new PostLocationEntity(zone.cityCode, address, latitude, longitude);
        	}
        }
        
        if(statusObj.has("coin")) {
        	zone.coin = JsonUtil.getInt(statusObj, "coin");
        }
        
        if(statusObj.has("signCount")) {
        	zone.signCnt = JsonUtil.getInt(statusObj, "signCount");
        }
        if(statusObj.has("userMedalCount")){
        	zone.userMedalCnt = JsonUtil.getInt(statusObj, "userMedalCount");
        }
        
        // isFollow 0 means not followed; any other value means followed.
        zone.hasFocused =  (JsonUtil.getInt(statusObj, "isFollow") == 0) ? false : true;
        zone.fansCnt = JsonUtil.getInt(statusObj, "beFollows");
        zone.focusCnt = JsonUtil.getInt(statusObj, "follows");
        zone.receivLikeCnt = JsonUtil.getInt(statusObj, "totalGoodCount");
        zone.isLivePlaying = JsonUtil.getInt(statusObj, "isStreamAliving") != 0;
        int isHideActive = JsonUtil.getInt(statusObj, "isCloseFeed");
        int hideHerFriendActive = JsonUtil.getInt(statusObj, "isPreventingHersFeeds");

        zone.isHideFriendActive = isHideActive == 0 ? false : true;
		zone.hideHerFriendActive = hideHerFriendActive == 0 ? false : true;
        return zone;
    }
}
