/*
 * Holds one collected item that is either a post, a heart-hole entry or a beauty entry, with type
 * recording which kind was set. Each setter switches type, stores its entity and copies that
 * entity's tid into id, so getType and getId follow the most recent setter call. Entity fields set
 * by earlier setter calls are not cleared.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;

public class MyCollectionEntity {
    public static final int TYPE_POST = 0;
    public static final int TYPE_HERAT_HOLE = 1;
    public static final int TYPE_BEAUTY = 2;

    /**
     * Until a setter runs, the item reports TYPE_POST with an empty id.
     */
    private int type = TYPE_POST;
    private String id = "";
    private MainPostEntity postEntity;
    private MainHeartHoleEntity heartHoleEntity;
    private MyCollectionBeautyEntity beautyEntity;
    private boolean isDeleted = false;

    public boolean isDeleted() {
        return isDeleted;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public MainPostEntity getPostEntity() {
        return postEntity;
    }

    public void setPostEntity(MainPostEntity postEntity) {
        this.type = TYPE_POST;
        this.postEntity = postEntity;
        // Passing null throws NullPointerException here, because the tid is read straight from the
        // argument.
        id = postEntity.getTid();
        isDeleted = postEntity.isDeleted();
    }

    public MainHeartHoleEntity getHeartHoleEntity() {
        return heartHoleEntity;
    }

    public void setHeartHoleEntity(MainHeartHoleEntity heartHoleEntity) {
        this.type = TYPE_HERAT_HOLE;
        this.heartHoleEntity = heartHoleEntity;
        id = heartHoleEntity.getTid();
    }

    public MyCollectionBeautyEntity getBeautyEntity() {
        return beautyEntity;
    }

    public void setBeautyEntity(MyCollectionBeautyEntity beautyEntity) {
        this.type = TYPE_BEAUTY;
        this.beautyEntity = beautyEntity;
        id = beautyEntity.getTid();
    }
}
