/*
 * Builds the sticker strip's data by chaining two asynchronous sources, first the recommended
 * stickers and then the verified recent stickers, then merging them with recommended ones first
 * and recent duplicates dropped by id. Picking a sticker converts recommended entries into recent
 * ones, stores them as most recently used, and copies their bitmap from the web cache. Stickers
 * from the house either just refresh their recent position, or rebuild the caller's list in place
 * from both stores.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBitmapStorage;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.recent.PhotoRecentStickerEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.recent.PhotoRecentStickerLogic;
import com.obrabex.apps.guimiquan.photooperate.sticker.recommend.PhotoRecommendStickerLogic;

import java.util.ArrayList;
import java.util.List;

public class PhotoStickerLogic {
    
    /**
     * 本类用来处理
     * 1>最新贴纸列表<br>
     * 2>推荐贴纸
     */

    private PhotoRecentStickerLogic recentStickerLogic;
    private PhotoRecommendStickerLogic recommendStickerLogic;

    PhotoStickerLogic(Activity activity) {
        recentStickerLogic = new PhotoRecentStickerLogic(activity);
        recommendStickerLogic = new PhotoRecommendStickerLogic(activity);
    }

    interface PhotoStickerCallback {
        void getStickerList(List<PhotoStickerBaseEntity> stickerList);
    }

    /**
     * The callback fires once, from inside the recent-sticker callback, after both sources have
     * answered.
     */
    void getStickerList(final PhotoStickerCallback callback) {
        getRecommendSticker(callback);
    }

    /**
     * 优先获取推荐贴纸
     */
    private void getRecommendSticker(final PhotoStickerCallback callback) {
        recommendStickerLogic
                .getRecommendSticker(new PhotoRecommendStickerLogic.RecommendStickerCallback() {

                    @Override
                    public void getRecommendStickerList(
                            List<PhotoStickerEntity> recommendStickerList) {
                        getRecentSticker(recommendStickerList, callback);
                    }

                });
    }

    private void getRecentSticker(
            final List<PhotoStickerEntity> recommendStickerList,
            final PhotoStickerCallback callback) {
        recentStickerLogic
                .getRecentStickerListWithVerification(new PhotoRecentStickerLogic.RecentStickerCallback() {

                    @Override
                    public void onGetRecentStickerData(
                            List<PhotoRecentStickerEntity> recentStickerList) {
                        List<PhotoStickerBaseEntity> mergeList = filterStickerList(
                                recommendStickerList, recentStickerList);
                        callback.getStickerList(mergeList);
                    }

                });
    }

    /**
     * 合并推荐贴纸与最新贴纸<br>
     * 去除最新贴纸中与推荐贴纸id重复的贴纸
     */
    private List<PhotoStickerBaseEntity> filterStickerList(
            List<PhotoStickerEntity> recommendList,
            List<PhotoRecentStickerEntity> recentList) {
        List<PhotoStickerBaseEntity> result = new ArrayList<PhotoStickerBaseEntity>();
        // With no recommendations the recent list is returned as is, without removing duplicate
        // ids.
        if (recommendList == null || recommendList.size() == 0) {
            // 没有推荐的，直接返回最新的贴纸以作显示
            result.addAll(recentList);
            return result;
        }
        result.addAll(recommendList);
        // Each recent item is checked against everything added so far, including earlier recent
        // items. For example, recommend [a, b] with recent [b, c, c] gives [a, b, c].
        for (PhotoRecentStickerEntity item : recentList) {
            String _id = item.id;
            if (isExistInList(result, _id)) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * 被选中的贴纸重新存储到最新列表
     */
    void reorderStickerList(PhotoStickerBaseEntity stickerInfo) {
        if (stickerInfo instanceof PhotoStickerEntity) {
            PhotoStickerEntity item = (PhotoStickerEntity) stickerInfo;
            // Saving and copying each run off the calling thread, so neither blocks the tap. The
            // bitmap copy starts on its own new thread.
            saveToStorageWithLRU(item);
            // 拷贝已经加载在内存中的图片至本地缓存文件夹
            copyBitmapFromWebCache(item.getId(), item.getImg());
            return;
        }
        if (stickerInfo instanceof PhotoRecentStickerEntity) {
            reorderRecentStickerList((PhotoRecentStickerEntity) stickerInfo);
        }
    }

    /**
     * 最新预览的贴纸重新存储
     */
    void reorderRecentStickerList(PhotoRecentStickerEntity stickerInfo) {
        recentStickerLogic.saveStickerToStorageWithLRUInThread(stickerInfo);
    }

    /**
     * 转换为最新贴纸后重新存储到最新列表
     */
    void saveToStorageWithLRU(PhotoStickerEntity stickerInfo) {
        PhotoRecentStickerEntity param = convertToPhotoStickerRecentEntity(stickerInfo);
        recentStickerLogic.saveStickerToStorageWithLRUInThread(param);
    }

    /**
     * 从贴纸屋获取贴纸<br>
     * 不在列表中时，利用recommendStorage、recentStorage更新stickerList
     */
    void reorderStickerListWhenAddNewSticker(List<PhotoStickerBaseEntity> originalList,
            PhotoStickerEntity stickerInfo) {
        if (stickerInfo == null) {
            return;
        }
        // A sticker already in the list only has its recent position refreshed in the background,
        // and the list itself is left unchanged.
        boolean isExistInList = isExistInList(originalList, stickerInfo.id);
        if (isExistInList) {
            saveToStorageWithLRU(stickerInfo);
            return;
        }
        PhotoRecentStickerEntity stickerRecentEntity = convertToPhotoStickerRecentEntity(stickerInfo);
        // Here the save and the bitmap copy run on the calling thread before both storage lists
        // are read back. The merged result then replaces the caller's list contents in place, so
        // holders of that list object see the new order.
        recentStickerLogic.saveStickerLRU(stickerRecentEntity);
        
        PhotoStickerBitmapStorage.copyBitmapFromWebCache(stickerInfo.getId(), stickerInfo.getImg());
        List<PhotoStickerBaseEntity> mergeList = filterStickerList(
                recommendStickerLogic.getRecommendStorageList(),
                recentStickerLogic.getStorageStickerList());
        originalList.clear();
        originalList.addAll(mergeList);
    }
    
    private void copyBitmapFromWebCache(final String id, final String url) {
        Thread copyThread = new Thread(new Runnable() {

            @Override
            public void run() {
                PhotoStickerBitmapStorage.copyBitmapFromWebCache(id, url);
            }
        });
        copyThread.start();
    }
    
    private boolean isExistInList(List<PhotoStickerBaseEntity> list, String id) {
        // An empty id never matches, so stickers without an id are never treated as duplicates.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (PhotoStickerBaseEntity item : list) {
            if (id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * PhotoStickerEntity转化为PhotoRecentStickerEntity
     */
    private PhotoRecentStickerEntity convertToPhotoStickerRecentEntity(
            PhotoStickerEntity stickerInfo) {
        String imgUrl = stickerInfo.getImg();
        // A relative image path is made absolute against ServerCfg.CDN, adding a leading slash if
        // needed. For example, "img/a.png" becomes CDN + "/img/a.png", while http or https URLs
        // and empty values are kept unchanged.
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
            if (!imgUrl.startsWith("/")) {
                imgUrl = "/" + imgUrl;
            }
            imgUrl = ServerCfg.CDN + imgUrl;
        }
        // 获取方式为1的贴纸不显示标签
        String label = stickerInfo.getGetWay() == 1 ? null
                : stickerInfo.getLabel();
        PhotoRecentStickerEntity stickerRecentEntity = new PhotoRecentStickerEntity(
                stickerInfo.id, imgUrl, stickerInfo.getName(), label);
        return stickerRecentEntity;
    }
    
    /**
     * Maps levels 1 to 10 to their badge drawables and returns 0 for any other value, which
     * callers treat as no badge.
     */
    public static int getLevelRes(int level) {
        int iconRes = 0;
        switch (level) {
        case 1:
            iconRes = R.drawable.app_list_item_label1;
            break;
        case 2:
            iconRes = R.drawable.app_list_item_label2;
            break;
        case 3:
            iconRes = R.drawable.app_list_item_label3;
            break;
        case 4:
            iconRes = R.drawable.app_list_item_label4;
            break;
        case 5:
            iconRes = R.drawable.app_list_item_label5;
            break;
        case 6:
            iconRes = R.drawable.app_list_item_label6;
            break;
        case 7:
            iconRes = R.drawable.app_list_item_label7;
            break;
        case 8:
            iconRes = R.drawable.app_list_item_label8;
            break;
        case 9:
            iconRes = R.drawable.app_list_item_label9;
            break;
        case 10:
            iconRes = R.drawable.app_list_item_label10;
            break;
        }
        return iconRes;
    }
}
