/*
 * Serializable holder for the replied-to side of a reply entry: ppid, content, deleted flag,
 * nickname, user id and user status. All of these are set once in the constructor, and only the
 * nickname, id and status can be read back.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import java.io.Serializable;

/**
 * 我的回复条目包含的被回复者部分实体
 *
 */
public class MySpeechReplyEntityReply implements Serializable {

    /**
     * Fixed serial version, so serialized copies still load as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private String ppid;
    
    /**被回复者回复内容**/
    private String content;
    
    private boolean isDeleted;
    
    /**被回复者名称**/
    private String nickname;
    
    /**被回复者ID**/
    private String replyUserId;
    
    /**
     * Passed through unchanged; what each value means is up to the code that builds and reads this
     * object.
     */
    private int replyUserStatus;
    
    public MySpeechReplyEntityReply(String ppid, String content, boolean isDeleted, String nickname,
            String replyUserId, int replyUserStatus) {
        this.ppid = ppid;
        this.content = content;
        this.isDeleted = isDeleted;
        this.nickname = nickname;
        this.replyUserId = replyUserId;
        this.replyUserStatus = replyUserStatus;
    }

    /**获取被回复者名称**/
    public String getNickname(){
        return nickname;
    }
    
    public String getReplyUserId(){
        return replyUserId;
    }
    
    public int getReplyUserStatus(){
        return replyUserStatus;
    }

}
