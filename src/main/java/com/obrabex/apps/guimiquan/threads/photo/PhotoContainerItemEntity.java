/*
 * Models one photo in the post photo row: the path it was picked from, an optional path to an
 * edited copy, and the sticker, label, frame, filter and matrix state applied to it. Each instance
 * gets a random UUID string at construction, and PhotoContainerView uses that id to find the
 * item's tile and list slot again. Apart from the constructor, every field is set through a plain
 * setter. getStickerIdList derives a de-duplicated id list from the sticker list.
 */
package com.obrabex.apps.guimiquan.threads.photo;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.photooperate.filter.PhotoFilterListEntity;
import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameListEntity;
import com.obrabex.apps.guimiquan.photooperate.house.PhotoLabelEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.PhotoStickerOperateEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 照片容器元素的实体
 *
 */
public class PhotoContainerItemEntity implements Serializable{
    /**
     * Kept fixed at 1 so that Java serialization matches streams against this number instead of a
     * hash computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Generated per instance, so two entities built from the same path still get different ids. A
     * deserialized copy keeps the id it was saved with, because field initializers of a
     * Serializable class do not run during deserialization.
     */
    private String _id = String.valueOf(UUID.randomUUID());
    private String _originalPhotoPath;//原始照片路径
    private String _processedPhotoPath;//处理后的照片路径
    private PhotoStickerEntity _photoStickerEntity;//照片带的贴纸类
    private PhotoLabelEntity _photoLabelEntity;
    private List<PhotoStickerOperateEntity> _stickerList;//照片贴纸列表
    private PhotoFrameListEntity _frameListEntity;//照片带的相框列表类
    private PhotoFilterListEntity _filterListEntity;//照片滤镜列表类
    /**
     * The getter and setter pass the same array reference through, so a caller that edits the
     * returned array changes this entity's state.
     */
    private float[] _photoMatrixValues;//Matrix数据
    
    /**
     * Only the original path is required. Every other field stays null until its setter is called.
     */
    public PhotoContainerItemEntity(String originalPhotoPath){
        this._originalPhotoPath = originalPhotoPath;
    }

    public String getId(){
        return _id;
    }
    
    //原始照片路径
    public String getOriginalPhotoPath() {
        return _originalPhotoPath;
    }

    //获取处理后的照片路径，未设置时返回为空
    public String getProcessedPhotoPath() {
        return _processedPhotoPath;
    }

    public void setProcessedPhotoPath(String processedPhotoPath) {
        this._processedPhotoPath = processedPhotoPath;
    }

    //获取带的贴纸类
    public PhotoStickerEntity getPhotoStickerEntity() {
        return _photoStickerEntity;
    }

    public void setPhotoStickerEntity(PhotoStickerEntity photoStickerEntity) {
        this._photoStickerEntity = photoStickerEntity;
    }

    public PhotoLabelEntity getPhotoLabelEntity() {
        return _photoLabelEntity;
    }

    public void setPhotoLabelEntity(PhotoLabelEntity photoLabelEntity) {
        this._photoLabelEntity = photoLabelEntity;
    }

    //获取贴纸列表
    public List<PhotoStickerOperateEntity> getStickerList() {
        return _stickerList;
    }

    public void setStickerList(List<PhotoStickerOperateEntity> stickerList) {
        this._stickerList = stickerList;
    }

    //获取带的相框类
    public PhotoFrameListEntity getFrameListEntity() {
        return _frameListEntity;
    }

    public void setFrameListEntity(PhotoFrameListEntity frameListEntity) {
        this._frameListEntity = frameListEntity;
    }

    //获取带的滤镜列表类
    public PhotoFilterListEntity getFilterListEntity() {
        return _filterListEntity;
    }

    public void setFilterListEntity(PhotoFilterListEntity filterListEntity) {
        this._filterListEntity = filterListEntity;
    }

    //获取matrix
    public float[] getPhotoMatrixValues() {
        return _photoMatrixValues;
    }

    public void setPhotoMatrixValues(float[] photoMatrixValues) {
        this._photoMatrixValues = photoMatrixValues;
    }

    //返回本含有的贴纸Id
    public List<String> getStickerIdList(){
        // Returns null, not an empty list, when there are no stickers, so callers must check for
        // null.
        List<String> result = null;
        
        if(_stickerList == null || _stickerList.size() == 0){
            return result;
        }
        
        result = new ArrayList<String>();
        
        // Keeps the first-seen order, drops null or empty ids and skips repeats; for example,
        // stickers with ids "a", "", "a", "b" give ["a", "b"].
        for(PhotoStickerOperateEntity entity : _stickerList){
            String stickerId = entity.getStickerId();
            
            if(!TextUtils.isEmpty(stickerId) && !result.contains(stickerId)){
                result.add(stickerId);
            }
        }

        return result;
    }
}
