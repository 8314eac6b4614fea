/*
 * Holds one group in the user's list, adding ownership, join-check, visibility, notification and
 * punishment flags to the base group fields, plus an optional GroupInfo. loadGroupInfo fetches
 * group_info.json with the account's auth, parseGroupInfo turns the reply into a GroupInfo, and
 * getGroupInfoFromNetWork stores that result, copying its name, icon and member count onto this
 * entity. Replies for a dismissed or blacklisted group carry no group body and reach the caller as
 * a failure with the status code.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.group.GroupBaseEntity;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.info.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineGroupEntity extends GroupBaseEntity{

    private static final long serialVersionUID = 1L;
    
    public static interface Callback{
        void onSucc(GroupInfo info);
        void onFail(int statusCode);
    }
    
    /**
     * Defaults used by the short constructor: remind, call receiving and visibility on, punish
     * status 0.
     */
    private boolean _isJoinCheck = false;
    private boolean _isMineOwn = false;
    private boolean _isVisible = true;
    private boolean _isMessageRemind = true;
    private boolean _isCallRecieve = true;
    private GroupInfo _info;
    private int _punishStatus = 0;
    
    public MineGroupEntity(String groupId, String groupName, int memberNum, String iconUrl, String ownerId, int punishStatus, boolean isMineOwn, boolean isJoinCheck, 
            boolean isMessageRemind, boolean isCallRecieve, boolean isVisible){
        super(groupId, groupName, memberNum, iconUrl, ownerId);
        _isJoinCheck = isJoinCheck;
        _isMineOwn = isMineOwn;
        _isMessageRemind = isMessageRemind;
        _isCallRecieve = isCallRecieve;
        _isVisible = isVisible;
        _punishStatus = punishStatus;
    }
    
    /**
     * Leaves the notification, visibility and punish fields at their defaults.
     */
    public MineGroupEntity(String groupId, String groupName, int memberNum, String iconUrl, String ownerId, boolean isMineOwn, boolean isJoinCheck){
        super(groupId, groupName, memberNum, iconUrl, ownerId);
        _isJoinCheck = isJoinCheck;
        _isMineOwn = isMineOwn;
    }
    
    /**
     * Copies every field except _info, which keeps whatever this entity already held.
     */
    void copyEntityData(MineGroupEntity entity){
        setEntityData(entity.getGroupId(), entity.getGroupName(), entity.getMemberNum(), entity.getIconUrl(), entity.getOwnId());
        _isJoinCheck = entity.isJoinCheck();
        _isMineOwn = entity.isMineOwn();
        _isMessageRemind = entity.isMessageRemind();
        _isCallRecieve = entity.isCallRecieve();
        _isVisible = entity.isVisibal();
        _punishStatus = entity._punishStatus;
    }
    
    public boolean isMineOwn(){
        return _isMineOwn;
    }
    
    public void setVisible(boolean isVisible){
        this._isVisible = isVisible;
    }
    
    public boolean isVisibal(){
        return _isVisible;
    }
    
    public void setMessageRemind(boolean isMessageRemind){
        this._isMessageRemind = isMessageRemind;
    }
    
    public boolean isMessageRemind(){
        return _isMessageRemind;
    }
    
    public void setCallRecieve(boolean isCallRecieve){
        this._isCallRecieve = isCallRecieve;
    }
    
    public boolean isCallRecieve(){
        return _isCallRecieve;
    }
    
    public void setJoinCheck(boolean isJoinCheck){
        this._isJoinCheck = isJoinCheck;
    }
    
    public boolean isJoinCheck(){
        return _isJoinCheck;
    }
    
    public boolean isInBlack(){
        // Only a punish status of exactly 2 counts; the default 0 and any other value return
        // false.
        return 2 == _punishStatus;
    }
    
    /**
     * Shares the lock with setGroupInfo, so a reader waits while an update is in progress.
     */
    public synchronized GroupInfo getGroupInfo(){
        return _info;
    }
    
    public synchronized void setGroupInfo(GroupInfo info){
        // Stores the info and overwrites name, icon and member count from it; info must not be
        // null.
        _info = info;
        refreshDataFromGroupInfo(_info);
    }
    
    private void refreshDataFromGroupInfo(final GroupInfo info) {
        setGroupName(info.getGroupName());
        setIconUrl(info.getIconUrl());
        setMemberNum(info.getMemberNum());
    }
    
    public void setPunishStatus(int punishStatus){
        _punishStatus = punishStatus;
    }
    
    public void getGroupInfoFromNetWork(Context context, final Callback callback){
        // The inner callback filters status codes before the caller's callback sees anything; the
        // caller's callback may be null.
        loadGroupInfo(context, getGroupId(), new Callback(){
            @Override
            public void onSucc(GroupInfo info) {
                // A dismissed group (status 1) or one the user is blacklisted from (2) comes without
                // its name, icon and members: the entity keeps its own and the caller hears a failure.
                if (1 == info.getGroupStatus() || 2 == info.getGroupStatus()) {
                    // This onFail is the inner callback's own, which forwards the status, 1 or 2,
                    // to the caller's onFail.
                    onFail(info.getGroupStatus());
                    return;
                }
                setGroupInfo(info);
                // With no callback the fetch still updates this entity.
                if(null != callback){
                    callback.onSucc(info);
                }
            }
            @Override
            public void onFail(int statusCode) {
                if(null != callback){
                    callback.onFail(statusCode);
                }
            }
        });
    }
    
    /**
     * Static and usable without an entity; sends the account's auth and pauth with the group id.
     */
    public static void loadGroupInfo(Context context, final String groupId, final Callback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        params.put("groupId", groupId);
        
        new HttpRequestHelper(context, new HttpRequestHelper.Callback(){
            @Override
            public void onSuccess(Object data) {
                // The cast relies on doParse below building a GroupInfo.
                GroupInfo info = (GroupInfo)data;
                if(null != callback){
                    callback.onSucc(info);
                }
            }
            @Override
            public void onError(int statusCode) {
                if(null != callback){
                    callback.onFail(statusCode);
                }
            }
            @Override
            public Object doParse(JSONObject response)
                    throws JSONException {
                // A missing required key throws JSONException from parseGroupInfo.
                return parseGroupInfo(response);
            }
            
        }).startGetting("/mobi/v6/group/group_info.json", params);
    }
    
    private static GroupInfo parseGroupInfo(JSONObject response) throws JSONException{
        GroupInfo info = new GroupInfo();
        JSONObject data =  response.getJSONObject("data");
        // groupStatus is required; its value decides which branch is parsed.
        int groupStatus = data.getInt("groupStatus");
        info.setGroupStatus(groupStatus);
        // status 1 and 2 carry only an error message and the user's role
        if (1 != groupStatus
                && 2 != groupStatus) {
            // Fields read with get are required and throw when absent; announcement, location and
            // homeStatus are optional.
            JSONObject group =  data.getJSONObject("group");
            info.setGroupId(group.getString("id"));
            info.setGroupNum(group.getString("groupNum"));
            info.setOwnerId(group.getString("masterId"));
            info.setGroupName(group.getString("name"));
            info.setIconUrl(group.getString("icon"));
            info.setGroupAudioUrl(group.getString("voice"));
            info.setGroupAudioLength(group.getLong("voiceLength"));
            info.setMemberNum(group.getInt("memberNum"));
            info.setJoinCheck(group.getInt("joinCheck"));
            info.setIsVisible(group.getInt("visual"));
            info.setIsFull(group.getInt("isFull"));
            // A missing announcement becomes an empty string.
            info.setGroupAnnouncement(group.optString("announcement"));
            JSONObject location = group.optJSONObject("location");
            // Address and city code are read only when a location object is present, and then both
            // are required.
            if (location != null) {
                info.setGroupLocation(location.getString("addr"));
                info.setGroupLocationCityCode(location.getString("cityCode"));
            }
            JSONObject my = group.getJSONObject("my");
            info.setIsIn(my.getInt("isIn"));
            info.setIsOwned(my.getInt("isOwned"));
            JSONObject groupOwner =  data.getJSONObject("groupMaster");
            // Overwrites the owner id set from masterId with the groupMaster id.
            info.setOwnerId(groupOwner.getString("id"));
            info.setGroupOwnerName(groupOwner.getString("name"));
            info.setGroupOwnerIconUrl(groupOwner.getString("icon"));
            info.setGroupOwnerStatus(groupOwner.optInt("homeStatus", 0));
            JSONArray groupMemberArray =  data.optJSONArray("groupMemberList");
            List<GroupMember> groupMemberList = new ArrayList<GroupMember>();
            // Members are parsed in array order, so the list keeps the server's order.
            for (int i = 0, count = groupMemberArray.length(); i < count; i++) {
                JSONObject temp = groupMemberArray.getJSONObject(i);
                GroupMember groupMember = parseGroupMember(temp);
                groupMemberList.add(groupMember);
            }
            info.setGroupMembers(groupMemberList);
        } else {
            // Status 1 or 2 fill only the message and role; the other group fields stay unset.
            info.setErrorMsg(data.getString("msg"));
            info.setRole(data.getInt("role"));
        }
        return info;
    }
    
    /**
     * id, icon and name are required, so one malformed member aborts the whole parse with
     * JSONException.
     */
    private static GroupMember parseGroupMember(JSONObject member) throws JSONException {
        String id = member.getString("id");
        String iconUrl = member.getString("icon");
        String name = member.getString("name");
        // homeStatus falls back to 0 when absent, like the owner's.
        int homeStatus = member.optInt("homeStatus", 0);
        GroupMember groupMember = new GroupMember(id, iconUrl, name, homeStatus);
        return groupMember;
    }
}
