/*
 * Holds the recommended sticker list in a DeadList whose key includes the logged-in account's uid,
 * so each account keeps its own list. Setting a list clears the old entries before adding all of
 * the new ones.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.recommend;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.libs.common.container.DeadList;

import java.util.List;

public class PhotoRecommendStickerStorage {
    
    /**
     * Passed to the DeadList as its size argument.
     */
    private static final int RECOMMEND_STICKER_SIZE = 10;
    
    private DeadList<PhotoStickerEntity> recommendStickerDeadList;
    
    public PhotoRecommendStickerStorage(Activity activity){
        String key = "recommend_sticker_" + LoginBusiness.getInstance().getAccount().getUid();
        
        recommendStickerDeadList = new DeadList<PhotoStickerEntity>(activity, key, RECOMMEND_STICKER_SIZE, null);
    }
    
    public List<PhotoStickerEntity> getRecommendStickerList(){
        return recommendStickerDeadList.getList();
    }
    
    public void setRecommendStickerList(List<PhotoStickerEntity> recommendStickerList){
        recommendStickerDeadList.clear();
        recommendStickerDeadList.addAll(recommendStickerList);
    }
}
