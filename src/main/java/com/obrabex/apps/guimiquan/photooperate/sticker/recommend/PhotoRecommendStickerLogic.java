/*
 * Hands callers a list of recommended stickers through RecommendStickerCallback, choosing between
 * the list held by PhotoRecommendStickerStorage and a new server request. The held list is
 * returned directly when it is not empty and less than an hour has passed since the last
 * successful fetch. Otherwise PhotoRecommendStickerRequest runs; a success replaces the held list
 * and records the fetch time in shared preferences. When the device is offline, the held list is
 * first cut down to stickers whose bitmap is in the memory cache or saved on disk.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.recommend;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBitmapStorage;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.NetUtil;

import java.util.List;

public class PhotoRecommendStickerLogic {
    
    private Activity activity;
    private PhotoRecommendStickerStorage recommendStickerStorage;
    
    public PhotoRecommendStickerLogic(Activity activity) {
        this.activity = activity;
        recommendStickerStorage = new PhotoRecommendStickerStorage(activity);
    }
    
    public interface RecommendStickerCallback{
        void getRecommendStickerList(List<PhotoStickerEntity> recommendStickerList);
    }

    /**
     * The local list is read, and filtered when offline, before the request starts so the failure
     * path can fall back to it; a failed request still yields that list, which may be empty.
     */
    public void getRecommendSticker(final RecommendStickerCallback callback) {
        final List<PhotoStickerEntity> localRecommendLabeList = getRecommendStickerListAndFilter();
        if (!isTimeToGetReCommendSticker(activity)
                && localRecommendLabeList != null
                && localRecommendLabeList.size() > 0) {
            callback.getRecommendStickerList(localRecommendLabeList);
            return;
        }
        
        PhotoRecommendStickerRequest.getRecommendSticker(activity, new PhotoRecommendStickerRequest.Callback() {
            
            @Override
            public void onSucc(List<PhotoStickerEntity> recommendStickerList) {
                // The timestamp is written only on success, so after a failed fetch the old time
                // stays and the next call tries the network again.
                callback.getRecommendStickerList(recommendStickerList);
                recommendStickerStorage.setRecommendStickerList(recommendStickerList);
                saveGetReCommendStickerTime(activity);
            }
            
            @Override
            public void onFail() {
                callback.getRecommendStickerList(localRecommendLabeList);
            }
        
        });
    }

    private List<PhotoStickerEntity> getRecommendStickerListAndFilter() {
        List<PhotoStickerEntity> recommendStickerList = recommendStickerStorage.getRecommendStickerList();
        if (NetUtil.isConnected(activity)) {
            return recommendStickerList;
        }
        
        // The index moves on only when an entry is kept, because remove(i) shifts the next entry
        // into slot i; with stickers A, B, C where only B has no bitmap, i goes from 0 to 1, B is
        // removed, C drops into slot 1 and is checked next.
        int i = 0;
        while (i < recommendStickerList.size()) {
            PhotoStickerEntity entity = recommendStickerList.get(i);
            if (isStickerBitmapExist(entity.getImg(), entity.getId())) {
                i++;
                continue;
            } else {
                recommendStickerList.remove(i);
            }
        }
        
        return recommendStickerList;
    }

    /**
     * A non-recycled bitmap in the memory cache is enough; otherwise the file saved under the
     * sticker's id must give a non-recycled bitmap.
     */
    private boolean isStickerBitmapExist(String img, final String id) {
        Bitmap cahceImageBitmap = BitmapLoader.getCahceImageBitmap(img);
        if(cahceImageBitmap != null && !cahceImageBitmap.isRecycled()){
            return true;
        }
        
        Bitmap bitmap = PhotoStickerBitmapStorage.getBitmapFromFile(id);
        if(bitmap == null || bitmap.isRecycled()){
            return false;
        }
        
        return true;
    }

    public List<PhotoStickerEntity> getRecommendStorageList() {
        
        return recommendStickerStorage.getRecommendStickerList();
    }
    
    /**
     * isTimeToGetReCommendSticker:(1小时)
     */
    private boolean isTimeToGetReCommendSticker(Activity activity) {
        SharedPreferences settings = activity
                .getSharedPreferences(GmqConst.GMQ_NORMAL_DATA, Activity.MODE_PRIVATE);
        long lastTime = settings.getLong(
                "get_recommend_label_time", 0);
        ULog.d("lastTime=" + lastTime + ",curTime="+System.currentTimeMillis());
        // A stored 0 means no fetch has been recorded yet, so the first call always goes to the
        // network.
        if (lastTime == 0) {
            return true;
        }
        long diff = System.currentTimeMillis() - lastTime;
        // A zero or negative gap, as when the device clock has been set back, counts as not yet
        // due.
        if (diff <= 0) {
            return false;
        }

        // Integer division gives whole hours, so a fetch is due once the gap reaches 3,600,000 ms;
        // a gap of 3,599,999 ms gives 0 and keeps the local list.
        if (diff / (1000 * 60 * 60) > 0) {
            return true;
        }
        return false;
    }
    
    private void saveGetReCommendStickerTime(Activity activity) {
        SharedPreferences settings = activity
                .getSharedPreferences(GmqConst.GMQ_NORMAL_DATA, Activity.MODE_PRIVATE);
        settings.edit().putLong("get_recommend_label_time", System.currentTimeMillis()).commit();
    }
    
}
