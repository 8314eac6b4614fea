/*
 * Renders a reply row whose original post is a vote post: the post text, its images and a VoteView
 * with approve and oppose actions. Vote events pass through one fixed inner listener to whichever
 * listener was last given to setOnVoteListener, so the caller may register or replace it at any
 * time after construction. renderView hides the text, images and vote widget for a deleted post
 * and shows them again for a normal one.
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
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class ReplyActivePostVoteView extends ReplyActivePostBaseView<VoteItemEntity> {
	
	private CustomTextView _contentTxt;
	private ImageViewContainer _contentImg;
	private VoteView _voteView;
	private VoteView.OnVoteLinstener _onVoteLinstener;
	
	public ReplyActivePostVoteView(Activity activity, ViewGroup container) {
		super(activity, container);
	}
	
	@Override
	protected void onCreateView() { 
		// Unlike the other variants this does not call super.onCreateView, which is empty in the
		// base class.
		View contentView = setContentView(R.layout.replyactive_post_vote);
		_contentTxt = (CustomTextView) contentView.findViewById(R.id.replyactive_vote_content_txt);
		_contentImg = (ImageViewContainer) contentView.findViewById(R.id.replyactive_vote_content_img);
		_voteView = (VoteView) contentView.findViewById(R.id.votePostView);

		float density = DeviceInfo.getDensity(_activity);
		// 35 density-independent pixels converted to pixels and truncated; e.g. density 1.5 gives
		// 52 and density 3 gives 105.
		int startPadding = (int) (35 * density);
		_voteView.setMarginStart(startPadding, startPadding);
		
		// This inner listener is attached once and reads _onVoteLinstener on every event, so
		// events that arrive while no listener is set, or after it is set to null, are dropped.
		_voteView.setOnVoteListener(new VoteView.OnVoteLinstener() {
			
			@Override
			public void onOppose(VoteItemEntity entity) {
				if (_onVoteLinstener != null)
					_onVoteLinstener.onOppose(entity);
			}
			
			@Override
			public void onApprove(VoteItemEntity entity) {
				if (_onVoteLinstener != null)
					_onVoteLinstener.onApprove(entity);
			}
		});
	}
	
	public void renderView(final ReplyActiveItemEntity<VoteItemEntity> entity){
		super.renderView(entity);
		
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
			
			// The vote widget is hidden as well, so a deleted post shows only the notice.
			_voteView.setVisibility(View.GONE);
			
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
			_contentImg.removeAllViews();
			_contentImg.setVisibility(View.GONE);
		}
		
		// Shown again on every normal render because the deleted branch may have hidden it for a
		// previous item.
		_voteView.setVisibility(View.VISIBLE);
		_voteView.render(entity.getPassiveObject());
	}

	/**
	 * Stores the listener that the forwarder set up in onCreateView consults; passing null turns
	 * forwarding off.
	 */
	public void setOnVoteListener(VoteView.OnVoteLinstener listener) {
		_onVoteLinstener = listener;
	}

}
