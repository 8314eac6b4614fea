/*
 * Click handler that opens the post's images in ImageViewerDialog. The constructor converts each
 * PostImgEntity into a PictureBrowserDataEntity holding thumbnail, sized and full-resolution CDN
 * URLs, the image's stickers and a small-image cache. onClick later passes that list and the
 * clicked position to the viewer.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.List;

public class ImageClickListener implements View.OnClickListener {

    private Activity activity;
    /**
     * Index into lists of the image the viewer opens on.
     */
    private int position;
    private ArrayList<PictureBrowserDataEntity> lists;
    private String postId;

    /**
     * postId is stored before init, and whether it is present decides in onClick which viewer
     * options are built.
     */
    public ImageClickListener(Activity activity, List<PostImgEntity> imageLists, int position, String pageUrl, String postId) {
        this.postId = postId;
        init(activity, imageLists, position, pageUrl);
    }

    private void init(Activity activity, List<PostImgEntity> imageLists, int position, String pageUrl) {
        this.activity = activity;
        this.position = position;
        // One size type is read here and applied to the large URL of every image.
        int sizeType = GmqUrlUtil.getBigPictureSizeType(activity);
        lists = new ArrayList<PictureBrowserDataEntity>();

        // A single image takes its thumbnail from getOneBitmapImagePath, with a '/' added after
        // the CDN host; with several images the thumbnail is getImage_small appended directly,
        // with no '/'.
        if(imageLists.size() == 1) {
            PostImgEntity imgEntity = imageLists.get(0);
            String smallImg = ServerCfg.CDN + "/" + imgEntity.getOneBitmapImagePath();
            String img = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(imgEntity.getImage(), sizeType);
            String img_sd = ServerCfg.CDN + "/" + imgEntity.getImage();
            List<StickerEntity> stickerList = imgEntity.getStickerList();
            PictureBrowserDataEntity entity = new PictureBrowserDataEntity(smallImg, img, img_sd, imgEntity.getImageType(),
                    imgEntity.getImageSize(), WebCache.getInstance(activity, "type_cache_post_small_img"), pageUrl, stickerList);
            lists.add(entity);
            return;
        }

        // An empty imageLists skips this loop and leaves lists empty.
        for(PostImgEntity imgEntity : imageLists){
            String smallImg = ServerCfg.CDN + imgEntity.getImage_small();
            String img = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(imgEntity.getImage(), sizeType);
            String img_sd = ServerCfg.CDN + "/" + imgEntity.getImage();
            List<StickerEntity> stickerList = imgEntity.getStickerList();
            PictureBrowserDataEntity entity = new PictureBrowserDataEntity(smallImg, img, img_sd, imgEntity.getImageType(),
                    imgEntity.getImageSize(), WebCache.getInstance(activity, "type_cache_post_small_img"), pageUrl, stickerList);
            lists.add(entity);
        }
    }

    @Override
    public void onClick(View view) {
        MtaNewCfg.count(activity, "v180_pic_pv");
        // With a post id, the viewer also gets like and sticker-click handling; without one, it
        // has only long-press and page numbering.
        if(postId != null) {

            new ImageViewerDialog.Builder(activity, lists, position).buildLongPresss().buildLike(postId).buildPageNum().buildStickerClick().create().show();
        } else {
            new ImageViewerDialog.Builder(activity, lists, position).buildLongPresss().buildPageNum().create().show();
        }
    }
}
