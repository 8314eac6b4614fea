/*
 * Feeds a horizontal topic strip: one cell per MineTopicItemEntity followed, when the
 * TopicAddEntity is visible, by one button cell. Positions below the list size map to topics and
 * the rest to the button, and getItemViewType uses the same split, so a recycled view always
 * carries the matching holder. Topic cells show a title, an icon, an unread badge and an optional
 * vote animation. The button cell shows its label or a loading animation and reports taps through
 * OnAddClickListener.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class MineTopicHorizenAdapter extends BaseAdapter{
	
	private static final int TYPE_TOPIC = 0;
	private static final int TYPE_ADD = 1;
	
	private Activity _activity;
	private List<MineTopicItemEntity> _topicList;
	private TopicAddEntity _topicAddEntity;
	
	private OnAddClickListener _onAddClickListener;
	
	public MineTopicHorizenAdapter(Activity activity, List<MineTopicItemEntity> topicList, TopicAddEntity addEntity, OnAddClickListener onAddClickListener) {
		_activity = activity;
		_topicList = topicList;
		_topicAddEntity = addEntity;
		_onAddClickListener = onAddClickListener;
	}

	@Override
	public int getCount() {
		// For example, 4 topics with the button visible give 5 cells, the last being the button;
		// with the button hidden they give 4.
		return _topicAddEntity.getVisible() ? _topicList.size()+1 : _topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < _topicList.size() ? _topicList.get(position) : _topicAddEntity;
	}

	@Override
	public long getItemId(int position) {
		// Every position returns 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two layouts, topic and button, so a convertView handed back was always inflated for the
		// same type as the position.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object entity = getItem(position);
		if(entity instanceof MineTopicItemEntity) {
			return TYPE_TOPIC;
		}else {
			return TYPE_ADD;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object entity = getItem(position);
		return entity instanceof MineTopicItemEntity ? 
				getTopicView((MineTopicItemEntity)entity, convertView, parent) :
					getAddView((TopicAddEntity)entity, convertView, parent);
	}
	
	private View getTopicView(MineTopicItemEntity entity, View convertView, ViewGroup parent) {
		TopicViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new TopicViewHolder();
			convertView = LayoutInflater.from(_activity).inflate(
					R.layout.item_mine_topic, parent, false);
			viewHolder._iconImg = (ImageView) convertView.findViewById(R.id.mine_topic_img_icon);
			viewHolder._voteRefreshImg = (ImageView) convertView.findViewById(R.id.mine_topic_img_vote_refresh);
			viewHolder._nameTxt = (TextView) convertView.findViewById(R.id.mine_topic_txt_name);
			viewHolder._newTxt = (TextView) convertView.findViewById(R.id.mine_topic_txt_new);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (TopicViewHolder) convertView.getTag();
		}
		
		viewHolder._nameTxt.setText(entity.getTopicEntity().getTopicTitle());
		setIconImg(viewHolder._iconImg, entity.getTopicEntity().getTopicImg());
		// Badge: counts above 99 show "99+" on the circle background, 1 to 99 show the number, and
		// 0 or less hides it. For example, 150 shows 99+ and 7 shows 7.
		if(entity.getCount() > 99) {
			viewHolder._newTxt.setBackgroundResource(R.drawable.message_circle);
			viewHolder._newTxt.setVisibility(View.VISIBLE);
			viewHolder._newTxt.setText("99+");
		}else if(entity.getCount() > 0) {
			viewHolder._newTxt.setBackgroundResource(R.drawable.navi_new_tip_big);
			viewHolder._newTxt.setVisibility(View.VISIBLE);
			viewHolder._newTxt.setText(entity.getCount()+"");
		}else {
			viewHolder._newTxt.setVisibility(View.GONE);
		}
		if(entity.isVoteRefresh()) {
			showVoteRefresh(viewHolder._voteRefreshImg);
		}else {
			hideVoteRefresh(viewHolder._voteRefreshImg);
		}
		return convertView;
	}
	
	private void showVoteRefresh(ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		// The image's background must be an AnimationDrawable or the cast fails; the isRunning
		// check keeps a running animation from being restarted.
		AnimationDrawable animation = (AnimationDrawable)imageView.getBackground();
		if(!animation.isRunning()) {
			if(DeviceInfo.getVersionSDK() >= 11) {
				animation.start();
			}else {
				// older platforms need the start posted to the message queue
				Handler handler = new Handler();
				handler.post(animation);
			}
		}
	}
	
	private void hideVoteRefresh(ImageView imageView) {
		imageView.setVisibility(View.GONE);
		AnimationDrawable animation = (AnimationDrawable)imageView.getBackground();
		if(animation.isRunning()) {
			animation.stop();
		}
	}

	private void setIconImg(ImageView iconImg, String url){
		if(!TextUtils.isEmpty(url)){
			// An empty or null url shows the placeholder image instead of loading anything.
			NBitmapLoader.execute(GmqUrlUtil.getSizeUrl(url, 1), iconImg, "type_round_8");
		}else{
			iconImg.setImageResource(R.drawable.empty);
		}
	}
	
	private View getAddView(TopicAddEntity entity, View convertView, ViewGroup parent) {
		AddViewHolder viewHolder;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(_activity).inflate(
					R.layout.item_mine_topic_add, parent, false);
			viewHolder = new AddViewHolder();
			viewHolder._addTxt = (TextView) convertView.findViewById(R.id.mine_topic_add_txt_add);
			viewHolder._loadingImg = (ImageView) convertView.findViewById(R.id.mine_topic_add_img_loading);
			viewHolder._loadingTxt = (TextView) convertView.findViewById(R.id.mine_topic_add_txt_loading);
			// The label and click listener are set only when the cell is inflated. The listener
			// reads the adapter's own _topicAddEntity, not the entity passed in, and each adapter
			// holds a single button entity.
			viewHolder._addTxt.setText(entity.getTxt());
			convertView.setTag(viewHolder);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps while loading are dropped here, on top of the loading check in the
					// listener itself.
					if(_onAddClickListener != null && !_topicAddEntity.getLoading()) {
						_onAddClickListener.onAddClick(_topicAddEntity);
					}
				}
			});
			
		}else {
			viewHolder = (AddViewHolder) convertView.getTag();
		}
		
		// While loading, the label is swapped for the spinner image and text, and the animation is
		// started or stopped to match.
		if(entity.getLoading()) {
			viewHolder._addTxt.setVisibility(View.GONE);
			viewHolder._loadingImg.setVisibility(View.VISIBLE);
			viewHolder._loadingTxt.setVisibility(View.VISIBLE);
			startLoading(viewHolder._loadingImg);
		}else {
			viewHolder._addTxt.setVisibility(View.VISIBLE);
			viewHolder._loadingImg.setVisibility(View.GONE);
			viewHolder._loadingTxt.setVisibility(View.GONE);
			stopiLoading(viewHolder._loadingImg);
		}
		return convertView;
	}
	
	private void startLoading(ImageView loadingImg) {
		AnimationDrawable animation = (AnimationDrawable)loadingImg.getBackground();
		if(!animation.isRunning()) {
			animation.start();
		}
	}
	
	private void stopiLoading(ImageView loadingImg) {
		AnimationDrawable animation = (AnimationDrawable)loadingImg.getBackground();
		if(animation.isRunning()) {
			animation.stop();
		}
	}
	
	/**
	 * Kept in the cell's tag so that rebinding a recycled cell skips findViewById.
	 */
	private static class TopicViewHolder {
		private ImageView _iconImg;
		private ImageView _voteRefreshImg;
		private TextView _nameTxt;
		private TextView _newTxt;
	}
	
	private static class AddViewHolder {
		private TextView _addTxt;
		private ImageView _loadingImg;
		private TextView _loadingTxt;
	}
	
	public interface OnAddClickListener{
		public void onAddClick(TopicAddEntity entity);
	}

}
