/*
 * Adapter for a mixed list with three row kinds: title text rows, topic rows, and a fixed
 * classification entry used for any other object. getItemViewType picks the kind from the item's
 * runtime class, and getView hands off to a builder for that kind, reusing convertView when one is
 * given. Topic rows fill a ViewHolder from the item's topic entity. In recommend mode, or when the
 * user already follows or owns the topic, the row shows the new-post count, owner badge and arrow.
 * Otherwise it shows a follow button, whose successful follow is reported back through
 * FocusCallback.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

import java.util.List;

public class MineTopicAdapter extends BaseAdapter {
	/**
	 * Receives the item whose follow request succeeded, and only while the activity is not
	 * finishing.
	 */
	public interface FocusCallback{
		public void focusSuccess(MineTopicItemEntity entity);
	}
	private Activity _activity;
	private List<Object> _dataList;
	private FocusCallback _callback;
	/**
	 * When true, every topic row uses the followed layout and no follow button is shown.
	 */
	private boolean _isRecommend;
	
	public MineTopicAdapter(Activity activity, List<Object> dataList,FocusCallback callback, boolean isRecommend) {
		this._activity = activity;
		this._dataList = dataList;
		this._callback = callback;
		this._isRecommend = isRecommend;
	}
	
	@Override
	public int getCount() {
		return _dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return _dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Must match the three values getItemViewType returns (0 to 2), so the list only recycles a
	 * view into a row of the same kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position); 
		if(item instanceof MineTopicTagEntity){
			return 0;
		}else if(item instanceof MineTopicItemEntity){
			return 1;
		}else{
			return 2;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch(type){
		case 0:
			return getTopicTagView(position,convertView);
		case 1:
			return getTopicItemView(position,convertView,parent);
		case 2:
			return getTopicClassificationEntryView(position,convertView,parent);
		default:
			return convertView;
		}
	}
	
	/**
	 * The ViewHolder is kept in the view's tag, so a recycled row skips findViewById and is only
	 * rebound by setData.
	 */
	private View getTopicItemView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(_activity).inflate(R.layout.view_mine_topic_item, parent,
					false);
			viewHolder = initViewHolder(view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		setData(position,viewHolder);
		
		return view;
	}
	
	/**
	 * A recycled view for this type was always built by initTitleView, which is why the TextView
	 * cast is valid.
	 */
	private View getTopicTagView(int position,View convertView){
		View view;
		if(convertView == null){
			view = initTitleView();
		}else{
			view = convertView;
		}
		MineTopicTagEntity tag = (MineTopicTagEntity) getItem(position);
		((TextView)view).setText(tag.getTag());
		return view;
	}
	
	/**
	 * The entry row carries no item data, so a recycled view is returned unchanged.
	 */
	private View getTopicClassificationEntryView(int position,View convertView,ViewGroup parent){
		View view = convertView;
		if(view == null){
			view = LayoutInflater.from(_activity).inflate(R.layout.view_mine_topic_classification_entry, parent, false);
		}
		return view;
	}
	
	/**
	 * Built in code rather than inflated. The padding is 15dp on the left and 8dp top and bottom,
	 * converted to pixels for the device density.
	 */
	private View initTitleView(){
		TextView view = new TextView(_activity);
		view.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT) );
		int verticalPadding = GmqUtil.dp2px(_activity, 8f);
		view.setPadding(GmqUtil.dp2px(_activity, 15f), verticalPadding, 0, verticalPadding);
		view.setTextColor(_activity.getResources().getColor(R.color.c1));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		view.setBackgroundColor(_activity.getResources().getColor(R.color.c2));
		return view;
	}

	private static class ViewHolder {
		private ImageView _iconImg;
		private ImageView _ownImg;
		private ImageView _voteRefreshImg;
		private ImageView _arrowImg;
		private TextView _newTxt;
		private TextView _nameTxt;
		private TextView _focusNumTxt;
		private TextView _postNumTxt;
		private ColorChangeButton _focusBtn;
		private TextView _lastFollowTimeTxt;
	}
	
	private ViewHolder initViewHolder(View view){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder._iconImg = (ImageView)view.findViewById(R.id.mine_topic_item_icon_img);
		viewHolder._ownImg = (ImageView)view.findViewById(R.id.mine_topic_item_own_img);
		viewHolder._voteRefreshImg = (ImageView)view.findViewById(R.id.mine_topic_item_vote_refresh_img);
		viewHolder._arrowImg = (ImageView)view.findViewById(R.id.mine_topic_item_arrow_img);
		viewHolder._newTxt = (TextView)view.findViewById(R.id.mine_topic_item_new_txt);
		viewHolder._nameTxt = (TextView)view.findViewById(R.id.mine_topic_item_name_txt);
		viewHolder._focusNumTxt = (TextView)view.findViewById(R.id.mine_topic_item_focus_num_txt);
		viewHolder._postNumTxt = (TextView)view.findViewById(R.id.mine_topic_item_post_num_txt);
		viewHolder._focusBtn = (ColorChangeButton)view.findViewById(R.id.mine_topic_item_focus_btn);
		viewHolder._lastFollowTimeTxt = (TextView)view.findViewById(R.id.mine_topic_item_time_txt);
		return viewHolder;
	}
	
	/**
	 * Counts above 999 are capped. For example, 1500 shows "999+", 42 shows "42", and zero or a
	 * negative count hides the badge.
	 */
	private void showNewCountIfNeed(int newCount, TextView newTxt){
		if(newCount > 999){
			newTxt.setVisibility(View.VISIBLE);
			newTxt.setText("999+");
		}else if (newCount > 0) {
			newTxt.setVisibility(View.VISIBLE);
			newTxt.setText(String.valueOf(newCount));
		} else {
			newTxt.setVisibility(View.GONE);
		}
	}
	
	private void showVoteRefreshIfNeed(boolean showRefrech,ImageView animImg){
		if(showRefrech){
			showVoteRefresh(animImg);
		}else{
			hideVoteRefresh(animImg);
		}
	}
	
	/**
	 * The image's background must be an AnimationDrawable, or the cast fails. Checking isRunning
	 * avoids restarting the animation when a recycled row is bound again.
	 */
	private void showVoteRefresh(ImageView animImg){
		animImg.setVisibility(View.VISIBLE);
		AnimationDrawable refreshAnim = (AnimationDrawable)animImg.getBackground();
		if(refreshAnim.isRunning()){
			return;
		}else{
			refreshAnim.start();
		}
	}

	
	/**
	 * Stops the animation as well as hiding the image, so a recycled row that no longer needs it
	 * does not keep animating.
	 */
	private void hideVoteRefresh(ImageView animImg){
		animImg.setVisibility(View.GONE);
		AnimationDrawable refreshAnim = (AnimationDrawable)animImg.getBackground();
		if(!refreshAnim.isRunning()){
			return;
		}else{
			refreshAnim.stop();
		}
	}
	
	private void showOwnerIfNeed(boolean isOwner, ImageView ownImg){
		if(isOwner){
			ownImg.setVisibility(View.VISIBLE);
		}else{
			ownImg.setVisibility(View.GONE);
		}
	}
	

	/**
	 * A non-empty URL is rewritten to a sized variant before loading. An empty one shows the
	 * default topic image and clears any click listener left from an earlier binding.
	 */
	private void showImage(ImageView img, String url){
		if(!TextUtils.isEmpty(url)){
			url = GmqUrlUtil.getSizeUrl(url, 1);
			BitmapLoader.execute(url, img, "type_topic_round");
		}else{
			img.setOnClickListener(null);
			img.setImageResource(R.drawable.timeline_topic);
		}
	}
	
	/**
	 * A new instance is attached to the follow button each time a row is bound in follow mode.
	 */
	private class BtnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Swaps the icon for pressed state. Returning false lets the click listener still
			// receive the event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.topic_search_icon_focus_pre, 0, 0, 0);
				v.setPressed(true);
			} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.topic_search_icon_focus_normal, 0, 0, 0);
				v.setPressed(false);
			}
			return false;
		}
	}
	
	/**
	 * The entity is captured when the listener is built, so a click acts on that item even if the
	 * list changes later. Only a successful follow is handled; failures and unfollow results are
	 * ignored.
	 */
	private ShowFocusListener createFocusListener(final int position) {
		final MineTopicItemEntity entity = (MineTopicItemEntity)_dataList.get(position);
		return new ShowFocusListener(_activity, entity.getTopicEntity(),
				new ShowFocusListener.Callback() {

					@Override
					public void onFocusSuccess() {
						if (_activity == null
								|| _activity.isFinishing()) {
							return;
						}  
						_callback.focusSuccess(entity);
					}

					@Override
					public void onFocusFailed(int errorCode) { }

					@Override
					public void onCancelFocusSuccess() { }

					@Override
					public void onCancelFocusFailed(int errorCode) { }
				});

	}
	
	/**
	 * Because rows are recycled, both branches below set the visibility of every optional view, so
	 * a row that switches between modes shows nothing left over from its earlier binding.
	 */
	private void setData(int position, ViewHolder viewHolder) {
		MineTopicItemEntity entity = (MineTopicItemEntity)getItem(position);
		TopicItemEntity topicEntity = entity.getTopicEntity();
		PostMyEntity myEntity = topicEntity.getMyEntity();
		viewHolder._nameTxt.setText(topicEntity.getTopicTitle());
		viewHolder._focusNumTxt.setText(GmqUtil.convertNumberToThousand(topicEntity.getFocuses()));
		viewHolder._postNumTxt.setText(GmqUtil.convertNumberToThousand(topicEntity.getFollows()));
		showImage(viewHolder._iconImg, topicEntity.getTopicImg());
		showVoteRefreshIfNeed(entity.isVoteRefresh(),viewHolder._voteRefreshImg);
		// A positive last-follow time is formatted with an "updated" suffix. Zero or less shows
		// the no-updates text instead.
		if(topicEntity.getLastFollow() > 0){
			viewHolder._lastFollowTimeTxt.setText(String.format("%s 更新", 
					GmqTimeUtil.getGmqPostTimeStringBysec(topicEntity.getLastFollow())));
		}else{
			viewHolder._lastFollowTimeTxt.setText("暂无更新");
		}
		if(_isRecommend || myEntity.isFocused() || myEntity.isOwned()){
			//面板、已关注、是新帖、楼主都显示
			showNewCountIfNeed(entity.getCount(), viewHolder._newTxt);
			showOwnerIfNeed(myEntity.isOwned(), viewHolder._ownImg);
			viewHolder._focusBtn.setVisibility(View.GONE);
			viewHolder._arrowImg.setVisibility(View.VISIBLE);
			return;
		}
		viewHolder._newTxt.setVisibility(View.GONE);
		viewHolder._ownImg.setVisibility(View.GONE);
		viewHolder._arrowImg.setVisibility(View.GONE);
		viewHolder._focusBtn.setVisibility(View.VISIBLE);
		viewHolder._focusBtn.setOnTouchListener(new BtnTouchListener());
		// Without a callback, no click listener is attached to the follow button.
		if(_callback != null){
			viewHolder._focusBtn.setOnClickListener(createFocusListener(position));
		}
	}
	
}
