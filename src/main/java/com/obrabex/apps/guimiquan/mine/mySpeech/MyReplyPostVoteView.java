/*
 * Renders the vote post a reply was made on, showing its text, images and an interactive vote
 * widget, or a deletion notice. setViewContainer inflates the vote layout, pads the widget and
 * connects its votes to a listener field. setOnVoteListener can fill that field later, because the
 * field is only read when a vote happens. renderView fills the views that setViewContainer kept,
 * so setViewContainer must be called first.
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
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class MyReplyPostVoteView implements IMyReplyPostView {
	private Activity activity;
	private CustomTextView contentTxt;
	private ImageViewContainer contentImg;
	
	/**
	 * Hidden together with the images when the post is deleted, and shown again on the next normal
	 * render.
	 */
	private VoteView voteView;

	public MyReplyPostVoteView (Activity activity) {
		this.activity = activity;
	}
	
	@Override
    public void setViewContainer(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.my_reply_post_img_vote);
        View view = viewStub.inflate();
        contentTxt = (CustomTextView)view.findViewById(R.id.my_reply_vote_content_txt);
        contentImg = (ImageViewContainer)view.findViewById(R.id.my_reply_vote_content_img);
        
        voteView = (VoteView)view.findViewById(R.id.vote_view);
        // Converts 35 dp to pixels for the widget margins: density 2.0 gives 70 px, and 1.5 gives
        // 52.5, which the int cast truncates to 52.
        float density = DeviceInfo.getDensity(activity);
        int padding = (int)(35 * density);
        voteView.setMarginStart(padding, padding);
        voteView.setOnVoteListener(new VoteView.OnVoteLinstener() {
            
            @Override
            public void onOppose(VoteItemEntity voteItemEntity) {
                // Oppose is forwarded as onOppose and approve as onApprove, so the listener can tell
                // the two apart.
                if(onVoteLinstener != null){
                    onVoteLinstener.onOppose(voteItemEntity);
                }
            }
            
            @Override
            public void onApprove(VoteItemEntity voteItemEntity) {
                // Without a listener set, the vote is not forwarded.
                if(onVoteLinstener != null){
                    onVoteLinstener.onApprove(voteItemEntity);
                }
            }
        });
    }
	
	/**
	 * May stay null; both forwarding callbacks check it first.
	 */
	private VoteView.OnVoteLinstener onVoteLinstener;
    
    public void setOnVoteListener(VoteView.OnVoteLinstener onVoteLinstener){
        this.onVoteLinstener = onVoteLinstener;
    }
	
	@Override
	public void renderView (PostItemBaseEntity postItemEntity) {
		// Requires a VoteItemEntity; any other type makes this cast throw.
		VoteItemEntity data = (VoteItemEntity) postItemEntity;

        // Status 2 and status 3 get their own notices and other nonzero values get the
        // administrator notice. The images and the vote widget are both hidden.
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
            voteView.setVisibility(View.GONE);
            return;
        }

        TextEntity textEntity = data.getContentEntity();
        // Missing or empty text hides the line instead of showing a placeholder.
        if(textEntity == null || TextUtils.isEmpty(textEntity.getText())){
            contentTxt.setVisibility(View.GONE);
        }else{
            contentTxt.setVisibility(View.VISIBLE);
            CustomTextView contentView = contentTxt;
            contentView.setText(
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
            // For anonymous posts the image container receives null as the name.
            if(!data.isAnonymous()){
                name = data.getAuthorEntity().getName();
            }
            contentImg.show(data.getImgEntitys(),(short) 1,name,data.getId());
        }else{
            contentImg.removeAllViews();
            contentImg.setVisibility(View.GONE);
        }
        
        
        // Made visible again here because the deleted branch hides it.
        voteView.setVisibility(View.VISIBLE);
        voteView.render(data);
    }
	
}
