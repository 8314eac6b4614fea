/*
 * Inflates and fills one post row: the author's avatar and name, the post text and the reply
 * count. The row view and its child views are looked up once and kept. render sets every field on
 * each call, including clearing the attachment icon, so the same row can be rendered again with a
 * different post.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.post;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class PregnancyInfoPostItemView {
	private View view;
	private ImageView headIconImg;
	private CustomTextView contentTxt;
	private TextView ownerTxt;
	private TextView replyNum;
	private Drawable drawable;
	
	public PregnancyInfoPostItemView(Activity activity, ViewGroup parent) {
		// attachToRoot is false, so the parent only supplies layout parameters; the caller adds
		// the view itself.
		view = LayoutInflater.from(activity).inflate(R.layout.pregnancy_info_post_item,
				parent, false);
		initViews(view);
		drawable = activity.getResources().getDrawable(R.drawable.pregnancy_info_post_attach_icon);
		// Bounds are required because setCompoundDrawables draws with the drawable's own bounds:
		// here 17 x 14 dp.
		drawable.setBounds(0, 0, GmqUtil.dp2px(activity, 17), GmqUtil.dp2px(activity, 14));
	}
	
	private void initViews(View view) {
		headIconImg = (ImageView) view.findViewById(R.id.head_icon_imgview);
		contentTxt = (CustomTextView) view.findViewById(R.id.content_txtview);
		ownerTxt = (TextView) view.findViewById(R.id.owner_txtview);
		replyNum = (TextView) view.findViewById(R.id.reply_num_txtview);
	}

	
	public void render(final TextItemEntity textItemEntity) {
		this.renderUserHeadAndName(textItemEntity);
		this.renderContentTxt(textItemEntity);
		
        int reNum = textItemEntity.getStatusEntity().getReplyTimes();
        String text = "";
        // Zero replies shows the "评论" label instead of the number.
        if (reNum == 0)
        	text = "评论";
        else 
        	text = String.valueOf(reNum);
        replyNum.setText(text);
	}
	
	private void renderUserHeadAndName(final TextItemEntity textItemEntity) {
		// The anonymous avatar path stays in use only for anonymous posts; otherwise it is
		// replaced by the author's icon.
		String iconUrl = "/resources/avatars/anonymous.jpg";
		if (textItemEntity.isAnonymous()) {
			ownerTxt.setText("匿名妈妈");
		} else {
			PostAuthorEntity postAuthorEntity = textItemEntity.getAuthorEntity();
			iconUrl = postAuthorEntity.getIcon();
			ownerTxt.setText(postAuthorEntity.getNickName());
		}
		
		List<PostImgEntity> imgEntitys = textItemEntity.getImgEntitys();
		// The attachment icon appears only for a non-video item that has an attachment and at
		// least one image. Every other case clears it, so a reused row does not keep a previous
		// post's icon.
		if (textItemEntity.isHasAttachMent() && imgEntitys != null && !imgEntitys.isEmpty()) {
			if (textItemEntity instanceof VideoItemEntity) {
				ownerTxt.setCompoundDrawables(null, null, null, null);
			} else {
				ownerTxt.setCompoundDrawables(null, null, drawable, null);
			}
		} else {
			ownerTxt.setCompoundDrawables(null, null, null, null);
		}
		// The avatar is loaded in the circular head style, for both anonymous and named authors.
		BitmapLoader.execute(iconUrl, headIconImg, "type_circle_head");
	}
	
	private void renderContentTxt(final TextItemEntity textItemEntity) {
		// Empty post text falls back to "<nickname>的生活记录", or to a fixed text for anonymous posts.
		if(TextUtils.isEmpty(textItemEntity.getContentEntity().getText())){
			if(textItemEntity.isAnonymous()){
				contentTxt.setText("匿名妈妈的生活记录");
			}else{
				PostAuthorEntity postAuthorEntity = textItemEntity.getAuthorEntity();
				contentTxt.setText(postAuthorEntity.getNickName() + "的生活记录");
			}
		}else{
			contentTxt.setText(new TextEntity(textItemEntity.getContentEntity().getText()));
		}
	}

	public View getView() {
		return view;
	}
}
