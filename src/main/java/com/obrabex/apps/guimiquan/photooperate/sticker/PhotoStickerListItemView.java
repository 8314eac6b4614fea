/*
 * Holds one sticker row's views and fills them from a sticker entity. Recommended and recent
 * stickers differ in how the label and level badge are shown. The image is tried from the stored
 * bitmap file by id first, then from a bundled resource for recent stickers only, then loaded from
 * its URL.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBitmapStorage;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.house.RotateTextView;
import com.obrabex.apps.guimiquan.photooperate.sticker.recent.PhotoRecentStickerEntity;

public class PhotoStickerListItemView {
    private Activity activity;
    private View view;
    private ImageView stickerImgv;
    private ImageView levelImgv;
    private RotateTextView labelTxt;
    
    /**
     * Inflates without attaching to the parent, so the adapter returns the view and the list
     * attaches it.
     */
    PhotoStickerListItemView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(
                R.layout.photo_sticker_list_item, parent, false);
        initView();
    }
    
    View getView() {
        return view;
    }

    private void initView() {
        stickerImgv = (ImageView)view.findViewById(R.id.photo_sticker_imgv);
        labelTxt = (RotateTextView)view.findViewById(R.id.photo_sticker_txt);
        levelImgv = (ImageView)view.findViewById(R.id.photo_sticker_level_imgv);
    }
    
    void setData(PhotoStickerBaseEntity stickerInfo) {
        // A null entry hides the label and level but leaves the image unchanged, so a recycled row
        // may still show the previous sticker's picture.
        if (stickerInfo == null) {
            levelImgv.setVisibility(View.GONE);
            labelTxt.setVisibility(View.GONE);
            return;
        }
        if (stickerInfo instanceof PhotoRecentStickerEntity) {
            setRecentStickerData((PhotoRecentStickerEntity)stickerInfo);
            return;
        }
        if (stickerInfo instanceof PhotoStickerEntity) {
            setRecommendStickerData((PhotoStickerEntity)stickerInfo);
        }
    }
    
    private void setRecommendStickerData(PhotoStickerEntity stickerInfo) {
        // The label is hidden only when both getGetWay() and getIsOwn() return 1. Any other pair
        // of values shows it if the label text is non-empty.
        boolean onlyShowLabel = !(stickerInfo.getGetWay() == 1  && stickerInfo.getIsOwn() == 1);
        setLabelTxt(onlyShowLabel, stickerInfo.getLabel());
        setLevel(stickerInfo.getLevel());
        boolean setSucc = setStickerImvWithCacheBitmap(stickerInfo.id);
        if (setSucc) {
            return;
        }
        setStickerImgFromNet(stickerImgv, stickerInfo.getImg(), stickerInfo.getId());
    }
    
    private void setRecentStickerData(PhotoRecentStickerEntity stickerInfo) {
        // Recent stickers never show the level badge. Their label is shown whenever it is
        // non-empty, since the conversion in PhotoStickerLogic already set it to null where it
        // should not appear.
        levelImgv.setVisibility(View.GONE);
        setLabelTxt(true, stickerInfo.label);
        boolean setBmpSucc = setStickerImvWithCacheBitmap(stickerInfo.id);
        if (setBmpSucc) {
            return;
        }
        boolean setNativeSucc = setStickerImgvWithNativeRes(stickerInfo.id, stickerInfo.nativeRes);
        if (setNativeSucc) {
            return;
        }
        setStickerImgFromNet(stickerImgv, stickerInfo.url, stickerInfo.id);
    }
    
    private boolean setStickerImvWithCacheBitmap(String id) {
        boolean result = false;
        Bitmap bmp = PhotoStickerBitmapStorage.getBitmapFromFile(id);
        if (bmp != null) {
            stickerImgv.setImageBitmap(bmp);
            result = true;
        }
        return result;
    }
    
    private boolean setStickerImgvWithNativeRes(String id, int nativeResId) {
        boolean result = false;
        // Zero or negative values mean no bundled resource, and the caller falls through to the
        // network.
        if (nativeResId <= 0) {
            return result;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), nativeResId);
        if (bitmap != null) {
            stickerImgv.setImageBitmap(bitmap);
            // 将从本地资源加载的贴图放进内存缓存中
            PhotoStickerBitmapStorage.saveBitmapToMemoryCache(id, bitmap);
            result = true;
        }
        return result;
    }
    
    private void setStickerImgFromNet(ImageView waitToSetImgv, String imgUrl, String stickerId) {
        // With an empty URL nothing is loaded and the image view keeps whatever it showed before.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        BitmapLoader.execute(imgUrl, waitToSetImgv, "type_no_default_image");
    }
    
    private void setLabelTxt(boolean isOnlyShowLabel, String label) {
        if (isOnlyShowLabel && !TextUtils.isEmpty(label)) {
            labelTxt.setText(label);
            labelTxt.setVisibility(View.VISIBLE);
        } else {
            labelTxt.setVisibility(View.GONE);
        }
    }
    
    private void setLevel(int level) {
        // getLevelRes returns 0 for levels outside 1 to 10, which hides the badge. For example,
        // level 3 shows the label3 drawable and level 0 hides it.
        int iconRes = PhotoStickerLogic.getLevelRes(level);
        if (iconRes <= 0) {
            levelImgv.setVisibility(View.GONE);
        } else {
            levelImgv.setVisibility(View.VISIBLE);
            levelImgv.setImageResource(iconRes);
        }
    }

}
