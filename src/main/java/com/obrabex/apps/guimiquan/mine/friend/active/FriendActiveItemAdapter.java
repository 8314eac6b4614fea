/*
 * Backs a list of a friend's activity entries, using one row layout for each kind of item the
 * friend acted on. getItemViewType checks the runtime class of each entry's passive object and
 * maps it to a type code from 0 to 7. getView then dispatches on that code to a private builder.
 * Each builder creates or recycles a matching FriendActive*View holder, keeps it as the row's tag,
 * and calls its renderView with the entry. Vote rows pass approve and oppose events, with the row
 * position, to the listener set through setOnVoteItemLinstener.
 */
package com.obrabex.apps.guimiquan.mine.friend.active;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActiveArticleView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActiveLivePlaybackView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActivePhotoView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActivePostDefaultView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActivePostView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActiveTopicView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActiveVideoView;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActiveVoteView;

import java.util.List;

public class FriendActiveItemAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The caller's list is kept as passed rather than copied into the adapter, so later edits to
	 * it show up once the host notifies the adapter of the change.
	 */
	private List<UserActiveItemEntity<BaseItemEntity>> activeItemList;
	/**
	 * May stay null; vote events are then dropped by the null checks in getVoteView.
	 */
	private OnVoteItemLinstener onVoteItemListener;

	/**
	 * Callback for vote rows. The position given is the adapter position the row had when it was
	 * last rendered.
	 */
	public interface OnVoteItemLinstener{
		void onApprove(VoteItemEntity voteItem, int position);
		void onOppose(VoteItemEntity voteItem, int position);
	}
	
	public void setOnVoteItemLinstener(OnVoteItemLinstener voteItemLinstener){
		this.onVoteItemListener = voteItemLinstener;
	}
	
	public FriendActiveItemAdapter(Activity activity, List<UserActiveItemEntity<BaseItemEntity>> activeItemList){
		this.activity = activity;
		this.activeItemList = activeItemList;
	}
	
	@Override
	public int getCount() {
		return activeItemList.size();
	}

	@Override
	public UserActiveItemEntity<? extends BaseItemEntity> getItem(int position) {
		return activeItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Must cover every code getItemViewType can return, 0 through 7, because ListView keeps one
	 * recycle pool per type and expects each code to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}
	
	/**
	 * The checks run top to bottom and the first matching class wins, so if one entity class
	 * extends another, the subclass has to be tested first. A passive object that matches none of
	 * them, including null (instanceof is false for null), falls to type 1. For example, a
	 * VoteItemEntity gives 3, which getView routes to getVoteView.
	 */
	@Override
	public int getItemViewType(int position) {
		BaseItemEntity passiveObject = getItem(position).getPassiveObject();
		if(passiveObject instanceof LivePlaybackItemEntity){
			return 7;
		}else if(passiveObject instanceof ArticleItemEntity){
			return 6;
		}else if(passiveObject instanceof VideoItemEntity){
			return 5;
		}else if(passiveObject instanceof TopicItemEntity){
			return 0;
		}else if(passiveObject instanceof VoteItemEntity){
			return 3;
		}else if(passiveObject instanceof PhotoItemEntity){
			return 4;
		}else if(passiveObject instanceof TextItemEntity){
			return 2;
		}
		return 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ListView hands back as convertView only a row built for the same view type. That is why
		// each builder below can cast the tag to its own holder class without checking.
		int type = getItemViewType(position);
		if(type == 0){
			return getTopicView(position, convertView, parent);
		}else if(type == 3){
			return getVoteView(position, convertView, parent);
		}else if(type == 2){
			return getPostView(position, convertView, parent);
		}else if(type == 4){
			return getPhotoView(position, convertView, parent);
		}else if(type == 5){
			return getVideoView(position, convertView, parent);
		}else if(type == 6){
			return getArticleView(position, convertView, parent);
		}else if(type == 7){
			return getLivePlaybackView(position, convertView, parent);
		}
		// Type 1 and any other unmatched code end up in the default post layout.
		return getDefaultPostView(position, convertView, parent);
	}
	
	/**
	 * Every builder follows the same pattern. A fresh row builds the holder, takes its root view
	 * and tags the root with the holder. A recycled row gets the holder back from the tag. Either
	 * way, the current entry is then rendered into it.
	 */
	private View getDefaultPostView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActivePostDefaultView friendActivePostView;
		View view = convertView;
		if(null == view){
			friendActivePostView = new FriendActivePostDefaultView(activity, parent);
			view = friendActivePostView.getView();
			view.setTag(friendActivePostView);
		}else{
			friendActivePostView = (FriendActivePostDefaultView)view.getTag();
		}
		// The raw cast lets any entry reach the default holder, since type 1 rows have no fixed
		// passive class.
		friendActivePostView.renderView((UserActiveItemEntity)entity);
		return view;
	}
	
	private View getPostView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActivePostView friendActivePostView;
		View view = convertView;
		if(null == view){
			friendActivePostView = new FriendActivePostView(activity, parent);
			view = friendActivePostView.getView();
			view.setTag(friendActivePostView);
		}else{
			friendActivePostView = (FriendActivePostView)view.getTag();
		}
		friendActivePostView.renderView((UserActiveItemEntity<TextItemEntity>)entity);
		return view;
	}

	private View getTopicView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActiveTopicView friendActiveTopicView;
		View view = convertView;
		if(null == view){
			friendActiveTopicView = new FriendActiveTopicView(activity, parent);
			view = friendActiveTopicView.getView();
			view.setTag(friendActiveTopicView);
		}else{
			friendActiveTopicView = (FriendActiveTopicView)view.getTag();
		}
		friendActiveTopicView.renderView((UserActiveItemEntity<TopicItemEntity>)entity);
		return view;
		
	}
	
	private View getVoteView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActiveVoteView friendActiveVoteView;
		View view = convertView;
		if(null == view){
			friendActiveVoteView = new FriendActiveVoteView(activity, parent);
			view = friendActiveVoteView.getView();
			view.setTag(friendActiveVoteView);
		}else{
			friendActiveVoteView = (FriendActiveVoteView)view.getTag();
		}
		// A new listener is attached on every call and replaces the one from the row's earlier
		// use, so the position it captures is the one this row now shows.
		friendActiveVoteView.setOnVoteListener(new VoteView.OnVoteLinstener() {
			
			@Override
			public void onOppose(VoteItemEntity voteItem) {
				// The null check lets the adapter work when no vote listener was ever set.
				if(onVoteItemListener != null){
					onVoteItemListener.onOppose(voteItem, position);
				}
			}
			
			@Override
			public void onApprove(VoteItemEntity voteItem) {
				if(onVoteItemListener != null){
					onVoteItemListener.onApprove(voteItem, position);
				}
			}
		});
		friendActiveVoteView.renderView((UserActiveItemEntity<VoteItemEntity>)entity);
		return view;
	}

	
	private View getPhotoView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActivePhotoView friendActivePhotoView;
		View view = convertView;
		if(null == view){
			friendActivePhotoView = new FriendActivePhotoView(activity, parent);
			view = friendActivePhotoView.getView();
			view.setTag(friendActivePhotoView);
		}else{
			friendActivePhotoView = (FriendActivePhotoView)view.getTag();
		}
		friendActivePhotoView.renderView((UserActiveItemEntity<PhotoItemEntity>)entity);
		return view;
	}
	
	private View getVideoView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActiveVideoView friendActiveVideoView;
		View view = convertView;
		if(null == view){
			friendActiveVideoView = new FriendActiveVideoView(activity, parent);
			view = friendActiveVideoView.getView();
			view.setTag(friendActiveVideoView);
		}else{
			friendActiveVideoView = (FriendActiveVideoView)view.getTag();
		}
		friendActiveVideoView.renderView((UserActiveItemEntity<VideoItemEntity>)entity);
		return view;
	}
	
	private View getArticleView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActiveArticleView friendActiveArticleView;
		View view = convertView;
		if(null == view){
			friendActiveArticleView = new FriendActiveArticleView(activity, parent);
			view = friendActiveArticleView.getView();
			view.setTag(friendActiveArticleView);
		}else{
			friendActiveArticleView = (FriendActiveArticleView)view.getTag();
		}
		friendActiveArticleView.renderView((UserActiveItemEntity<ArticleItemEntity>)entity);
		return view;
	}
	
	private View getLivePlaybackView(final int position, View convertView, ViewGroup parent){
		final UserActiveItemEntity<? extends BaseItemEntity> entity = getItem(position);
		FriendActiveLivePlaybackView friendActiveLivePlaybackView;
		View view = convertView;
		if(null == view){
			friendActiveLivePlaybackView = new FriendActiveLivePlaybackView(activity, parent);
			view = friendActiveLivePlaybackView.getView();
			view.setTag(friendActiveLivePlaybackView);
		}else{
			friendActiveLivePlaybackView = (FriendActiveLivePlaybackView)view.getTag();
		}
		friendActiveLivePlaybackView.renderView((UserActiveItemEntity<LivePlaybackItemEntity>)entity);
		return view;
	}
	
}
