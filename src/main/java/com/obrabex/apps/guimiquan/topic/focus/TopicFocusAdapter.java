/*
 * Adapts a list of TopicFocusData to rows showing avatar, name, age, hometown, introduction and
 * level icon. getView inflates or reuses a row, looks up its child views every time, and resets
 * each field so recycled rows never keep another user's data. The first row gets a top tag unless
 * the adapter was built with isAbandon true. Tapping an avatar opens that user's zone page through
 * ZoneActivity.
 */
package com.obrabex.apps.guimiquan.topic.focus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.List;

public class TopicFocusAdapter extends BaseAdapter {
	private static final String TAG = TopicFocusAdapter.class.getSimpleName();	
	private Context  _context = null;	
	private boolean isAbandon;	
	
	/**
	 * Held by reference as passed in, so the caller's later changes to the list show up once the
	 * adapter is notified.
	 */
	private List<TopicFocusData> _attentionDataList = null;

	public TopicFocusAdapter(List<TopicFocusData> _attentionDataList, Context context,boolean isAbandon) {				
		_context = context;
		this.isAbandon = isAbandon;
		this._attentionDataList = _attentionDataList;
		initIconLevelArr();
	}

	@Override
	public int getCount() {
		return _attentionDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's display name rather than the data object.
		return _attentionDataList.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private void initIconLevelArr(){
		
	}	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (null == convertView) {
			// The row stores itself as its tag, so the reuse branch gets the same view back from
			// convertView.getTag().
			view = LayoutInflater.from(_context).inflate(R.layout.topic_focus_list_item, null);
			view.setTag(view);
		} else {
			view = (View) convertView.getTag();
		}
		
		TextView name_txt = (TextView) view.findViewById(R.id.gmq_me_focus_item_name_id);
		
		ImageView icon_img = (ImageView) view.findViewById(R.id.gmq_me_focus_item_icon_id);
		ImageView top_tag_img = (ImageView) view.findViewById(R.id.gmq_me_focus_item_top_tag_img_id);		
		TextView top_tag_txt = (TextView) view.findViewById(R.id.gmq_me_focus_item_top_tag_txt_id);
		
		TextView age_txt = (TextView) view.findViewById(R.id.gmq_me_focus_age_txt_id);
		TextView address_txt = (TextView) view.findViewById(R.id.gmq_me_focus_address_txt_id);
		
		ImageView levelImg = (ImageView) view.findViewById(R.id.gmq_me_focus_item_level_icon_id);
		TextView introduceTxt = (TextView) view.findViewById(R.id.gmq_me_focus_introduce_txt_id);

		String introduce = _attentionDataList.get(position).getAbout();
		String address = _attentionDataList.get(position).getHometown();
		String name = _attentionDataList.get(position).getName();
		int age = _attentionDataList.get(position).getAge();
		
		// The hometown view is hidden when blank and shown again otherwise, so recycled rows
		// stay correct.
		if(address == null || address.trim().equals("")){
			address_txt.setVisibility(View.GONE);
		} else {
			address_txt.setVisibility(View.VISIBLE);
			address_txt.setText(address);
		}
		// A blank introduction clears the old text on a recycled row.
		if(introduce != null && !introduce.trim().equals("")){
			introduceTxt.setText(introduce);
		} else {
			introduceTxt.setText("");
		}
		
		levelImg.setImageResource(UserLevel.getLevImageSourse(_attentionDataList.get(position).getLevel()));
		
		age_txt.setVisibility(View.VISIBLE);
		// An age of -1 shows "保密"; any other value gets a "岁" suffix, so 25 becomes "25岁".
		if(age != -1){
			age_txt.setText(_attentionDataList.get(position).getAge()+"岁");
		}else{
			age_txt.setText("保密");
		}
		name_txt.setText(name);
		
		// Both tags are hidden first so that a recycled row that was once at position 0 loses
		// them.
		top_tag_img.setVisibility(View.GONE);		
		top_tag_txt.setVisibility(View.GONE);		
		if(position == 0 && !isAbandon){
			top_tag_img.setVisibility(View.VISIBLE);					
			top_tag_txt.setVisibility(View.VISIBLE);		
		}
					
		BitmapLoader.execute(_attentionDataList.get(position).getIconUrl(), icon_img, "type_circle_head");
		icon_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the list at click time through the captured position, then passes the user
				// id and status along with the value 5.
				TopicFocusData topicFocusData = _attentionDataList.get(position);
				ZoneActivity.startActivityToZoneMain(_context, topicFocusData.getUid(), 5, topicFocusData.getStatus());
			}
		});


		return view;
	}

}
