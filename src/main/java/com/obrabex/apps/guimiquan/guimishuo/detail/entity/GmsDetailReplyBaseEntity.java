/*
 * Common fields of a reply: id, content, timestamp, author, mentioned friends, attached images,
 * and the render list that goes with the content. The constructor stores the given list references
 * as they are and immediately builds a TextEntity from the content and render list. Subclasses add
 * their own reply state on top of these getters.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 该实体为回复的基础model
 * 详情页里面的回复都是该model的扩展
 * 响应其他评论则由 @GmsDetailReplyItemEntity 表示
 * 响应评论的评论则由 @GmsDetailSecondaryReplyEntity 表示
 */
public class GmsDetailReplyBaseEntity implements IGmsDetailItemEntity, Serializable {

	private static final long serialVersionUID = 1L;
    private String pId;
    private String content;
    private long timestamp;
    private List<ITextRender> textRenderList;
	private GmsDetailReplyAuthorEntity author;
    /**
     * This stays null when the reply has no at list, and the getter returns it as is, so callers
     * check for null before iterating.
     */
    private List<GmsAtFriendsEntity> atFriendList = null;
    private TextEntity textEntity;
    private List<PostImgEntity> imageList = null;

	public GmsDetailReplyBaseEntity(String pId, String content, List<ITextRender> textRenderList,
                                    long timestamp, GmsDetailReplyAuthorEntity author, List<GmsAtFriendsEntity> atFriendList, List<PostImgEntity> imageList) {
    	this.pId = pId;
    	this.content = content;
    	this.textRenderList = textRenderList;
        this.timestamp = timestamp;
        this.author = author;
        this.atFriendList = atFriendList;
        this.imageList = imageList;

        this.textEntity = new TextEntity(content, textRenderList);
	}

    public String getpId() {
        return pId;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<GmsAtFriendsEntity> getAtFriendList() {
		return atFriendList;
	}

    public GmsDetailReplyAuthorEntity getAuthor() {
        return author;
    }

    public List<ITextRender> getTextRenderList() {
        return textRenderList;
    }

    public List<PostImgEntity> getImageList() {
        return imageList;
    }

    /**
     * This only tests for a non-null list, so an empty image array from JSON still counts as an
     * attachment.
     */
    public boolean isHasAttachMent() {
        return imageList != null;
    }

    /**
     * The constructor always sets textEntity, so each call builds a fresh TextEntity from the
     * current content and render list, with null content replaced by "".
     */
    public TextEntity getTextEntity() {
        if (this.textEntity != null) {
            String content = this.content != null ? this.content : "";
            this.textEntity = new TextEntity(content, this.textRenderList);
        }
        return this.textEntity;
    }
}
