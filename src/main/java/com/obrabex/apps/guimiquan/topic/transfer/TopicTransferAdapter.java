/*
 * Binds each TopicTransferEntity to a row showing the sender's avatar, level mark, name line and
 * topic title. The entity's type and status decide which action buttons and which accepted text
 * appear. Rows are recycled through an ItemTopicTransferView holder kept as the view tag, so every
 * bind must reset visibility and listeners. Accept and ignore clicks pass the row position and
 * entity to the TopicTransferOperateCallack given to the constructor; TopicTransferActivity
 * supplies its TopicTransferOperate. The list is held by reference, so the owner's changes show
 * after notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.topic.transfer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.List;

public class TopicTransferAdapter extends BaseAdapter{
	
	private Activity activity = null;
	/**
	 * The caller's list instance, read directly by getCount, getItem and getView.
	 */
	private List<TopicTransferEntity> transferEntities = null;
	private TopicTransferOperateCallack callback;
	
	public interface TopicTransferOperateCallack{
		void onAcceptTopic(int position,TopicTransferEntity positionTopicEntity);
		void onIngoreTopic(int position,TopicTransferEntity positionTopicEntity);
	}
	
	public TopicTransferAdapter(Activity activity,List<TopicTransferEntity> transferList,TopicTransferOperateCallack callback){
		this.activity = activity;
		transferEntities = transferList;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return transferEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return transferEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows are inserted or removed.
		return position;
	}
	
	/**
	 * Holds the views of one inflated row so that recycled rows skip the findViewById lookups.
	 */
	private class ItemTopicTransferView{
		private View view;
		private ImageView icon;
		private TextView nameText;
		private TextView content;
		private TextView acceptBtn;
		private TextView ignoreBtn;
		private TextView acceptText;
		private ImageView levelMark;
		
		public View getView(){
			return view;
		}
		
		public ItemTopicTransferView(ViewGroup parent){
			view = LayoutInflater.from(TopicTransferAdapter.this.activity).inflate(R.layout.item_topictransfer, parent, false);
			icon = (ImageView)view.findViewById(R.id.itemtopictransfer_icon);
			nameText = (TextView)view.findViewById(R.id.itemtopictransfer_nickname);
			content = (TextView)view.findViewById(R.id.itemtopictransfer_content);
			acceptBtn = (TextView)view.findViewById(R.id.itemtopictransfer_accept_btn);
			ignoreBtn= (TextView)view.findViewById(R.id.itemtopictransfer_ignore_btn);
			acceptText = (TextView)view.findViewById(R.id.itemtopictransfer_accept);
			levelMark = (ImageView)view.findViewById(R.id.itemtopictransfer_levmark);

		}
		
		/**
		 * Sets the listener on every bind so a recycled row opens the current author's zone, not
		 * an earlier one's.
		 */
		private void iconClick(final PostAuthorEntity auther){
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneActivity.startActivityToZoneMain(activity,auther.getId(),0,auther.getStatus());
				}
			});
		}
		
		/**
		 * Captures the position and entity at bind time; rebinding the row replaces the listener.
		 */
		private void acceptOnClick(final int position,final TopicTransferEntity entity){
			acceptBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(callback != null){
						callback.onAcceptTopic(position,entity);
					}
				}
			});
		}

		private void ignoreOnClick(final int position,final TopicTransferEntity entity){
			ignoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callback != null){
						callback.onIngoreTopic(position,entity);
					}
					
				}
			});
		}
		
		/**
		 * Requires a non-null author entity, since its icon, level and nickname are read
		 * unconditionally.
		 */
		public void setItemData(int position,TopicTransferEntity entity){
			PostAuthorEntity postAuthorEntity = entity.getAuthorEntity();
			String headStr = postAuthorEntity.getIcon();
			levelMark.setImageResource(UserLevel.getLevImageSourse(postAuthorEntity.getLevel()));
			
			BitmapLoader.execute(headStr, icon, "type_circle_head");
			iconClick(postAuthorEntity);
			String nickName = "";
			// Black is the default content colour; only status 2 of type 1 changes it.
			int aceeptColor = activity.getResources().getColor(R.color.blackcolor);
			// type 1：收到圈子转让；type 2：对方已接受转让
			if(entity.getType() == 1){
				nickName = postAuthorEntity.getNickName() + "：转让圈子";
				int statusCode = entity.getStatus();
				// Status 0 (pending) shows both buttons, 1 (accepted) shows only the accepted
				// text, and 2 (group deleted) shows only ignore with a deleted notice in another
				// colour.
				if(statusCode == 0){
					showAcceptBtn();
					showIgnoreBtn();
					hideAcceptedText();
					content.setText("#" + entity.getTopicTitle() + "#");
					acceptOnClick(position, entity);
					ignoreOnClick(position, entity);
				}else if(statusCode == 1){
					hideAcceptBtn();
					hideIgnoreBtn();
					showAcceptedText();
					content.setText("#" + entity.getTopicTitle() + "#");
				}else if(statusCode == 2){
					aceeptColor =  activity.getResources().getColor(R.color.group_topic_live_color);
					hideAcceptBtn();
					showIgnoreBtn();
					hideAcceptedText();
					ignoreOnClick(position, entity);
					content.setText("该圈子已被删除...");
				}
				
				content.setTextColor(aceeptColor);
				nameText.setText(nickName);
			}else if(entity.getType() == 2){
				nickName = postAuthorEntity.getNickName() + "：已接受你的圈子";
				content.setText("#" + entity.getTopicTitle() + "#");
				aceeptColor = activity.getResources().getColor(R.color.blackcolor);
				content.setTextColor(aceeptColor);
				hideAcceptBtn();
				hideIgnoreBtn();
				hideAcceptedText();
				nameText.setText(nickName);
			}
		}

		private void hideAcceptBtn(){
			acceptBtn.setVisibility(View.GONE);
		}
		
		private void showAcceptBtn(){
			acceptBtn.setVisibility(View.VISIBLE);
		}
		
		private void showIgnoreBtn(){
			ignoreBtn.setVisibility(View.VISIBLE);
		}
		
		private void hideIgnoreBtn(){
			ignoreBtn.setVisibility(View.GONE);
		}
		
		private void showAcceptedText(){
			acceptText.setVisibility(View.VISIBLE);
		}
		
		private void hideAcceptedText(){
			acceptText.setVisibility(View.GONE);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemTopicTransferView holder = null;
		View view = null;
		// Inflates a new row only when no recycled view is offered; otherwise it reuses the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ItemTopicTransferView(parent);
			view = holder.getView();
			view.setTag(holder);
		} else {
			holder = (ItemTopicTransferView) convertView.getTag();
			view = convertView;
		}
		holder.setItemData(position, transferEntities.get(position));
		return view;
	}

}
