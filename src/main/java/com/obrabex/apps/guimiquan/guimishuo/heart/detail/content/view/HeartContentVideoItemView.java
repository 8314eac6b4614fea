/*
 * Shows a video block by converting its entity into the entities VideoListItemView takes and
 * passing them to setup. setData builds a VideoItemEntity whose image list gets the cover, and a
 * VideoEntity that carries the duration, the size and the detail as its resource.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentVideoItemEntity;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;

class HeartContentVideoItemView extends BaseContentItemView<HeartContentVideoItemEntity> {

    private VideoListItemView videoView;

    HeartContentVideoItemView(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.item_heart_detail_content_video);

        videoView = (VideoListItemView) contentView.findViewById(R.id.videoView);
    }

    @Override
    protected void setData() {
        if (null == itemEntity) {
            return;
        }

        VideoItemEntity videoItemEntity = new VideoItemEntity("");
        // The cover is added to the list returned by getImgEntitys, so a new VideoItemEntity must
        // already hold that list.
        videoItemEntity.getImgEntitys().add(new PostImgEntity(itemEntity.getCover()));

        VideoEntity videoEntity = new VideoEntity();
        videoEntity.setDuration(itemEntity.getDuration());
        videoEntity.setWidth(itemEntity.getWidth());
        videoEntity.setHeight(itemEntity.getHeight());
        // The entity's detail string becomes the video resource.
        videoEntity.setResource(itemEntity.getDetail());

        videoItemEntity.setVideo(videoEntity);

        videoView.setup(videoItemEntity);
    }

}
