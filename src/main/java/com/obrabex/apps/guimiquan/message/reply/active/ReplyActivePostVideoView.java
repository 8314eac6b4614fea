/*
 * Renders a reply row whose original post is a video post: below the shared header it shows the
 * post text after a label prefix and a single preview image with a play icon. renderView binds the
 * header, then either shows a deletion notice with the preview hidden, or shows the text or a
 * placeholder and hands off to showImg, which picks the preview from the post's image list.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;

import java.util.List;

public class ReplyActivePostVideoView extends ReplyActivePostBaseView<VideoItemEntity> {
	
	private View contentView;
	private RelativeLayout previewImgLayout;
	private ImageView preViewImg;
	private ImageView playImg;
	private CustomTextView contentTxt;
	private TextView preViewImgTips;
	
	public ReplyActivePostVideoView(Activity activity, ViewGroup container) {
		super(activity, container);
	}
	
	@Override
	protected void onCreateView() { 
		super.onCreateView();
		contentView = setContentView(R.layout.replyactive_post_video);
		initView();
	}
	
	private void initView(){
		contentTxt = (CustomTextView) contentView.findViewById(R.id.replyactive_video_content_txt);
		playImg = (ImageView) contentView.findViewById(R.id.play_img);
		previewImgLayout = (RelativeLayout) contentView.findViewById(R.id.preview_img_layout);
		preViewImgTips = (TextView) contentView.findViewById(R.id.preview_img_tips);
		preViewImg = (ImageView) contentView.findViewById(R.id.preview_img);
	}
	
	public void renderView(final ReplyActiveItemEntity<VideoItemEntity> entity) {
		super.renderView(entity);
		
		if(entity.getPassiveObject().isDeleted() != 0){
			if(entity.getPassiveObject().isDeleted() == 2){
				contentTxt.setText("原帖：帖子已被作者删除");
			}else if(entity.getPassiveObject().isDeleted() == 3){
				contentTxt.setText("原帖：该帖子涉嫌违规，已被圈主删除");
			}else {
				contentTxt.setText("原帖：该帖子涉嫌违规，已被管理员删除");
			}
			contentTxt.setVisibility(View.VISIBLE);
			// Only the preview container is hidden; the play icon and tip inside it disappear with
			// it.
			previewImgLayout.setVisibility(View.GONE);	
			
			return;
		}
		
		TextEntity textEntity = entity.getPassiveObject().getContentEntity();
		if(textEntity != null && !TextUtils.isEmpty(textEntity.getText())){
			contentTxt.setVisibility(View.VISIBLE);
			contentTxt.setText(new TextSequence.Builder()
					.append(new TextEntity("原帖: "))
					.append(textEntity)
					.create());
		}else{
			// Missing or empty text falls back to a fixed placeholder; nothing in this class hides
			// the text view, so its visibility needs no reset here.
			contentTxt.setText("原帖: [视频帖]");
		}
		
		showImg(entity);
	}
	
	private void showImg(final ReplyActiveItemEntity<VideoItemEntity> entity) {
		// Below API level 14 no preview is loaded: the image gets a solid color, the tip text is
		// shown and the play icon hidden, and the container's visibility is left as it was.
		if (Build.VERSION.SDK_INT < 14){
			preViewImg.setBackgroundColor(_activity.getResources().getColor(R.color.setting_middle_textview_color));
			preViewImgTips.setVisibility(View.VISIBLE);
			playImg.setVisibility(View.GONE);
		}else {
			List<PostImgEntity> replyImg = entity.getPassiveObject().getImgEntitys();
			if(replyImg != null && replyImg.size() > 0){
				previewImgLayout.setVisibility(View.VISIBLE);
				// Only the first image serves as the preview; e.g. a post with three images loads
				// index 0 alone.
				BitmapLoader.execute(replyImg.get(0).getImage(), preViewImg, "type_no_default_image");
			}else{
				previewImgLayout.setVisibility(View.GONE);
			}
		}
	}
	
}
