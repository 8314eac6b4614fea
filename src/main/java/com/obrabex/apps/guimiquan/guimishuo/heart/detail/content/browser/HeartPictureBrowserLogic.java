/*
 * Turns the picture entities of a content list into viewer entries and opens an ImageViewerDialog
 * at the picture the user tapped. On first use, showPictureBrowserDialog builds the entry list
 * from HeartContentPictureItemEntity items only and skips every other kind; later calls reuse that
 * list. show then finds the starting index by matching the tapped detail string against each
 * entry's detail URL.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.browser;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentPictureItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.LargeBitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.List;

public class HeartPictureBrowserLogic {

    private Activity activity;
    /**
     * Built lazily and kept for the life of this object. It is rebuilt only while null or empty,
     * so a different content list passed in later is not rescanned.
     */
    private List<PictureBrowserDataEntity> pictureList;

    public HeartPictureBrowserLogic(Activity activity) {
        this.activity = activity;
    }

    public void showPictureBrowserDialog(List<BaseContentItemEntity> contentList
            , String onItemClickDetail) {

        if (null == contentList) return;

        if (pictureList == null || pictureList.size() == 0) {
            initPictureList(contentList);
        }

        show(onItemClickDetail);
    }

    private void initPictureList(List<BaseContentItemEntity> dataList) {
        pictureList = new ArrayList<PictureBrowserDataEntity>();

        for (BaseContentItemEntity itemEntity : dataList) {
            if (itemEntity instanceof HeartContentPictureItemEntity) {
                PictureBrowserDataEntity dataEntity =
                        convertToPictureBrowserDataEntity((HeartContentPictureItemEntity) itemEntity);
                if (null != dataEntity) {
                    pictureList.add(dataEntity);
                }
            }
        }
    }

    public void show(String onItemClickDetail) {
        int curPosition = getCurPosition(onItemClickDetail);
        // A new dialog is built on each call from the stored picture list.
        ImageViewerDialog dialog = new ImageViewerDialog.Builder(activity
                , pictureList, curPosition)
                .buildLongPresss()
                .buildWithoutSendFriend()
                .buildNotNeedLogin()
                .create();
        dialog.show();
    }

    private int getCurPosition(String detailUrl) {
        int size = pictureList.size();
        PictureBrowserDataEntity dataEntity = null;

        for (int i = 0; i < size; i++) {
            dataEntity = pictureList.get(i);

            // Matching is by substring: the clicked detail only has to occur inside the entry's
            // detail URL. Entries without a detail URL are passed over, and when nothing matches
            // the viewer opens at index 0.
            if (null != dataEntity.getDetailUrl() && dataEntity.getDetailUrl().contains(detailUrl)) {
                return i;
            }
        }

        return 0;
    }

    private PictureBrowserDataEntity convertToPictureBrowserDataEntity(HeartContentPictureItemEntity pictureEntity) {
        if (null == pictureEntity) {
            return null;
        }
        String detail = pictureEntity.getDetail();
        // The small and big URLs are the CDN prefix plus a sized form of the detail, and the big
        // size is chosen from the activity. The original URL is the converted detail with no CDN
        // prefix added.
        String smallUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(detail, 2);

        int bigSizeInt = GmqUrlUtil.getBigPictureSizeType(activity);
        String bigUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(detail, bigSizeInt);
        String originalUrl = GmqUrlUtil.convertUrl(detail);

        WebCache cache = WebCacheCfg.getInstance().getWebCache(activity
                , "type_cache_post_small_img");
        int operatorVisible = 0;

        // A picture counts as long according to the entity's width and height; long pictures get
        // operator value 3 and all others keep 0.
        if (LargeBitmapUtil.isLongPic(pictureEntity.getWidth(), pictureEntity.getHeight())) {
            operatorVisible = 3;
        }

        return new PictureBrowserDataEntity(smallUrl, bigUrl, originalUrl, operatorVisible
                , 0, cache, null);
    }





}
