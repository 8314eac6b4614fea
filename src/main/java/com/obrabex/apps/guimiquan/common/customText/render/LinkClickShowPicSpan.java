/*
 * Clickable span that turns a list of post images into viewer entries when it is constructed. When
 * tapped from an Activity, it opens an ImageViewerDialog with long-press and page-number options,
 * starting at the first image. Every URL is built by prefixing ServerCfg.CDN.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.List;

public class LinkClickShowPicSpan extends CustomClickableSpan {
    
    /**
     * Filled once in the constructor and shown by every click.
     */
    private ArrayList<PictureBrowserDataEntity> _imageList = new ArrayList<PictureBrowserDataEntity>();

    public LinkClickShowPicSpan(int color, int sizeType, String picAuthor, List<PostImgEntity> imageList, WebCache webCache ) {
        super(color);
        // imageList must not be null. A single image takes its tiny URL from getOneBitmapImagePath
        // with a slash added; several images use getImage_small with no slash. An empty list falls
        // to the loop and leaves the viewer list empty.
        if (imageList.size() == 1) {
            PostImgEntity entity = imageList.get(0);
            String tinyImgUrl = ServerCfg.CDN + "/" + entity.getOneBitmapImagePath();
            String smallImgUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(entity.getImage(), sizeType);
            String httpSrcUrl  = ServerCfg.CDN + "/" + entity.getImage();
            List<StickerEntity> stickerList = entity.getStickerList();
            _imageList.add(new PictureBrowserDataEntity(tinyImgUrl, smallImgUrl, httpSrcUrl, entity.getImageType(),
                    entity.getImageSize(), webCache, picAuthor, stickerList));
        } else {
            for (PostImgEntity entity : imageList) {
                String tinyImgUrl = ServerCfg.CDN + entity.getImage_small();
                String smallImgUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(entity.getImage(), sizeType);
                String httpSrcUrl  = ServerCfg.CDN + "/" + entity.getImage();
                List<StickerEntity> stickerList = entity.getStickerList();
                _imageList.add(new PictureBrowserDataEntity(tinyImgUrl, smallImgUrl, httpSrcUrl, entity.getImageType(),
                        entity.getImageSize(), webCache, picAuthor, stickerList));
            }
        }
    }

    @Override
    public void onClick(View widget) {
        // Clicks from a context that is not an Activity do nothing, because the dialog is built on
        // an Activity.
        if(widget.getContext() == null || !(widget.getContext() instanceof Activity)){
            return;
        }
        // Index 0 opens the viewer on the first entry.
        new ImageViewerDialog.Builder((Activity) widget.getContext(),
                _imageList, 0).buildLongPresss().buildPageNum()
                .create().show();
    }

}
