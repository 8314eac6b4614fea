/*
 * Serializable record of one reply the user wrote. It holds the reply id, text, date, thread tid
 * and deleted flag, plus the author part, the replied-to part and the post being replied to. The
 * user icon is captured once, when the object is built.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;

import java.io.Serializable;
import java.util.List;

/**我的回复条目的实体**/
public class MySpeechReplyEntity implements Serializable {

    /**回复ID**/
    private String pId;
    
    /**回复数据**/
    private String message;
    
    /**
     * Not set by the constructor, so it stays null until setAtFriendsEntities is called.
     */
    private List<GmsAtFriendsEntity> atFriendsEntities = null;

    /**
     * Also left out of the constructor, so it is null until setImgs is called.
     */
    private List<PostImgEntity> imgs;
    
    /**回复日期**/
    private String dateLine;
    
    /**帖子tid**/
    private String tid;
    
    /**是否被删除**/
    private int isReplyDeleted;
    
    private MySpeechReplyEntityAuthor author;
    
    private MySpeechReplyEntityReply reply;

    /**被回复的实体**/
    private PostItemBaseEntity postEntity;
    
    private String icon;
    
    public MySpeechReplyEntity(String pId, String message, String dateLine, String tid,
            int isReplyDeleted, MySpeechReplyEntityAuthor author, MySpeechReplyEntityReply reply,
            PostItemBaseEntity postEntity) {
        this.pId = pId;
        this.message = message;
        this.dateLine = dateLine;
        this.tid = tid;
        // Kept as the int flag given to the constructor; it is not converted to a boolean.
        this.isReplyDeleted = isReplyDeleted;
        this.author = author;
        this.reply = reply;
        this.postEntity = postEntity;
        // Read from the MineInfoModel singleton at construction time. An icon change made later
        // does not reach entities that already exist.
        this.icon = MineInfoModel.instance().getIcon();
    }
    
    /**获取头像**/
    public String getIcon(){
        return icon;
    }
    
    /**获取回复ID**/
    public String getpId(){
        return pId;
    }
    
    /**获取回复数据**/
    public String getMessage(){
        return message;
    }
    
    /**获取日期**/
    public String getDateLine(){
        return dateLine;
    }
    
    /**获取tid**/
    public String getTid(){
        return tid;
    }
    
    /**获取被删除标记**/
    public int getIsReplyDeleted(){
        return isReplyDeleted;
    }
    
    /**获取被回复人信息**/
    public MySpeechReplyEntityReply getReply(){
        return reply;
    }

    /**获取被回复的实体**/
    public PostItemBaseEntity getPassiveObject(){
        // Returns whatever was last given to the constructor or to setPassiveObject, and may be
        // null.
        return postEntity;
    }

    /**
     * 设置被回复的实体
     * @param entity
     */
    public void setPassiveObject(PostItemBaseEntity entity){
        this.postEntity = entity;
    }
    
    public List<GmsAtFriendsEntity> getAtFriendsEntities() {
        return atFriendsEntities;
    }
    public void setAtFriendsEntities(List<GmsAtFriendsEntity> atFriendsEntities) {
        this.atFriendsEntities = atFriendsEntities;
    }

    public List<PostImgEntity> getImgs() {
        return imgs;
    }

    public void setImgs(List<PostImgEntity> imgs) {
        this.imgs = imgs;
    }
}
