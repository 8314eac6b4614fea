/*
 * Fills the header row above the latest replies. The constructor inflates the layout and caches
 * the count and no-reply text views. setup binds an entity's reply count and no-reply flag.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.HeartReplyAdapter;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyLatestItemEntity;

/**
 * 最新回复item
 */
public class HeartReplyLatestItemView {

	private final View view;
	private final TextView replyNumTxt;
	private final TextView noReplyTxt;
	public HeartReplyLatestItemView(ViewGroup parent) {
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_post_ys_comment_head_list_item_comment, parent, false);
		replyNumTxt = (TextView) view.findViewById(R.id.tv_postys_coment_head_count);
		noReplyTxt = (TextView) view.findViewById(R.id.tv_postys_coment_head_nocomment);
	}
	
	/**
	 * The no-reply text is shown only when isShowNoReply is true. Its click listener is replaced
	 * on each call and does nothing if callback is null. The reply number is always written, so
	 * zero shows as "0".
	 */
	public void setup(HeartReplyLatestItemEntity entity, final HeartReplyAdapter.HeartReplyItemEventCallback callback) {
		noReplyTxt.setVisibility(entity.isShowNoReply() ? View.VISIBLE : View.GONE);
		noReplyTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onNoReplyClick();
				}
			}
		});
		replyNumTxt.setText(String.valueOf(entity.getReplyNum()));
	}
	
	public View getView() {
		return view;
	}
}
