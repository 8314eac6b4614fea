/*
 * Holds the logon user and one friend and answers the IUserInfo lookups used by the search result
 * screen, keyed on the friend's uid.
 */
package com.obrabex.apps.guimiquan.talk.search;

import com.obrabex.apps.guimiquan.talk.TalkUser;

public class TalkUserInfo implements IUserInfo{
    /**
     * Needed because the object travels between activities as a serializable intent extra.
     */
    private static final long serialVersionUID = 1L;
    
    private TalkUser _logonUser;
    private TalkUser _friendUser;
    
    
    public TalkUserInfo(TalkUser logonUser, TalkUser friendUser) {
        _logonUser = logonUser;
        _friendUser = friendUser;
    }
    
    /**
     * Any uid other than the friend's, including null or an unknown id, falls back to the logon
     * user's value.
     */
    public String getIcon(String uid) {
        if (_friendUser.uid.equals(uid)) {
            return _friendUser.icon;
            
        } else {
            return _logonUser.icon;
        }
    }
    
    public String getName(String uid) {
        if (_friendUser.uid.equals(uid)) {
            return _friendUser.name;
        } else {
            return _logonUser.name;
        }
    }
    
    public int getStatus(String uid){
        if (_friendUser.uid.equals(uid)) {
            return _friendUser.status;
        } else {
            return _friendUser.status;
        }
    }
    
    @Override
    public String getLogonId() {
        return _logonUser.uid;
    }
    
    @Override
    public String getFrienId() {
        return _friendUser.uid;
    }
    
    @Override
    public String getFriendName() {
        return _friendUser.name;
    }
   
}
