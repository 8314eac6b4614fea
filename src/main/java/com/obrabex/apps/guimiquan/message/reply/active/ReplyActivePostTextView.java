/*
 * Renders a reply row whose original post is a text post, reusing the photo variant's content
 * layout of a text view above an image container. After the base header is bound, a deleted post
 * shows only a notice; otherwise the text line appears only when the post has non-empty text, and
 * the image container only when the post has images.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;

import java.util.List;

public class ReplyActivePostTextView extends ReplyActivePostBaseView<TextItemEntity> {
	
	private View _contentView;
	private ImageViewContainer _contentImg;
	private CustomTextView _contentTxt;
	
	public ReplyActivePostTextView(Activity activity, ViewGroup container) {
		super(activity, container);
	}
	
	@Override
	protected void onCreateView() { 
		super.onCreateView();
		_contentView = setContentView(R.layout.replyactive_post_photo);
		initView();
	}
	
	private void initView(){
		_contentTxt = (CustomTextView) _contentView.findViewById(R.id.content_txt);
		_contentImg = (ImageViewContainer) _contentView.findViewById(R.id.content_img);
	}
	
	public void renderView(final ReplyActiveItemEntity<TextItemEntity> entity){
		super.renderView(entity);
		
		// Codes 2 and 3 pick specific notices and any other nonzero code shows the third; the text
		// view is forced visible because the normal path below may have hidden it for a previous
		// item.
		if(entity.getPassiveObject().isDeleted() != 0){
			if(entity.getPassiveObject().isDeleted() == 2){
				_contentTxt.setText("原帖：帖子已被作者删除");
			}else if(entity.getPassiveObject().isDeleted() == 3){
				_contentTxt.setText("原帖：该帖子涉嫌违规，已被圈主删除");
			}else {
				_contentTxt.setText("原帖：该帖子涉嫌违规，已被管理员删除");
			}
			_contentTxt.setVisibility(View.VISIBLE);
			
			_contentImg.removeAllViews();
			_contentImg.setVisibility(View.GONE);
			
			return;
		}
		
		TextEntity textEntity = entity.getPassiveObject().getContentEntity();
		if(textEntity != null && !TextUtils.isEmpty(textEntity.getText())){
			_contentTxt.setVisibility(View.VISIBLE);
			_contentTxt.setText(new TextSequence.Builder()
					.append(new TextEntity("原帖: "))
					.append(textEntity)
					.create());
		}else{
			// Unlike the photo variant, empty text hides the line instead of showing a
			// placeholder; e.g. a post with images only shows just the image grid.
			_contentTxt.setVisibility(View.GONE);
		}
		
		List<PostImgEntity> replyImg = entity.getPassiveObject().getImgEntitys();
		if(replyImg != null && replyImg.size() > 0){
			_contentImg.setVisibility(View.VISIBLE);
			
			String authorName = null;
			if(!entity.getPassiveObject().isAnonymous()){
				authorName = entity.getPassiveObject().getAuthorEntity().getName();
			}
			_contentImg.show(entity.getPassiveObject().getImgEntitys(), (short) 1,
					authorName, entity.getPassiveObject().getId());
		}else{
			// Removing the children as well as hiding the container leaves no stale images from an
			// earlier bind.
			_contentImg.removeAllViews();
			_contentImg.setVisibility(View.GONE);
		}
	}
	
}
