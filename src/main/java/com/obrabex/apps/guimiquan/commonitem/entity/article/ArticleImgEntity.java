/*
 * Image piece of an article body: it reuses the post image fields and can sit in the same content
 * list as text pieces. The static parse method reads one JSON object plus an already-parsed
 * sticker list and builds the entity.
 */
package com.obrabex.apps.guimiquan.commonitem.entity.article;

import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleImgEntity extends PostImgEntity implements ArticleContentEntity{
    
    private static final long serialVersionUID = 2L;

    public ArticleImgEntity(String filename, boolean isGif, boolean isLong, int width, int height, int size, List<StickerEntity> stickers){
        super(filename, isGif, isLong, width, height, size, stickers);
    }
    
    /**
     * Reads each field through JsonUtil. The "isLarge" flag is only used to decide whether the
     * size value survives.
     */
    public static ArticleImgEntity parse(JSONObject obj,List<StickerEntity> stickers) throws JSONException{
        String filename = JsonUtil.getString(obj, "filename");
        boolean isGif = JsonUtil.getBoolean(obj, "isGif");
        boolean isLong = JsonUtil.getBoolean(obj, "isLong");
        int isLarge = JsonUtil.getInt(obj, "isLarge");
        int width = JsonUtil.getInt(obj, "width");
        int height = JsonUtil.getInt(obj, "height");
        int size = JsonUtil.getInt(obj, "size");
        
        // Any isLarge of zero or below forces size to 0. For example, isLarge 0 with size 204800
        // yields an entity with size 0, while isLarge 1 keeps 204800.
        if(isLarge <= 0){
            size = 0; //修改原图显示时，标记为不是原图
        }
        return new ArticleImgEntity(filename, isGif, isLong, width, height, size, stickers);
    }

}
