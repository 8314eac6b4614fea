package com.obrabex.apps.guimiquan.talk.search;

import java.io.Serializable;

/**
 * Serializable because instances are handed between activities; implementations keep their data
 * serializable.
 */
public interface IUserInfo extends Serializable {

    /**
     * 根据id获取icon
     * @param id
     * @return
     */
    public String getIcon(String id);

    /**
     * 根据id获取名字
     * @param id
     * @return
     */
    public String getName(String id);

    /**
     * 根据id获取状态
     * @param id
     * @return
     */
    public int getStatus(String id);

    /**
     * 登录用户id
     * @return
     */
    public String getLogonId();

    /**
     * 对方用户ID或群聊Id
     * @return
     */
    public String getFrienId();

    /**
     * 对方用户或群聊名字
     * @return
     */
    public String getFriendName();

}
