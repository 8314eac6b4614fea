/*
 * Builds the rows of the member list screen, inflating one layout per row and recycling rows
 * through a ViewHolder stored in the view's tag. Row 0 shows the owner header, row 1 shows the
 * members header, and every later row hides the header. Clicks and long clicks on a row's content
 * area go to the Callback with the row position, and the activity decides what to do. The adapter
 * keeps the caller's list itself rather than a copy, so the caller's changes show up after
 * notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLogic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GroupMemberListAdapter extends BaseAdapter{
	
	/**
	 * Positions passed to these methods index the adapter's list directly.
	 */
	public interface Callback{
		public void itemClick(int position);
		public void itemLongClick(int position);
	}
	
	private LayoutInflater inflater;
	private ArrayList<GroupMember> groupMembers;
	private UserLogic userLogic;
	private Callback callback;
	
	public GroupMemberListAdapter(Activity activity, ArrayList<GroupMember> groupMembers, Callback callback){
		this.groupMembers = groupMembers;
		inflater = LayoutInflater.from(activity);
		userLogic = new UserLogic(activity);
		this.callback = callback;
	}
	
	@Override
	public int getCount() {
		return groupMembers == null ? 0 : groupMembers.size();
	}

	@Override
	public GroupMember getItem(int position) {
		return groupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// The first use inflates a view and stores its holder in the tag. A recycled view reuses
		// that holder, so setView must reset every field, including visibility.
		if(convertView == null){
			holder = new ViewHolder();
			view = initView(holder, parent);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		setView(position, holder);
		return view;
	}
	
	private View initView(ViewHolder holder, ViewGroup parent){
		// attachToRoot is false: the parent only supplies layout params, and the list attaches the
		// row itself.
		View view = inflater.inflate(R.layout.group_member_info_layout, parent, false);
		holder.typeTxt = (TextView) view.findViewById(R.id.type_text);
		holder.iconImg = (ImageView) view.findViewById(R.id.head_icon_image);
		holder.nameTxt = (TextView) view.findViewById(R.id.name_text);
		holder.ageTxt = (TextView) view.findViewById(R.id.age_text);
		holder.hometownTxt = (TextView) view.findViewById(R.id.hometown_text);
		holder.keyWordsTxt = (TextView) view.findViewById(R.id.key_words_text);
		holder.timeTxt = (TextView) view.findViewById(R.id.time_text);
		holder.contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
		return view;
	}
	
	private void setView(final int position, ViewHolder holder){
		// section headers: owner first, then the first ordinary member
		if(position == 0){
			holder.typeTxt.setVisibility(View.VISIBLE);
			holder.typeTxt.setText("群主");
		}else if(position == 1){
			holder.typeTxt.setVisibility(View.VISIBLE);
			holder.typeTxt.setText("成员");
		}else{
			holder.typeTxt.setVisibility(View.GONE);
		}
		final GroupMember groupMember = getItem(position);
		userLogic.showIcon(holder.iconImg, groupMember.getIcon());
		holder.nameTxt.setText(groupMember.getName());
		holder.ageTxt.setText(groupMember.getAge() + "岁");
		holder.hometownTxt.setText(groupMember.getLocation());
		// A null or empty keyword is replaced by a default prompt.
		if(groupMember.getKeyWord() == null || "".equals(groupMember.getKeyWord())){
			holder.keyWordsTxt.setText("点击进入我的主页了解更多");
		}else{
			holder.keyWordsTxt.setText(groupMember.getKeyWord());
		}
		// A time of zero or less hides the line, so a recycled row does not keep an earlier
		// member's date.
		if(groupMember.getTime() > 0){
			holder.timeTxt.setVisibility(View.VISIBLE);
			holder.timeTxt.setText( formatTime(groupMember.getTime()) + "发言");
		}else{
			holder.timeTxt.setVisibility(View.GONE);
		}
		
		// The listeners are rebuilt on each bind so that they capture this row's current position.
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.itemClick(position);
			}
		});
		holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				callback.itemLongClick(position);
				// Returning true consumes the long press, so a normal click does not also fire.
				return true;
			}
		});
	}
	
	private String formatTime(long second){
		// The input is in seconds and is multiplied by 1000 to give the milliseconds Date expects,
		// so 1,000,000 s becomes 1,000,000,000 ms. The result is formatted in the device's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");  
		return sdf.format(new Date(second * 1000));
	}
	
	
	/**
	 * Holds a row's subviews, looked up once when the row is inflated.
	 */
	private class ViewHolder{
		TextView typeTxt;
		ImageView iconImg;
		TextView nameTxt;
		TextView ageTxt;
		TextView hometownTxt;
		TextView keyWordsTxt;
		TextView timeTxt;
		RelativeLayout contentLayout;
	}
}
