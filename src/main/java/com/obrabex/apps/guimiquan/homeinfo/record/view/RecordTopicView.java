/*
 * Renders a record row for a topic activity item: date, verb label, title, a follower count line,
 * a row of follower avatars and a deletion notice. The constructor inflates the row, caches one
 * ImageView per child of the avatar layout and reads the VM heap size once. setData then uses that
 * size to decide whether avatars load at all and in which shape. The item's deleted code drives
 * the notice text and, through setColor, the colors of the texts.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class RecordTopicView extends RecordBaseView {
	
	private Activity activity = null;
	
	public View view = null;
	
	private TextView timeMonthTxt = null;
	private TextView timeDayTxt = null;
	private ImageView divImg = null;
	private TextView topicTitleTypeTxt = null;
	private TextView topicTitleTxt = null;
	private TextView contentTxt = null;
	private RelativeLayout delLayout = null;
	private TextView delTipTxt = null;
	private LinearLayout iconLayout = null;
	/**
	 * One slot per child of icon_layout, captured at inflate time, so the layout decides how many
	 * avatars can appear.
	 */
	private ImageView[] icon = null;
	/**
	 * Read once in the constructor and compared with 32 and 48 in setData, in whatever unit
	 * DeviceInfo.getVmHeapSize returns.
	 */
	private int vmHeapSize = 0;
	
	public RecordTopicView(Activity activity, ViewGroup parentView) {
		this.activity = activity;
		initView(parentView);
		vmHeapSize = DeviceInfo.getVmHeapSize(activity);
		ULog.d("vmHeapSize=" + vmHeapSize);
	}

	private void initView(ViewGroup parentView) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		view = inflater.inflate(R.layout.record_topic_item, parentView, false);
		timeMonthTxt = (TextView) view.findViewById(R.id.time_month_txt);
		timeDayTxt = (TextView) view.findViewById(R.id.time_day_txt);
		divImg = (ImageView) view.findViewById(R.id.time_div_img);
		topicTitleTypeTxt = (TextView) view.findViewById(R.id.topic_title_type_txt);
		topicTitleTxt = (TextView) view.findViewById(R.id.topic_title_txt);
		contentTxt = (TextView) view.findViewById(R.id.topic_content_txt);
		delLayout = (RelativeLayout) view.findViewById(R.id.del_tip_layout);
		delTipTxt = (TextView) view.findViewById(R.id.del_tip_txt);
		iconLayout = (LinearLayout) view.findViewById(R.id.icon_layout);
		int count = iconLayout.getChildCount();
		icon = new ImageView[count];
		for (int index = 0; index < icon.length; index++) {
			// Every child of icon_layout must be an ImageView, or this cast throws
			// ClassCastException.
			icon[index] = (ImageView) iconLayout.getChildAt(index);
		}
	}
	
	public View getView() {
		return view;	
	}
	
	public ImageView getDivView() {
		return divImg;
	}

	public void setData(UserActiveItemEntity<BaseItemEntity> data, int position) {
		timeMonthTxt.setText(GmqTimeUtil.getMonth(data.getActiveTime() * 1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(data.getActiveTime() * 1000L)));
		BaseItemEntity baseItemEntity = data.getPassiveObject();
		// Items that do not carry a TopicItemEntity only update the date.
		if (!(baseItemEntity instanceof TopicItemEntity)) {
			return;
		}
		
		TopicItemEntity topicItemEntity = (TopicItemEntity) baseItemEntity;
		// Active types 1 and 2 pick the verb label; any other type leaves the previous text on a
		// reused view.
		if (data.getActiveType() == 1) {
			topicTitleTypeTxt.setText("创建了");
		} else if (data.getActiveType() == 2) {
			topicTitleTypeTxt.setText("关注了");
		}
		topicTitleTxt.setText(topicItemEntity.getTopicTitle());
		// The %d conversion requires getFocuses to return an integer type, and the number is
		// formatted in the default locale.
		contentTxt.setText(String.format("共有%d位蜜蜜也关注了此圈子", topicItemEntity.getFocuses()));
		
		List<String> iconList = topicItemEntity.getFocusUserUrlList();
		int iconCount = iconList == null ? 0 : iconList.size();
		// icons are only loaded when the VM heap is large enough
		if (iconCount == 0 || vmHeapSize < 32) {
			iconLayout.setVisibility(View.GONE);
		} else {
			iconLayout.setVisibility(View.VISIBLE);
			// A heap of 32 to 48 loads rectangular avatars and anything above 48 loads circular
			// ones, so 48 uses type_rect and 64 uses type_circle_head.
			if (vmHeapSize <= 48) {
				setNormalIcon(iconList);
			} else {
				setCircleIcon(iconList);
			}
		}
		
		// Codes 1 to 3 show their own fixed notice and switch the texts to the deleted color; any
		// other non-zero value changes neither the notice nor the colors.
		switch (topicItemEntity.isDeleted()) {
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
			default:
				break;
		}
	}
	
	/**
	 * Shows the first min(slots, URLs) avatars and hides the remaining slots: with 5 slots and 3
	 * URLs, slots 0 to 2 load and 3 to 4 are gone, and URLs beyond the slot count are ignored.
	 */
	private void setCircleIcon(List<String> iconList) {
		int size = iconList.size();
		for (int index = 0; index < icon.length; index++) {
			if (index < size) {
				icon[index].setVisibility(View.VISIBLE);
				BitmapLoader.execute(iconList.get(index), icon[index], "type_circle_head");
			} else {
				icon[index].setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Same slot logic as setCircleIcon, but using the rectangular loader type.
	 */
	private void setNormalIcon(List<String> iconList) {
		int size = iconList.size();
		for (int index = 0; index < icon.length; index++) {
			if (index < size) {
				icon[index].setVisibility(View.VISIBLE);
				BitmapLoader.execute(iconList.get(index), icon[index], "type_rect");
			} else {
				icon[index].setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Deleted topics draw the title, content and verb in one shared color; live topics give each
	 * of the three its own color.
	 */
	private void setColor(boolean isDeleted) {
		if (isDeleted) {
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.record_deleted_text));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.record_deleted_text));
			topicTitleTypeTxt.setTextColor(activity.getResources().getColor(R.color.record_deleted_text));
		} else {
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.period_tips_color));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.record_content_text));
			topicTitleTypeTxt.setTextColor(activity.getResources().getColor(R.color.record_topic_tip_text));
		}
	}
}
