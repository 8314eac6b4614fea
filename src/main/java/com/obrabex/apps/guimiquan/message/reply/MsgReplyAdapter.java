/*
 * Turns a list of reply-notification entities into recycled list rows and wires each row's clicks
 * to a host-supplied Callback that opens a user's zone, a post detail or a topic detail. getView
 * reuses the MsgReplyItemView holder kept in the row's tag, then setData clears the shared text
 * and visibility and hands the row to one type-specific filler chosen by the entity's message
 * type. Several fillers append to text views rather than replace their contents, so the reset in
 * setData must run before them. The list and callback are kept by reference, and a null callback
 * makes both click handlers return without doing anything.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class MsgReplyAdapter extends BaseAdapter {
	/**
	 * Implemented by the host screen to do the navigation; the adapter only decides which of these
	 * three to call and with what arguments.
	 */
	public interface Callback{
        public void startZoneActivity(final String uid, int status);
        public void startDetailActivity(GmsPostsReplyEntity postsReplyEntity);
        public void startTopicDetailActivity(GmsPostsReplyEntity postsReplyEntity);
	}
	
	/**
	 * Used to create item views, read string resources and show tips.
	 */
	private Context 					context		= null;
	private List<MsgReplyDetailEntity>  msgList		= null;
	private Callback 					callback 	= null;
	
	public MsgReplyAdapter(Context context, List<MsgReplyDetailEntity> msgList, Callback callback){
		this.context = context;
		this.msgList = msgList;
		this.callback = callback;
	}
	
	@Override
	public int getCount(){
		if(msgList != null){
			return msgList.size();
		} else {
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position){
		// Returns null for a null or empty list; otherwise an out-of-range position fails in
		// List.get.
		if(msgList != null && msgList.size() > 0){
			return msgList.get(position);
		} else {
			return null;
		}
		
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgReplyItemView itemView = null;
		View view;
		
		// A fresh row stores its holder as the view tag, and a recycled row reads it back, so
		// convertView must be a view this adapter created.
		if(convertView == null){
			itemView = new MsgReplyItemView(context);
			view = itemView.getView();
			view.setTag(itemView);
		} else {
			itemView = (MsgReplyItemView)convertView.getTag();
			view = convertView;
		}
		
		setData(itemView, position);
		
		return view;
	}
	
	private void setData(MsgReplyItemView itemView, final int position){
		// 重置数据
		itemView.getMsgUserAnswerText().setText("");
		itemView.getMsgAuthorAnswerText().setText("");
		itemView.getMsgPostsText().setText("");
		itemView.getReplyLayout().setVisibility(View.VISIBLE);
		itemView.getFromUserTxt().setVisibility(View.GONE);
		
		final MsgReplyDetailEntity entity = msgList.get(position);
		
		itemView.getMsgAnswerTimeText().setText(MsgReplyLogic.getTime(entity.getUserAnswerTimestamp()));
		
		// Clearing the bitmap first stops a recycled row from showing the previous user's avatar
		// while the new one loads.
		itemView.getUserIconImg().setImageBitmap(null);
		itemView.getUserOnlineImg().setVisibility(entity.isOnline()?View.VISIBLE:View.GONE);
		if(!entity.isAnonymouse()){
			setUserImg(itemView.getUserIconImg(), entity.getUserIconUrl());
		} else {
			// Anonymous entries always get the fixed anonymous avatar path instead of their own
			// icon URL.
			setUserImg(itemView.getUserIconImg(), "/resources/avatars/anonymous.jpg");
		}
		
		// Dispatch by message type: 1 post reply, 2 heart, 3 mention, 4 vote, 5 comment liked; any
		// other value shows the generic undefined text.
		if(entity.getMsgType() == 2){ // 心
			setHeartMsg(itemView, entity);
		} else if(entity.getMsgType() == 3){ // 艾特
			setAtFriendsMsg(itemView, entity);
		} else if (entity.getMsgType() == 4) { // 投票
			setVoteMsg(itemView, entity);
		} else if(entity.getMsgType() == 1){ // 普通帖子回复
			setPostMsg(itemView, entity);
		} else if(entity.getMsgType() == 5){ // 评论被赞
			setReplyGoodMsg(itemView, entity);
		} else{
			setNotDefineTypeView(itemView);
		}
		// Runs after the filler, so the rank icon set here is the one shown for every type.
		itemView.getUserRankImg().setImageResource(UserLevel.getLevImageSourse(entity.getUserLevel()));
		
		// A new listener is attached on each bind so it captures this row's entity; rebinding a
		// recycled view replaces the old one.
		itemView.getMsgReplyImg().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				msgReplyImgClick(entity);
			}
		});
		
		// Tapping the avatar opens the author's zone unless the entry is anonymous, in which case
		// a tip is shown instead.
		itemView.getUserIconImg().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback == null){
					return;
				}
				if(entity.isAnonymouse()){
					Tip.show(context, "不能查看匿名作者的个人主页哦");
				} else {
					String userId = entity.getUserId();
					callback.startZoneActivity(userId, entity.getUserStatus());
				}				
			}
		});
		
	}
	
	/**
	 * Hides the heart line, the reply button and the whole reply layout; setData makes the layout
	 * visible again on the next bind.
	 */
	private void setNotDefineTypeView(MsgReplyItemView itemView){
		itemView.hideHeartText();
		String notDefText = context.getResources().getString(R.string.msg_post_notdefine);
		itemView.getMsgUserAnswerText().setText(notDefText);
		itemView.getMsgReplyImg().setVisibility(View.GONE);
		itemView.getReplyLayout().setVisibility(View.GONE);
	}
	
	/**
	 * For example, a vote count of 3 gives "你收到3个投票". Any count of 1 or less falls to the vote
	 * type, where 1 means support and every other value means oppose.
	 */
	private void setVoteMsg(MsgReplyItemView itemView, MsgReplyDetailEntity entity){
		itemView.hideHeartText();
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<font color='#333333'>");
		if (entity.getVoteCount() > 1) {
			buffer.append("你收到" + entity.getVoteCount() + "个投票");
		} else {
			if (entity.getVoteType() == 1) {
				buffer.append("你收到1个支持");
			} else {
				buffer.append("你收到1个反对");
			}
		}
		buffer.append("</font> ");
		itemView.getMsgUserAnswerText().appendHtmlString(buffer.toString());
		
		buffer = new StringBuffer();
		buffer.append("来自: ");
		// Joins voter names with "、", so ["a","b"] gives "来自: @a、@b"; a null list leaves just "来自:
		// ".
		List<String> users = entity.getVoteFromsList();
		if(users != null){
			int size = users.size();
			for(int i=0;i<size;++i){
				buffer.append("@"+users.get(i));
				if(i != size-1){
					buffer.append("、");
				}
			}
		}
		
		// 投票类型的消息不显示作者回复
		itemView.getMsgAuthorAnswerText().setVisibility(View.GONE);
		itemView.getFromUserTxt().setVisibility(View.VISIBLE);
		itemView.getFromUserTxt().setText(buffer.toString());
		
		String postStr = "在帖子: ";
		postStr += entity.getPostContent();		
		itemView.getMsgPostsText().setText(postStr);
		itemView.getMsgPostsText().showSmile();
		
		// The reply button is hidden when the post has been deleted.
		if(entity.isDeletePost()){
			itemView.getMsgReplyImg().setVisibility(View.GONE);
		} else {
			itemView.getMsgReplyImg().setVisibility(View.VISIBLE);
		}		
	}
	
	private void msgReplyImgClick(MsgReplyDetailEntity entity){
		
		// Built from the entity's tid, pid and user name before the callback check; this object is
		// what the detail screens receive.
		GmsPostsReplyEntity postsReplyEntity = new GmsPostsReplyEntity(entity.getTid(), entity.getPid(), entity.getUserName());
		
		if(callback == null){
			return;
		}
		SwitchLogger.d("Marlo_reply_msg", "msgType："+entity.getMsgType()+"，postType："+entity.getPostType());
		// Types 1, 3 and 4 open the post detail for any of the six post types and otherwise show
		// the deleted tip. Type 2 also opens the topic detail when the post type is TYPE_TOPIC.
		// All other types do nothing.
		switch (entity.getMsgType()) {
		case 1:  //普通帖子回复
		case 3: // 艾特
		case 4: // 投票
			if(entity.getPostType() == MsgReplyDetailEntity.TYPE_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_VOTE_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_PICTRURE_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_VIDEO_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_LIVE_VIDEO_POST){
				callback.startDetailActivity(postsReplyEntity);
			} else {
				GmqTip.show(context, R.string.umqun_topic_deleted);
			}
			break;
		case 2:  // 心
			if(entity.getPostType() == MsgReplyDetailEntity.TYPE_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_VOTE_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_PICTRURE_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_VIDEO_POST ||
					entity.getPostType() == MsgReplyDetailEntity.TYPE_LIVE_VIDEO_POST){
				callback.startDetailActivity(postsReplyEntity);
			} else if(entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC){
				callback.startTopicDetailActivity(postsReplyEntity);
			} else {
				GmqTip.show(context, R.string.umqun_topic_deleted);
			}
			break;
		default:
			break;
		}
	}
	
	private void setAtFriendsMsg(MsgReplyItemView itemView, MsgReplyDetailEntity entity){
		itemView.hideHeartText();
		itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
		// Falls back to the undefined-post text unless the post type is one of the six post types.
		String atPostMsg = context.getResources().getString(R.string.msg_post_notdefine);
		if(entity.getPostType() == MsgReplyDetailEntity.TYPE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_VOTE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_PICTRURE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_VIDEO_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_LIVE_VIDEO_POST){
			atPostMsg = entity.getAtFriendsPostMsg();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("<font color='#8e8e8e'>");
		buffer.append(entity.getUserName());
		buffer.append(":</font> ");
		// If the mention type is neither post nor reply, only the coloured "name:" prefix is
		// shown.
		if(entity.getAtFriendsType() == MsgReplyDetailEntity.AT_FRIENDS_POST_TYPE){
			buffer.append("我在帖子中呼唤你，速速回应~");
		} else if (entity.getAtFriendsType() == MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE) {
			buffer.append("我在回复中呼唤你，速速回应~");
		}
		itemView.getMsgUserAnswerText().appendHtmlString(buffer.toString());
		
		itemView.getMsgAuthorAnswerText().appendSmileString(atPostMsg);
		itemView.getMsgAuthorAnswerText().showSmile();
		
		// The reply button is hidden only when the mention was in a reply and that reply's content
		// is deleted.
		if(entity.isAtFriendscontentDelete() && entity.getAtFriendsType() == MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE){
			itemView.getMsgReplyImg().setVisibility(View.GONE);
		} else {
			itemView.getMsgReplyImg().setVisibility(View.VISIBLE);
		}
		
		List<GmsAtFriendsEntity> friendsList = entity.getAtFriendsList();
		StringBuffer atFriendsBuffer = new StringBuffer();
		// Each friend is shown by remark if it has one, otherwise by user name, and null values
		// count as empty. Friends whose resulting name is empty are skipped. For example, remark
		// "x" plus user name "y" with no remark gives "@x、@y".
		for (int i = 0; i < friendsList.size(); i++) {
			GmsAtFriendsEntity atFriendsEntity = friendsList.get(i);
			String remark = atFriendsEntity.getRemark();
			String userName = atFriendsEntity.getUserName();
			if (remark == null) {
				remark = "";
			}
			if (userName == null) {
				userName = "";
			}
			String name = "";
			if (remark.equals("")) {				
				name = userName;
			} else {			
				name = remark;
			}
			if(!name.equals("")){
				atFriendsBuffer.append("@" + name);
				if (i != friendsList.size() - 1) {
					atFriendsBuffer.append("、");
				}
			}
		}
		// In mention messages, the posts line holds the list of mentioned friends rather than the
		// post subject.
		itemView.getMsgPostsText().setText(atFriendsBuffer.toString());
	}
	
	private void setHeartMsg(MsgReplyItemView itemView, MsgReplyDetailEntity entity){
		itemView.getUserRankImg().setImageResource(UserLevel.getLevImageSourse(entity.getUserLevel()));
		
		// This "from" text is built and set, but the from-user view stays hidden for heart
		// messages.
		StringBuffer buffer = new StringBuffer();
		buffer.append("来自: ");
		String[] users = entity.getHeartFroms();
		if(users != null){
			for(int i=0;i<users.length;++i){
				buffer.append("@"+users[i]);
				if(i != users.length-1){
					buffer.append("、");
				}
			}
		}
		
		// The heart count is formatted into the msg_heart_num resource string, with a solid-heart
		// icon drawn to the right.
		itemView.showHeartText(String.format(context.getResources().getString(R.string.msg_heart_num), entity.getHeartCount()));
        itemView.getHeartText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_real_heart, 0); 
		
		// 心的消息不显示作者回复
		itemView.getMsgAuthorAnswerText().setVisibility(View.GONE);
		
		itemView.getFromUserTxt().setVisibility(View.GONE);
		itemView.getFromUserTxt().setText(buffer.toString());
		SwitchLogger.d("Marlo_msg", "postType:"+entity.getPostType());
		String postMsg = "在帖子: ";
		// The prefix changes to "在圈子: " for TYPE_TOPIC. Only the six post types show their
		// subject, so a topic shows the circle prefix followed by the undefined text.
		if(entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC){
			postMsg = "在圈子: ";
		}
		String msgText = postMsg+context.getResources().getString(R.string.msg_post_notdefine);
		if(entity.getPostType() == MsgReplyDetailEntity.TYPE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_VOTE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_PICTRURE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_VIDEO_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_LIVE_VIDEO_POST){
			msgText = postMsg+entity.getPostsSubject();
		}
		// Heart rows never show the reply button.
		itemView.getMsgReplyImg().setVisibility(View.GONE);
		itemView.getMsgPostsText().setText(msgText);
		itemView.getMsgPostsText().showSmile();
	}
	
	private void setPostMsg(MsgReplyItemView itemView, MsgReplyDetailEntity entity){
		itemView.hideHeartText();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<font color='#8e8e8e'>");
		buffer.append(entity.getUserName());
		buffer.append(":</font> ");
		itemView.getMsgUserAnswerText().appendHtmlString(buffer.toString());
		// The replier's grey "name:" prefix comes first, followed by their content with smileys
		// rendered.
		itemView.getMsgUserAnswerText().appendSmileString(entity.getContent());
		
		buffer = new StringBuffer();
		// The reply type picks the second line and the prefix of the posts line. A reply to your
		// comment quotes that comment, a reply to your post hides the second line, and a reply to
		// another reply quotes that reply with its @ name.
		if(entity.getReplyType() == MsgReplyDetailEntity.reply_msg_reply){
			itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
			String authorMsg = String.format("回复你的评论: <font color='#333333'>%s</font>", entity.getReplyContent());
			itemView.getMsgAuthorAnswerText().appendHtmlString(authorMsg);
			itemView.getMsgAuthorAnswerText().showSmile();
			buffer.append("在帖子: ");
		} else if(entity.getReplyType() == MsgReplyDetailEntity.reply_msg_post){
			itemView.getMsgAuthorAnswerText().setVisibility(View.GONE);
			buffer.append("回复你的帖子: ");
		}  else if(entity.getReplyType() == MsgReplyDetailEntity.reply_msg_reply_other_reply){
			itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
			String atName = entity.getReplyOtherAtName();
			// A null @ name becomes empty, which renders as "评论@: …".
			if(atName == null){
				atName = "";
			}
			String content = entity.getReplyOtherContent();
			
			String authorMsg = String.format("评论@%s: <font color='#333333'>%s</font>", atName, content);
			itemView.getMsgAuthorAnswerText().appendHtmlString(authorMsg);
			itemView.getMsgAuthorAnswerText().showSmile();
			buffer.append("在帖子: ");
		}
		
		if(entity.getPostType() == MsgReplyDetailEntity.TYPE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_VOTE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_PICTRURE_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_VIDEO_POST ||
				entity.getPostType() == MsgReplyDetailEntity.TYPE_LIVE_VIDEO_POST){
			buffer.append(entity.getPostsSubject());
		} else {
			buffer.append(context.getResources().getString(R.string.msg_post_notdefine));
		}
		// The reply button is hidden if either the post or the referenced content has been
		// deleted.
		if(entity.isDeletePost() || entity.isDeleteOtherContent()){
			itemView.getMsgReplyImg().setVisibility(View.GONE);
		} else {
			itemView.getMsgReplyImg().setVisibility(View.VISIBLE);
		}
		
		itemView.getMsgPostsText().setText(buffer.toString());
		itemView.getMsgPostsText().showSmile();
	}
	
	
	private void setReplyGoodMsg(MsgReplyItemView itemView, MsgReplyDetailEntity entity){		
		// The like count goes in through %s, and a separate like icon replaces the heart drawable.
		itemView.showHeartText(String.format("你收到%s个赞", entity.getReplyGoodCount()));
        itemView.getHeartText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_reply_good_heart, 0); 
        
        StringBuffer fromsBuffer = new StringBuffer();
		fromsBuffer.append("来自: ");
		String[] users = entity.getReplyGoodFroms();
		if(users != null){
			for(int i=0;i<users.length;++i){
				fromsBuffer.append("@"+users[i]);
				if(i != users.length-1){
					fromsBuffer.append("、");
				}
			}
		}
		
		// Unlike post replies, the liked comment is always quoted, and the likers' names are shown
		// on the from-user line.
		itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
		String authorMsg = String.format("你的评论: <font color='#333333'>%s</font>", entity.getReplyContent());
		itemView.getMsgAuthorAnswerText().appendHtmlString(authorMsg);
		itemView.getMsgAuthorAnswerText().showSmile();
		
		itemView.getFromUserTxt().setVisibility(View.VISIBLE);
		itemView.getFromUserTxt().setText(fromsBuffer.toString());
		
		// The posts line is made visible explicitly here, and the reply button is always hidden
		// for liked-comment rows.
		itemView.getMsgPostsText().setVisibility(View.VISIBLE);
		String postsStr = "在帖子: ";
		postsStr += entity.getPostContent();
		itemView.getMsgPostsText().setText(postsStr);
		itemView.getMsgPostsText().showSmile();
		
		itemView.getMsgReplyImg().setVisibility(View.GONE);
	}
	
	/**
	 * Loads the avatar asynchronously through BitmapLoader with the "type_circle_head" style; it
	 * is public, so code outside the adapter can reuse it.
	 */
	public void setUserImg(ImageView imageView, String iconUrl){
        BitmapLoader.execute(iconUrl, imageView, "type_circle_head");
    }

}
