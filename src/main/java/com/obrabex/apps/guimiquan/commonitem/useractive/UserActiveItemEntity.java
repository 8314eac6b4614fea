/*
 * Serializable record of one user activity: who acted, the type index, the object acted on, and
 * when. The object type is generic so each feed can plug in its own entity.
 */
package com.obrabex.apps.guimiquan.commonitem.useractive;

import java.io.Serializable;

public class UserActiveItemEntity<E> implements Serializable {

    private static final long serialVersionUID = 1L;  
    
    private String _id;
    private ActiveUserEntity _activeUser; // 活动发起者
    private int _activeType; // 活动类型
    private E _passiveObject; // 被活动者
    /**
     * Taken from the "dateline" field by the parser.
     */
    private long _time;
    
    public UserActiveItemEntity(String id, ActiveUserEntity activeUser,int activeType, E passiveObject, long time){
        _id = id;
        _activeUser = activeUser;
        _activeType = activeType;
        _passiveObject = passiveObject;
        _time = time;
    }
    
    public ActiveUserEntity getActiveUser() {
        return _activeUser;
    }

    public int getActiveType() {
        return _activeType;
    }

    public E getPassiveObject() {
        return _passiveObject;
    }

    public long getActiveTime() {
        return _time;
    }
    
    public String getId(){
        return _id;
    }
    
    /**
     * Lets callers swap the target object after parsing while keeping the rest of the record.
     */
    public void setPassiveObject(E passiveObject) {
        _passiveObject = passiveObject;
    }
    
    //合法返回索引，不合法返回-1
    public static int checkActiveType(int type) {
        switch (type) {
            case 4:
                return 2;
            case 0:{
                return 1;
            }
            default: {
                return -1;
            }
        }
    }    
}
