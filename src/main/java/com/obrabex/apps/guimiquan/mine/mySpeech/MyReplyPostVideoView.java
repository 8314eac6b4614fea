/*
 * Renders the video post a reply was made on. setViewContainer inflates the video layout and keeps
 * its text, preview image, tips and play views. renderView hands those views, along with the
 * post's deleted status, content and images, to the static helpers in MyReplyBaseViewRenderer.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.view.MyReplyBaseViewRenderer;

/**
 * Unlike the other post views it holds no Activity, because all drawing goes through static
 * renderer calls.
 */
public class MyReplyPostVideoView implements IMyReplyPostView {

	private View contentView;
	private CustomTextView contentTxt;
	
	private ImageView playImg;
	private RelativeLayout previewImgLayout;
	private TextView preViewImgTips;
	private ImageView preViewImg;

	@Override
    public void setViewContainer(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.my_reply_post_img_video);
        contentView = viewStub.inflate();
        
        contentTxt = (CustomTextView)contentView.findViewById(R.id.my_reply_video_content_txt);

        playImg = (ImageView) contentView.findViewById(R.id.common_play_img);
        previewImgLayout = (RelativeLayout) contentView
                .findViewById(R.id.common_preview_img_layout);
        preViewImgTips = (TextView) contentView.findViewById(R.id.common_preview_img_tips);
        preViewImg = (ImageView) contentView.findViewById(R.id.common_preview_img);
    }
	
	@Override
	public void renderView (PostItemBaseEntity postItemEntity) {
		// Throws on any post that is not a VideoItemEntity.
		VideoItemEntity data = (VideoItemEntity) postItemEntity;
		
		// The renderer receives the video-post placeholder label together with the deleted status
		// and the content entity.
		MyReplyBaseViewRenderer.renderContentTxt(contentTxt, "原帖: [视频帖]", data.isDeleted(),
		        data.getContentEntity());
		
		MyReplyBaseViewRenderer.renderVideoImages(previewImgLayout, preViewImg, preViewImgTips,
		        playImg, data.isDeleted(), data.getImgEntitys());
	}

}
