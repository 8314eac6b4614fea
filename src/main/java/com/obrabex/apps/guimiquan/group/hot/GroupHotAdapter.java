/*
 * Binds the activity's list of hot groups to grid cells, reading the same List instance the
 * activity refills, so changes appear after notifyDataSetChanged. Each cell's views live in an
 * ItemGroupHotView holder kept in the view tag and reused for recycled cells. Cells are sized to
 * half the screen width less a 15 dp margin, with a square image, and the hot level picks a badge
 * drawable.
 */
package com.obrabex.apps.guimiquan.group.hot;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class GroupHotAdapter extends BaseAdapter {
	private Activity						  	   activity					= null;
	private List<GroupHotEntity>	 hotEntities		= null;
	
	private WebCache     webCache;
	
	private class ItemGroupHotView {
		private View 									view					= null;
		private RelativeLayout  				parentLayout	= null;
		private ImageView 						hotImg			= null;
		private TextView 							groupName		= null;
		private TextView 							groupMember	= null;
		private ImageView 						groupLevel		= null;
		
		public ItemGroupHotView(Context context, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.list_item_group_hot, parent, false);
			
			parentLayout = (RelativeLayout)view.findViewById(R.id.group_hot_parent_layout);
			hotImg = (ImageView)view.findViewById(R.id.group_hot_img);
			groupName = (TextView)view.findViewById(R.id.group_hot_name);
			groupMember = (TextView)view.findViewById(R.id.group_hot_member);
			groupLevel = (ImageView)view.findViewById(R.id.group_hot_level);
			setLayout(context);
		}
		
		public View getView() {
			return view;
		}
	
		/**
		 * Width is (screen width minus 15 dp in px) / 2 with integer division: on a 1080 px screen
		 * where 15 dp is 45 px, each cell and its image height are 517 px.
		 */
		private void setLayout(Context context) {
			int screenWidth = DeviceInfo.getScreenWidth(context);
			int px = GmqUtil.dp2px(context, 15f);
			int width = (screenWidth - px) / 2 ;
			ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
			params.width = width;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			parentLayout.setLayoutParams(params);
			
			ViewGroup.LayoutParams imgParams = hotImg.getLayoutParams();
			imgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			imgParams.height = width;
			hotImg.setLayoutParams(imgParams);
		}
		
		public void setHotGroupData(GroupHotEntity groupHotEntity) {
			int res = getHotGroup(groupHotEntity.getHotLevel());
			groupLevel.setImageResource(res);
			groupName.setText(groupHotEntity.getGroupName());
			groupMember.setText(groupHotEntity.getGroupMember());
			
			BitmapLoader.execute(groupHotEntity.getGroupIcon(), hotImg, "type_rect");
		}
		
		/**
		 * Levels 1 to 5 map to their own badges; any other value falls back to the level-1
		 * drawable.
		 */
		private int getHotGroup(int level) {
			int res = R.drawable.group_primary_bg;
			
			switch (level) {
			case 1:
				res = R.drawable.group_primary_bg;
				break;
			case 2:
				res = R.drawable.group_middle_bg;
				break;
			case 3:
				res = R.drawable.group_advanced_bg;
				break;
			case 4:
				res = R.drawable.group_high_bg;
				break;
			case 5:
				res = R.drawable.group_topmost_bg;
				break;
			}
			
			return res;
		}
	}
	
	/**
	 * Private, so the adapter is always created with an activity and a list.
	 */
	private GroupHotAdapter() {}
	 
	public GroupHotAdapter(Activity activity, List<GroupHotEntity> hotEntities) {
		this.activity = activity;
		this.hotEntities = hotEntities;
		
		WebCacheCfg webCacheCfg = WebCacheCfg.getInstance();
        // One WebCache is fetched per adapter from the shared WebCacheCfg.
        webCache = webCacheCfg.getWebCache(activity, "type_cache_post_small_img");
	}
	
	@Override
	public int getCount() {
		return hotEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return hotEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids; the entity's own id is a String.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemGroupHotView itemGroupHotView = null;
		// A new cell inflates its holder and stores it in the tag; a recycled cell takes the
		// holder back from the tag, so layout sizing runs only once per cell.
		if(convertView == null) {
			itemGroupHotView = new ItemGroupHotView(activity, parent);
			convertView = itemGroupHotView.getView();
			convertView.setTag(itemGroupHotView);
		}else {
			itemGroupHotView = (ItemGroupHotView)convertView.getTag();
		}
		
		GroupHotEntity hotGroupEntity = hotEntities.get(position);
		itemGroupHotView.setHotGroupData(hotGroupEntity);
		
		return convertView;
	}
}
