/*
 * Builds and fills one activity-feed row that shows what a user did with a topic circle: the
 * constructor inflates the row and caches its child views once, then each setData call writes the
 * date, action label, circle title, follower count, follower avatars and any deletion notice. The
 * VM heap size is read once at construction and checked on every setData to choose between hiding
 * the avatars, loading them as plain images, or loading them as circles. Deleted circles show a
 * tip banner, and setColor greys their text.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

/**
 * @详细说明   首页--动态--圈子item
 * 				
 */
public class RecordTopicView extends RecordBaseView{
	public View view;
	private TextView timeMonthTxt;
	private TextView timeDayTxt;
	private TextView topicTitleTypeTxt;
	private TextView topicTitleTxt;
	private TextView contentTxt;
	private RelativeLayout delLayout;
	private TextView delTipTxt;
	private LinearLayout iconLayout;
	/**
	 * Holds one slot per child of the icon layout, so the number of avatars that can appear is
	 * capped by how many ImageViews the layout declares.
	 */
	private ImageView[] icon;
	private ImageView divImg;
	private int  vmHeapSize = 0;
	private Activity activity;
	
	public RecordTopicView(Activity activity, ViewGroup parent) {
		this.activity = activity;
		initView(parent);
		// Read once here; setData compares this value against 32 and 48 on every bind.
		vmHeapSize = DeviceInfo.getVmHeapSize(activity);
		ULog.d("vmHeapSize="+vmHeapSize);
	}

	private void initView(ViewGroup parent) {
		view = LayoutInflater.from(activity).inflate(R.layout.item_record_topic, parent, false);
		timeMonthTxt = (TextView) view.findViewById(R.id.record_topic_time_month);
		timeDayTxt = (TextView) view.findViewById(R.id.record_topic_time_day);
		divImg = (ImageView) view.findViewById(R.id.record_topic_div1);
		topicTitleTypeTxt = (TextView) view.findViewById(R.id.record_topic_txt);
		topicTitleTxt = (TextView) view.findViewById(R.id.record_topic_topic_title);
		contentTxt = (TextView) view.findViewById(R.id.record_topic_content);
		delLayout = (RelativeLayout) view.findViewById(R.id.record_topic_del_layout);
		delTipTxt = (TextView) view.findViewById(R.id.record_topic_del_tips);
		iconLayout = (LinearLayout) view.findViewById(R.id.record_topic_icon_layout);
		int size = iconLayout.getChildCount();
		icon = new ImageView[size];
		for(int i=0;i<size;i++){
			icon[i] = (ImageView) iconLayout.getChildAt(i);
		}
	}

	public ImageView getDivView(){
		return divImg;
	}
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
		// The activity time is multiplied by 1000L, so the product is computed in long arithmetic
		// and a large value cannot overflow int.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime()*1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime()*1000L)));
		BaseItemEntity itemEntity = entity.getPassiveObject();
		if(itemEntity instanceof TopicItemEntity){
			TopicItemEntity topicItemEntity = (TopicItemEntity)itemEntity;
			// Any other active type leaves the label with whatever text it held before.
			if(entity.getActiveType() == 1){
				topicTitleTypeTxt.setText("创建了");
			}
			else if(entity.getActiveType() == 2){
				topicTitleTypeTxt.setText("关注了");
			}
			topicTitleTxt.setText(topicItemEntity.getTopicTitle());
			contentTxt.setText(String.format("共有%d位蜜蜜也关注了此圈子", topicItemEntity.getFocuses()));
			List<String> userIconList = topicItemEntity.getFocusUserUrlList();
			// A null follower list is treated the same as an empty one.
			int iconSize = (userIconList == null)?0:userIconList.size();
			// small heaps skip the avatars, medium heaps use plain instead of circle images
			if(iconSize == 0 || vmHeapSize < 32){
				iconLayout.setVisibility(View.GONE);
			}
			else{
				iconLayout.setVisibility(View.VISIBLE);
				if(vmHeapSize <= 48){
					setNormalIcon(userIconList);
				}
				else{
					setCircleIcon(userIconList);
				}
			}
			
			// Deletion codes outside 0 to 3 leave the banner and text colours as they were set by
			// an earlier bind.
			switch(topicItemEntity.isDeleted()){
			case 0:
				delLayout.setVisibility(View.GONE);
				setColor(false);
				break;
			case 1:
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("圈子涉嫌违规，已被管理员删除");
				setColor(true);
				break;
			case 2:
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("圈子已被作者删除");
				setColor(true);
				break;
			case 3:
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("圈子涉嫌违规，已被圈主删除");
				setColor(true);
				break;
			}
		}
	}
	
	/**
	 * Shows avatars in order up to the shorter of the URL list and the slot array, and hides the
	 * remaining slots. For example, with 5 slots and 3 URLs, slots 0 to 2 load and slots 3 and 4
	 * are set to GONE. URLs beyond the slot count are ignored.
	 */
	private void setCircleIcon(List<String> userIconList){
		int iconSize = userIconList.size();
		for(int i=0;i<icon.length;i++){
			if(i < iconSize){
				icon[i].setVisibility(View.VISIBLE);
				NBitmapLoader.execute(userIconList.get(i), icon[i], "type_circle");
			}
			else{
				icon[i].setVisibility(View.GONE);
			} 
		}
	}
	
	/**
	 * Same slot logic as setCircleIcon, but it loads each image with the "type_rect" mode.
	 */
	private void setNormalIcon(List<String> userIconList){
		int iconSize = userIconList.size();
		for(int i=0;i<icon.length;i++){
			if(i < iconSize){
				icon[i].setVisibility(View.VISIBLE);
				NBitmapLoader.execute(userIconList.get(i), icon[i], "type_rect");
			}
			else{
				icon[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The non-deleted branch sets all three colours explicitly, so a row greyed by an earlier
	 * deleted item returns to normal colours.
	 */
	private void setColor(boolean isDeleted){
		if(isDeleted){
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			topicTitleTypeTxt.setTextColor(activity.getResources().getColor(R.color.text3));
		}else{
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text1));
			topicTitleTypeTxt.setTextColor(activity.getResources().getColor(R.color.text2));
		}
	}

	@Override
	public View getView() {
		return view;
	}

}
