/*
 * Holds a group's detail profile on top of GroupBaseEntity: the voice clip, announcement,
 * location, membership flags, owner data and member list. Most members are plain accessors.
 * refreshAnnouncement reloads the announcement from the server by sending the account's auth and
 * pauth with the group id. Its parseAnnouncement turns the response's "data" object into an
 * Announcement, which onSuccess stores before notifying the caller.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.group.GroupBaseEntity;
import com.obrabex.apps.guimiquan.group.announcement.Announcement;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @name GroupInfo 小组资料
 * 
 */
public class GroupInfo extends GroupBaseEntity {

    private static final long serialVersionUID = 1L;
    
    private String groupAudioUrl = ""; //小组录音url
    private long groupAudioLength = 0; //录音长度
    private String groupAnnouncement = ""; //小组公告
    private String groupLocation = ""; //小组所在
    private String groupLocationCityCode = "";
    /**
     * These flags are ints. The edit request sends the same kind of settings as "1" or "0".
     */
    private int isIn = 0; //是否加入
    private int isOwned = 0; //是否群主
    private int isFull = 0; //小组人数满了
    private int isVisible = 1; //是否在附近群可见
    private int joinCheck = 0; //是否需要验证才能加入

    private String groupNum = ""; // 小组人数
    private String groupOwnerIconUrl = "";
    private String groupOwnerName = "";
    private int groupOwnerStatus = 0;
    
    /**
     * Filled only by a successful refreshAnnouncement, which also copies its content into
     * groupAnnouncement.
     */
    private Announcement announceMent = null;
    
    /**
     * Starts as an empty list, but setGroupMembers can replace it with null, a case
     * getGroupMembersMap handles.
     */
    private List<GroupMember> groupMembers = new ArrayList<GroupMember>();
    
    private int groupStatus = 0;
    
    private String errorMsg = "";
    
    private int role = 0;
    
    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getJoinCheck() {
        return joinCheck;
    }

    public void setJoinCheck(int joinCheck) {
        this.joinCheck = joinCheck;
    }

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    public long getGroupAudioLength() {
        return groupAudioLength;
    }

    public void setGroupAudioLength(long groupAudioLength) {
        this.groupAudioLength = groupAudioLength;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public int getIsIn() {
        return isIn;
    }

    public void setGroupLocationCityCode(String groupLocationCityCode) {
		this.groupLocationCityCode = groupLocationCityCode;
	}

	public void setIsIn(int isIn) {
        this.isIn = isIn;
    }

    public int getIsOwned() {
        return isOwned;
    }

    public void setIsOwned(int isOwned) {
        this.isOwned = isOwned;
    }

    public String getGroupOwnerIconUrl() {
        return groupOwnerIconUrl;
    }
    
    public int getGroupOwnerStatus() {
        return groupOwnerStatus;
    }

    public void setGroupOwnerStatus(int groupOwnerStatus) {
        this.groupOwnerStatus = groupOwnerStatus;
    }

    public void setGroupOwnerIconUrl(String groupOwnerIconUrl) {
        this.groupOwnerIconUrl = groupOwnerIconUrl;
    }

    public String getGroupOwnerName() {
        return groupOwnerName;
    }

    public void setGroupOwnerName(String groupOwnerName) {
        this.groupOwnerName = groupOwnerName;
    }

    public String getGroupAudioUrl() {
        return groupAudioUrl;
    }

    public void setGroupAudioUrl(String groupAudioUrl) {
        this.groupAudioUrl = groupAudioUrl;
    }

    public String getGroupAnnouncement() {
        return groupAnnouncement;
    }

    public void setGroupAnnouncement(String groupAnnouncement) {
        this.groupAnnouncement = groupAnnouncement;
    }

    public String getGroupLocation() {
        return groupLocation;
    }

    public void setGroupLocation(String groupLocation) {
        this.groupLocation = groupLocation;
    }
    
    public List<GroupMember> getGroupMembers() {
        return groupMembers;
    }

    /**
     * Returns null, not an empty map, when there are no members. Members are keyed by id, so if
     * two members share an id the later one in the list replaces the earlier one.
     */
    public HashMap<String, GroupMember> getGroupMembersMap() {
        if(groupMembers == null || groupMembers.size() == 0) {
            return null;
        }
        
        HashMap<String, GroupMember> map = new HashMap<String, GroupMember>();
        for (GroupMember member : groupMembers) {
            map.put(member.getId(), member);
        }
        return map;
    }
    
    public void setGroupMembers(List<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public int getIsFull() {
        return isFull;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }
    
    /**
     * Asynchronous. Fields change only inside onSuccess, so after an error the old announcement
     * stays in place.
     */
    public void refreshAnnouncement(Context context, final OnFreshAnnouncementCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        Account me = LoginBusiness.getInstance().getAccount();
        params.put("auth", me.getAuth() );
        params.put("pauth", me.getPauth());
        params.put("groupId", getGroupId());
        new HttpRequestHelper(context, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                Announcement newannounceMent = (Announcement) obj;
                // Both the Announcement object and the plain-text groupAnnouncement are updated so
                // they stay consistent.
                announceMent = newannounceMent;
                groupAnnouncement = newannounceMent.content;
                if (callback != null) {
                    callback.onSucc(newannounceMent);
                }
            }

            @Override
            public void onError(int code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }

            @Override
            public Object doParse(JSONObject jsonData) throws JSONException {
                return parseAnnouncement(jsonData);
            }
        }).startGetting("/mobi/v6/group/announcement_detail.json", params);
    }
    
    public Announcement parseAnnouncement(JSONObject jsonData) throws JSONException {
        // Every field except homeStatus is required: a missing "data", "content", "ctime",
        // "author" or author field throws JSONException. homeStatus defaults to 0.
        JSONObject json = jsonData.getJSONObject("data");
        Announcement tmpObj = new Announcement();
        tmpObj.content = json.getString("content");
        tmpObj.time = json.getLong("ctime");
        
        JSONObject jAuthor = json.getJSONObject("author");
        tmpObj.uid = jAuthor.getString("id");
        tmpObj.uName = jAuthor.getString("name");
        tmpObj.uIcon = jAuthor.getString("icon");
        tmpObj.uStatus = jAuthor.optInt("homeStatus", 0);
        return tmpObj;
    }
    
    public interface OnFreshAnnouncementCallback {
        public void onSucc(Announcement announceMent);
        public void onFail(int code);
    }
}
