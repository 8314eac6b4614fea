/*
 * Answers icon, name and status lookups for a group chat. The logged-on user is answered straight
 * from its TalkUser, and any other uid from the group's member map, which is fetched on the first
 * such lookup and then kept. A uid not in the map gives "" for icon and name and 0 for status. The
 * friend id and name are the group's id and name. Because the map is transient, a deserialized
 * copy starts with it null and fetches it again on first use.
 */
package com.obrabex.apps.guimiquan.talk.search;

import com.obrabex.apps.guimiquan.group.info.GroupMember;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.TalkUser;

import java.util.Map;

public class GroupUserInfo implements IUserInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Not serialized, so it is null after deserialization; initMemberMap fills it before any
     * member lookup reads it.
     */
    private transient Map<String, GroupMember> _groupMemberMap;

    private TalkUser _logonUser;
    private MineGroupEntity _mineGroupEntity;

    GroupUserInfo(TalkUser logonUser, MineGroupEntity mineGroupEntity) {
        this._logonUser = logonUser;
        this._mineGroupEntity = mineGroupEntity;
    }

    /**
     * Fetches only once; the group entity and its group info must be non-null by the time a
     * non-logon uid is looked up.
     */
    private void initMemberMap() {
        if (null == _groupMemberMap) {
            _groupMemberMap = _mineGroupEntity.getGroupInfo().getGroupMembersMap();
        }
    }

    @Override
    public String getIcon(String uid) {
        // The logged-on user is checked first without touching the member map, so it resolves even
        // when it is not in the map.
        if (_logonUser.uid.equals(uid)) {
            return _logonUser.icon;
        }
        initMemberMap();
        GroupMember member = _groupMemberMap.get(uid);
        return null == member ? "" : member.getIcon();
    }

    @Override
    public String getName(String uid) {
        if (_logonUser.uid.equals(uid)) {
            return _logonUser.name;
        }
        initMemberMap();
        GroupMember member = _groupMemberMap.get(uid);
        return null == member ? "" : member.getName();
    }

    @Override
    public int getStatus(String uid) {
        if (_logonUser.uid.equals(uid)) {
            return _logonUser.status;
        }
        initMemberMap();
        GroupMember member = _groupMemberMap.get(uid);
        return null == member ? 0 : member.getStatus();
    }

    @Override
    public String getLogonId() {
        return _logonUser.uid;
    }

    @Override
    public String getFrienId() {
        return _mineGroupEntity.getGroupId();
    }

    @Override
    public String getFriendName() {
        return _mineGroupEntity.getGroupName();
    }
}
