/*
 * Renders the photo post a reply was made on, showing its text and images or a deletion notice. It
 * inflates the same layout as the image-post view and differs only in how empty text is shown.
 * setViewContainer has to run before renderView.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;

import java.util.List;

public class MyReplyPostPhotoView implements IMyReplyPostView {
	private Activity activity;
	private View contentView;
	private CustomTextView contentTxt;
	private ImageViewContainer contentImg;

	public MyReplyPostPhotoView (Activity activity) {
		this.activity = activity;
	}
	
	@Override
    public void setViewContainer(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.my_reply_post_img_imgs);
        contentView = viewStub.inflate();
        contentTxt = (CustomTextView)contentView.findViewById(R.id.common_content_txt);
        contentImg = (ImageViewContainer)contentView.findViewById(R.id.post_img_container);
    }
	
	@Override
	public void renderView (PostItemBaseEntity postItemEntity) {
		// Throws unless the post is a PhotoItemEntity.
		PhotoItemEntity data = (PhotoItemEntity) postItemEntity;

		// Uses the same status mapping as the other post views: 2, 3 and any other nonzero value
		// each pick a notice, and the images are removed.
		if(data.isDeleted()!=0){
		    if(data.isDeleted()==2){
                contentTxt.setText("原帖：帖子已被作者删除");
            }else if(data.isDeleted()==3){
                contentTxt.setText("原帖：该帖子涉嫌违规，已被圈主删除");
            }else{
                contentTxt.setText("原帖：该帖子涉嫌违规，已被管理员删除");
            }
            contentTxt.setVisibility(View.VISIBLE);
			contentImg.removeAllViews();
			contentImg.setVisibility(View.GONE);
			return;
		}
		
		TextEntity textEntity = data.getContentEntity();
		// With no text, the line shows a photo-post placeholder instead of being hidden, so this
		// view never hides the text line.
		if(textEntity == null || TextUtils.isEmpty(textEntity.getText())){
			contentTxt.setText(new TextEntity("原帖: [晒照帖]"));
		}else{
			contentTxt.setText(
        	        new TextSequence.Builder()
        	                .append(new TextEntity("原帖: "))
        	                .append(textEntity)
        	                .create()
        	    );
		}
		
		List<PostImgEntity> postImgList = data.getImgEntitys();
        if(postImgList!=null && postImgList.size()>0){
            contentImg.setVisibility(View.VISIBLE);
            
            String name = null;
            // The author name reaches the image container only for posts that are not anonymous;
            // otherwise the container gets null.
            if(!data.isAnonymous()){
                name = data.getAuthorEntity().getName();
            }
            contentImg.show(data.getImgEntitys(),(short) 1,name,data.getId());
        }else{
            contentImg.removeAllViews();
            contentImg.setVisibility(View.GONE);
        }
	}
}
