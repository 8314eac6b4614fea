/*
 * Text post entry that also carries a sticker id and name.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

public class PhotoItemEntity extends TextItemEntity {
    private static final long serialVersionUID = 2L;

    private String stickerId;
    private String stickerName;
    
    PhotoItemEntity(String postId) {
        super(postId);
    }
    
    @Override
    public void copy(PostItemBaseEntity postItemBaseEntity) {
        super.copy(postItemBaseEntity);
        if(postItemBaseEntity instanceof PhotoItemEntity) {
            PhotoItemEntity entity = (PhotoItemEntity) postItemBaseEntity;
            this.stickerId = entity.stickerId;
            this.stickerName = entity.stickerName;
        }
    }
}
