/*
 * Serializable holder of a created live room that is passed to the anchor screen. The constructor
 * fills the room id, stream id, cover, stream JSON and IM entity from the server reply. User and
 * title are null until the presenter sets them after creation.
 */
package com.obrabex.apps.guimiquan.live.create;

import com.obrabex.apps.guimiquan.live.common.LiveUserEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMEntity;

import java.io.Serializable;

public class LiveEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mId;//直播间id
    private String mCover;//直播封面
    /**
     * Id of the stream object, which differs from mId, the room id.
     */
    private final String mLiveId;
    private final String mLiveStreamJson;//直播流json
    private final LiveIMEntity mIMEntity;//直播间信息
    private LiveUserEntity mUserEntity;//用户信息
    private String mTitle;//直播标题

    public LiveEntity(String id,String liveId,String cover,String liveStreamJson,LiveIMEntity liveIMEntity) {
        mId = id;
        mLiveId = liveId;
        mCover = cover;
        mLiveStreamJson = liveStreamJson;
        mIMEntity = liveIMEntity;
    }

    public String getId() {
        return mId;
    }
    
    public String getLiveId() {
        return mLiveId;
    }

    public String getLiveStreamJson() {
        return mLiveStreamJson;
    }

    public LiveIMEntity getLiveIMEntity() {
        return mIMEntity;
    }
    
    public LiveUserEntity getUserEntity() {
        return mUserEntity;
    }
    
    public String getCover() {
        return mCover;
    }
    
    public String getTitle() {
        return mTitle;
    }
    public void setUserEntity(LiveUserEntity userEntity) {
        this.mUserEntity = userEntity;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
