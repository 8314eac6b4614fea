/*
 * Immutable, serializable author id, icon and name, placed in the live result entity.
 */
package com.obrabex.apps.guimiquan.live.common;

import java.io.Serializable;

public class LiveUserEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String mUserId;
    public final String mUserIcon;
    public final String mUserName;

    public LiveUserEntity(String userId, String userIcon, String userName) {
        mUserId = userId;
        mUserIcon = userIcon;
        mUserName = userName;
    }
}
