/*
 * Serializable snapshot of the user who performed an activity, built by parseUser. It exposes a
 * display name that prefers the remark over the real name.
 */
package com.obrabex.apps.guimiquan.commonitem.useractive;

import java.io.Serializable;

public class ActiveUserEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;
    private String _icon;
    private String _name;
    private String _remarkName;
    private int _level;
    private int _isSeller; // 商家身份
    private int _isBusiness; // business账号
    private int _status; // 状态
    private int _isOnline; // 在线为1
    private int _relation; // 关系

    public ActiveUserEntity(String id, String name, String icon, String remarkName, int level, int isBusiness, int status,
            int isSeller, int isOnline, int relation) {
        _id = id;
        _name = name;
        _remarkName = remarkName;
        _icon = icon;
        _level = level;
        _isBusiness = isBusiness;
        _status = status;
        _isSeller = isSeller;
        _isOnline = isOnline;
        _relation = relation;
    }

    public String getId() {
        return _id;
    }

    public String getIcon() {
        return _icon;
    }

    /**
     * A null or empty remark falls back to the user name. For example, remark "" with name "amy"
     * returns "amy".
     */
    public String getShowName() {
        if (null != _remarkName && _remarkName.length() > 0) {
            return _remarkName;
        }
        return _name;
    }

    /**
     * Only the value 1 counts as online; 0 or any other value is offline.
     */
    public boolean isOnline() {
        return _isOnline == 1;
    }

    public int getLevel() {
        return _level;
    }

    public int getUserStatus() {
        return _status;
    }
    
    public int getRelation() {
        return _relation;
    }
}
