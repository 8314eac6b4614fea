/*
 * Extends the post item with body text, its render list, attached images and mentioned friends.
 * setContent stores the text and the render list, and getContentEntity turns them into a
 * TextEntity on first use and caches it. copy adds these fields after the base copy.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;

import java.util.ArrayList;
import java.util.List;

public class TextItemEntity extends PostItemBaseEntity implements Cloneable {

    private static final long serialVersionUID = 2L;

    protected List<PostImgEntity> imgEntitys           = new ArrayList<PostImgEntity>();
    private List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();

    private String content;
    private List<ITextRender> renderList;
    /**
     * Transient cache, so it is null after deserialization and is rebuilt from content and
     * renderList on the next getContentEntity call.
     */
    private transient TextEntity textEntity;

    public TextItemEntity(String id){
        super(id);
    }

    public boolean isHasAttachMent(){
        return null != imgEntitys && !imgEntitys.isEmpty();
    }
    
    public List<PostImgEntity> getImgEntitys() {
		return imgEntitys;
	}

	void setImgEntitys(List<PostImgEntity> imgEntitys) {
		this.imgEntitys = imgEntitys;
	}

	public List<GmsAtFriendsEntity> getAtFriendsList() {
        return atFriendsList;
    }

    void setAtFriendsList(List<GmsAtFriendsEntity> atFriendsList) {
        this.atFriendsList = atFriendsList;
    }

    /**
     * Builds the TextEntity only once. setContent does not clear the cache, so content must be set
     * before the first call for the new text to show.
     */
    public TextEntity getContentEntity(){
        if(null == textEntity){
            textEntity = new TextEntity(content,renderList);
        }
        return  textEntity;
    }

    protected void setContent(String content, List<ITextRender> renderList) {
        this.content = content;
        this.renderList = renderList;
    }

    @Override
    public TextItemEntity clone(){
        return super.clone();
    }

	@Override
	public void copy(PostItemBaseEntity entity) {
		super.copy(entity);
		// These fields are taken only from another TextItemEntity, and its cached TextEntity and
		// lists are shared by reference.
		if(entity instanceof TextItemEntity){
			TextItemEntity textItemEntity =  (TextItemEntity)entity;
			this.textEntity = textItemEntity.textEntity;
			this.content = textItemEntity.content;
			this.renderList  = textItemEntity.renderList;
			this.imgEntitys  = textItemEntity.imgEntitys;
			this.atFriendsList  = textItemEntity.atFriendsList;
		}
	}
}
