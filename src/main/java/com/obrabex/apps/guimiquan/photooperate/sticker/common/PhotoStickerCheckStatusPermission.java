/*
 * Decides what happens when a sticker is picked. Checks run in a fixed order, and each failure
 * shows a tip and stops. First the sticker image must already be in the image loader's cache. Next
 * the sticker must be on sale (status 1). Then the user's level must reach the sticker's level.
 * After that, an unowned sticker with getWay 1 or 2 opens PhotoStickerCheckStatusDialog to earn
 * it. Any sticker that passes all checks goes straight to onUseSticker.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.common;

import android.app.Activity;
import android.graphics.Bitmap;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.ui.Tip;

public class PhotoStickerCheckStatusPermission {

    /**
     * 检查贴纸状态及贴纸权限
     *
     * @param activity
     * @param stickerEntity
     */
    public static void checkStickerStatus(final Activity activity,
                                          final PhotoStickerEntity stickerEntity,
                                          PhotoStickerCheckStatusDialog.ActionCallback actionCallback) {
        // check 缓存中是否有bitmap
        if (!checkeCacheBitmapExist(stickerEntity.getImg())) {
            Tip.show(activity, "网络不给力呀~等会儿再试试吧∩_∩");
            return;
        }

        // check在售
        if (stickerEntity.getStatus() != 1) {
            Tip.show(activity, "来晚啦~该贴纸已经下架啦~");
            return;
        }

        // check 权限
        if (MineInfoModel.instance().getLevel() < stickerEntity.getLevel()) {
            GmqTip.show(activity, "蜜的等级不够，还不能使用这个贴纸哦");
            return;
        }

        // check 分享活动获得、积分活动获得类型
        if ((stickerEntity.getGetWay() == 1 || stickerEntity.getGetWay() == 2)
                && stickerEntity.getIsOwn() == 0) {
            showActionDialog(activity, stickerEntity, actionCallback);
            return;
        }

        // 直接使用
        actionCallback.onUseSticker(stickerEntity);

    }

    /**
     *  check 缓存中是否有bitmap
     */
    private static boolean checkeCacheBitmapExist(String url) {
        // Only reads the loader's cache and starts no download, so a sticker whose image has not
        // loaded yet is rejected as a network problem.
        Bitmap bitmap = BitmapLoader.getCahceImageBitmap(url);
        
        if(null == bitmap) {
            return false;
        }
        return true;
    }

    /**
     * 弹出dialog
     *
     * @param activity
     * @param stickerEntity
     */
    private static void showActionDialog(final Activity activity, PhotoStickerEntity stickerEntity, PhotoStickerCheckStatusDialog.ActionCallback actionCallback) {
        // Built and shown right away; nothing keeps a reference to it after this call.
        final PhotoStickerCheckStatusDialog dialog = new PhotoStickerCheckStatusDialog(activity, stickerEntity, actionCallback);
        dialog.show();
    }
}
