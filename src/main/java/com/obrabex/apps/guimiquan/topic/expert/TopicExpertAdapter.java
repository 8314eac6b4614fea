/*
 * Adapts a list of member entries for a ListView. Each row is inflated once, and its child views
 * are cached in a ViewHolder stored as the row's tag. initData then refills the cached views for
 * whatever position the row is reused at. Icon loading and most text formatting are handed to
 * TopicExpertLogic. Every item must be a TopicExpertUserEntity, because initData casts without
 * checking.
 */
package com.obrabex.apps.guimiquan.topic.expert;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;

import java.util.List;

public class TopicExpertAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The list is stored by reference, not copied. Rows reflect whatever the owner has put in it
	 * the next time the list asks for views.
	 */
	private List<BaseItemEntity> entities;
	private TopicExpertLogic logic;

	TopicExpertAdapter(Activity activity, List<BaseItemEntity> entities) {
		this.activity = activity;
		this.entities = entities;
		
		logic = new TopicExpertLogic(activity);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list contents change.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A recycled row already carries its holder in the tag. Only a fresh inflate needs the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_topic_expert_adapter_item_layout, parent, false);
			viewHolder = initViewHolder(convertView, parent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =  (ViewHolder) convertView.getTag();
		}
		
		initData(position, viewHolder);
		
		return convertView;
	}
	
	private ViewHolder initViewHolder(View contentView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.iconImgView = (ImageView) contentView.findViewById(R.id.topic_expert_adapter_icon_img);
		viewHolder.levelImgView = (ImageView) contentView.findViewById(R.id.topic_expert_adapter_level_img);
		viewHolder.onlineImgView = (ImageView) contentView.findViewById(R.id.topic_expert_adapter_online_img);
		viewHolder.hometownTxt = (TextView) contentView.findViewById(R.id.topic_expert_adapter_hometown_txt);
		viewHolder.usernameTxt = (TextView) contentView.findViewById(R.id.topic_expert_adapter_username_txt);
		viewHolder.tagTxt = (TextView) contentView.findViewById(R.id.topic_expert_adapter_tag_txt);
		viewHolder.ageTxt = (TextView) contentView.findViewById(R.id.topic_expert_adapter_age_txt);
		viewHolder.constellationTxt = (TextView) contentView.findViewById(R.id.topic_expert_adapter_constellation_txt);
		viewHolder.statesTxt = (TextView) contentView.findViewById(R.id.topic_expert_adapter_states_txt);
		viewHolder.labelTxt = (TextView) contentView.findViewById(R.id.topic_expert_adapter_label_txt);
		
		return viewHolder;
	}

	private void initData(int position, ViewHolder viewHolder) {
		// The cast assumes every element is a TopicExpertUserEntity; any other BaseItemEntity
		// would throw ClassCastException here.
		TopicExpertUserEntity entity = (TopicExpertUserEntity) getItem(position);
		
		logic.loadBitmap(viewHolder.iconImgView, entity.getIcon());
		viewHolder.levelImgView.setImageResource(UserLevel.getLevImageSourse(entity.getLevel()));
		// Both visibility states are set explicitly because a recycled row may still be showing
		// the previous member's online marker.
		viewHolder.onlineImgView.setVisibility(entity.isOnline() ? View.VISIBLE : View.GONE);
		viewHolder.usernameTxt.setText(logic.getName(entity));
		logic.setTag(viewHolder.tagTxt, entity);
		logic.setAddress(viewHolder.hometownTxt, entity);
		// An age of -1 means the age is not disclosed and shows a fixed placeholder string.
		// Otherwise the number is formatted with %d into a suffix template, for example 25 gives
		// "25" followed by that suffix.
		viewHolder.ageTxt.setText(entity.getAge() != -1 ? String.format("%d岁", entity.getAge()) : "保密");
		logic.setConstellationByDate(viewHolder.constellationTxt, entity);
		logic.showStatesTxt(viewHolder.statesTxt, entity);
		logic.showLabels(viewHolder.labelTxt, entity);
	}

	/**
	 * Holds the looked-up child views of one row so that reuse skips the findViewById calls.
	 */
	private class ViewHolder {
		ImageView iconImgView;
		ImageView levelImgView;
		ImageView onlineImgView;
		TextView hometownTxt;
		TextView usernameTxt;
		TextView tagTxt;
		TextView ageTxt;
		TextView constellationTxt;
		TextView statesTxt;
		TextView labelTxt;
	}
}
