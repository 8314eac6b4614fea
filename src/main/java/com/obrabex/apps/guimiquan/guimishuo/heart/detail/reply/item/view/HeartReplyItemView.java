/*
 * Builds and fills one reply row. The constructor inflates the layout once and caches its child
 * views. setData binds a reply entity: avatar, name, level, time, content, like count and like
 * icon. It also installs listeners that update HeartReplyLikeModel and the entity, then forward
 * events to the adapter's callback.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.HeartReplyAdapter;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.HeartReplyLikeModel;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyItemEntity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.smile.SmileTextView;

/**
 * 回复记录item
 */
public class HeartReplyItemView {
	
	private View view = null;
	private Activity context = null;
	private ImageView head = null;
	private TextView name = null;
	private ImageView lev = null;
	private TextView time = null;
	private ImageView likeImageView = null;
	private TextView likeNumTxt = null;
	private SmileTextView contentTxt = null;
	private RelativeLayout dataLayout = null;
	private ImageView online = null;
	private HeartReplyAdapter.HeartReplyItemEventCallback itemEventCallback = null;
	
	/**
	 * The parent's context must be an Activity, or the cast throws ClassCastException. The smile
	 * parser is bound here once, so setSmileText in setData can render smileys.
	 */
	public HeartReplyItemView(ViewGroup parent, HeartReplyAdapter.HeartReplyItemEventCallback itemEventCallback) {
	    context = (Activity) parent.getContext();
	    this.itemEventCallback = itemEventCallback;
		view = LayoutInflater.from(context).inflate(R.layout.v2_view_post_ys_comment_list_item, parent, false);
		head = (ImageView) view.findViewById(R.id.iv_head);
		contentTxt = (SmileTextView) view.findViewById(R.id.tv_postys_coment_list_content);
		contentTxt.bindSmileParser(SmileBusiness.getSmileParser(parent.getContext()));
		name = (TextView) view.findViewById(R.id.tv_name);
		lev = (ImageView) view.findViewById(R.id.tv_lev);
		time = (TextView) view.findViewById(R.id.tv_time);
		likeImageView = (ImageView) view.findViewById(R.id.tv_ding);
		likeNumTxt = (TextView) view.findViewById(R.id.tv_ding_count);
		dataLayout = (RelativeLayout) view.findViewById(R.id.layout_comment_item_data);
		online = (ImageView) view.findViewById(R.id.iv_comment_listview_item_online);
	}
	public View getView() {
		return view;
	}
	
	
	public void setData(final HeartReplyItemEntity itemEntity) {
		// Forces these views visible on each bind, so the row does not depend on visibility left
		// from an earlier bind.
		time.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
		head.setVisibility(View.VISIBLE);
		lev.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.VISIBLE);
		online.setVisibility(itemEntity.getAuthorEntity().isOnline() ? View.VISIBLE : View.GONE);
		
		// Anonymous replies always load the fixed anonymous avatar path instead of the author's
		// icon. The anonymous flag is also passed to ShowZoneListener.
		BitmapLoader.execute(itemEntity.isAnonymous()? "/resources/avatars/anonymous.jpg" : itemEntity.getAuthorEntity().getAuthorIcon(), head, "type_circle_head");
		head.setOnClickListener(new ShowZoneListener(context, itemEntity.getAuthorEntity().getAuthorId(), 
				itemEntity.isAnonymous(), 3, itemEntity.getAuthorEntity().getAuthorStatus()));
		contentTxt.setText("");
		contentTxt.setSmileText(itemEntity.getContent());
		name.setText(getAuthorName(itemEntity));
		lev.setImageResource(UserLevel.getLevImageSourse(itemEntity.getAuthorEntity().getAuthorLevel()));
		time.setText(GmqTimeUtil.getGmqPostTimeStringBysec(itemEntity.getTimestamp()));  
		// A count above zero is shown as a number, e.g. 5 gives "5". Zero or less shows an empty
		// label.
		likeNumTxt.setText(itemEntity.getLikeNum()>0?String.valueOf(itemEntity.getLikeNum()):"");
		final HeartReplyLikeModel likeModel = HeartReplyLikeModel.getInstance();
		// -1 means the reply has not been liked yet
		if (HeartReplyLikeModel.getInstance().getLikeState(itemEntity.getPid()) == -1) {
			likeImageView.setImageResource(R.drawable.v2_mood_comment_zan_icon_normal);
		} else {
			likeImageView.setImageResource(R.drawable.v2_mood_liked_zan_icon);
			likeNumTxt.setTextColor(Color.parseColor("#fe5c5f"));
		}
		
		likeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops here when PostLogic.isShowLoginDialog returns true, so nothing is liked or
				// changed.
				if (PostLogic.isShowLoginDialog(context)) {
					return;
				}
				// Only an unliked reply reacts, so a second tap on an already liked reply does
				// nothing. The icon, model state and shown count all change locally before the
				// callback is told. The label shows the value returned by increaseLikeNum.
				if (likeModel.getLikeState(itemEntity.getPid()) == -1) {
					likeImageView.setImageResource(R.drawable.v2_mood_liked_zan_icon);
					likeModel.like(itemEntity.getPid());
					likeNumTxt.setText(String.valueOf(itemEntity.increaseLikeNum()));
					likeNumTxt.setTextColor(Color.parseColor("#fe5c5f"));
					if (itemEventCallback != null) {
						itemEventCallback.onLike(itemEntity);
					}
				}
			}
		});
		
		contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returns true even when no callback is set, so the long press is always consumed.
				if (itemEventCallback != null) {
					itemEventCallback.onContentLongClick(itemEntity);
				} 
				return true;
			}
		});
	}
	
	/**
	 * Anonymous replies always show the fixed label "匿名". Otherwise the author's name is used,
	 * unless MineFriendModel has an entry for the author id; then that friend's show name replaces
	 * it.
	 */
	private String getAuthorName(HeartReplyItemEntity itemEntity) {
		String nick;
		if (itemEntity.isAnonymous()) {
			nick = "匿名";
		} else {
			nick = itemEntity.getAuthorEntity().getAuthorName();
			AddressBookData friend = MineFriendModel.instance().getFriendInfo(itemEntity.getAuthorEntity().getAuthorId());
			if (friend != null) {
				nick = friend.getShowName();
			}
		}
		return nick;
	}
}
