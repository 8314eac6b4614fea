/*
 * Builds the cells of a two-column background grid. init derives every size once from the screen
 * width. getView inflates or reuses a cell, pads it by column, then fills the picture, new label,
 * tag, check mark, name and level in that order. setupName depends on setupNew having run first,
 * because the name's maximum width shrinks by the new label's width only while that label is
 * visible. The selected id decides the check mark, and the optional BackgroundNewModel decides the
 * new label.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class BackgroundGridViewAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<BackgroundItemEntity> list = new ArrayList<BackgroundItemEntity>();
	private String selectedBackgroundId = "";
	
	private int picWidth;
	private int picHeight;
	
	private int width;
	private int height;
	
	private int paddingBig;
	private int paddingSmall;
	
	/**
	 * Measured width of the new label plus 2dp. It is set each time a cell is inflated and read by
	 * setupName for every cell.
	 */
	private int newWidth;
	
	/**
	 * Null when the two-argument constructor is used, in which case setupNew hides every new
	 * label.
	 */
	private BackgroundNewModel backgroundNewModel;
	/**
	 * Indexed by level minus one, so a level must lie between 1 and 10; level 3 picks the third
	 * drawable.
	 */
	private int[] levelImageArray = new int[]{
			R.drawable.gmq_decoration_background_level_1,
			R.drawable.gmq_decoration_background_level_2,
			R.drawable.gmq_decoration_background_level_3,
			R.drawable.gmq_decoration_background_level_4,
			R.drawable.gmq_decoration_background_level_5,
			R.drawable.gmq_decoration_background_level_6,
			R.drawable.gmq_decoration_background_level_7,
			R.drawable.gmq_decoration_background_level_8,
			R.drawable.gmq_decoration_background_level_9,
			R.drawable.gmq_decoration_background_level_10
			};
	
	public BackgroundGridViewAdapter(Activity activity, List<BackgroundItemEntity> list) {
		this.activity = activity;
		this.list = list;
		
		this.init();
	}
	
	public BackgroundGridViewAdapter(Activity activity, List<BackgroundItemEntity> list, BackgroundNewModel backgroundNewModel) {
		this.activity = activity;
		this.list = list;
		this.backgroundNewModel = backgroundNewModel;
		
		this.init();
	}
	
	private void init() {
		// Half the screen minus 30dp, which equals the cell width minus both paddings (20dp +
		// 10dp). Example at 1080px wide and density 3: 540 - 90 = 450px, and the next line gives
		// (int)(450 / 640 * 516) = 362px, keeping a 640:516 ratio.
		picWidth = DeviceInfo.getScreenWidth(activity) / 2 - GmqUtil.dp2px(activity, 30);
		picHeight = (int)(picWidth * 1.0 / 640 * 516);
		
		width = DeviceInfo.getScreenWidth(activity) / 2;
		// The cell adds 40dp below the picture; in the example above that is 362 + 120 = 482px.
		height = picHeight + GmqUtil.dp2px(activity, 40);
		
		paddingBig = GmqUtil.dp2px(activity, 20);
		paddingSmall = GmqUtil.dp2px(activity, 10);
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BackgroundItemEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BackgroundItemEntity entity = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.decoration_background_grid_item, parent, false);
			holder = new ViewHolder();
			holder.picImageView = (ImageView)convertView.findViewById(R.id.decoration_background_grid_item_pic_image_view);
			holder.tagImageView = (ImageView)convertView.findViewById(R.id.decoration_background_grid_item_tag_image_view);
			holder.checkImageView = (ImageView)convertView.findViewById(R.id.decoration_background_grid_item_check_image_view);
			holder.levelImageView = (ImageView)convertView.findViewById(R.id.decoration_background_grid_item_level_image_view);
			holder.nameTxt = (TextView)convertView.findViewById(R.id.decoration_background_grid_item_name_txt);
			holder.newTxt = (TextView)convertView.findViewById(R.id.decoration_background_grid_item_new_txt);
			
			// Measuring with an unspecified spec gives the label's natural width before any layout
			// pass.
			holder.newTxt.measure(0, 0);
			newWidth = holder.newTxt.getMeasuredWidth() + GmqUtil.dp2px(activity, 2);
			
			// Set only when a cell is inflated; reused cells keep these sizes because they never
			// change after init.
			holder.picImageView.getLayoutParams().width = picWidth;
			holder.picImageView.getLayoutParams().height = picHeight;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Even positions form the left column and get the big padding on their left side, while
		// odd positions mirror it. Both columns therefore keep the wider margin toward their outer
		// edge.
		boolean isLeft = position % 2 == 0;
		int paddingLeft = isLeft ? paddingBig : paddingSmall;
		int paddingRight = isLeft ? paddingSmall : paddingBig;
		
		// Layout params are set again on every call, giving each cell the width and height
		// computed in init.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
		convertView.setPadding(paddingLeft, 0, paddingRight, 0);
		convertView.setLayoutParams(lp);
		
		// setupNew must run before setupName, which reads the new label's visibility.
		this.setupPic(entity, holder);
		this.setupNew(entity, holder);
		this.setupTag(entity, holder);
		this.setupCheck(entity, holder);
		this.setupName(entity, holder);
		this.setupLevel(entity, holder);
		
		return convertView;
	}
	
	private void setupPic(BackgroundItemEntity entity, ViewHolder holder) {
		BitmapLoader.execute(GmqUrlUtil.getSizeUrl(entity.getPicUrl(), 2), holder.picImageView, "type_rect");
	}
	
	private void setupNew(BackgroundItemEntity entity, ViewHolder holder) {
		// The label shows only for items flagged new that the model has not recorded as clicked.
		if (!entity.isNew() || backgroundNewModel == null || backgroundNewModel.isClicked(entity.getId())) {
			holder.newTxt.setVisibility(View.GONE);
		} else {
			holder.newTxt.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupCheck(BackgroundItemEntity entity, ViewHolder holder) {
		// selectedBackgroundId is the receiver of equals, so it must be non-null.
		holder.checkImageView.setVisibility(selectedBackgroundId.equals(entity.getId()) ? View.VISIBLE : View.GONE);
	}
	
	private void setupLevel(BackgroundItemEntity entity, ViewHolder holder) {
		holder.levelImageView.setImageResource(levelImageArray[entity.getLevel() - 1]);
	}

	private void setupName(BackgroundItemEntity entity, ViewHolder holder) {
		// Example with the sizes above: 540 - 60 - 30 = 450px, and with an 80px new label the name
		// may use at most 370px.
		int nameTotalWidth = width - paddingBig - paddingSmall;
		
		if (holder.newTxt.getVisibility() == View.VISIBLE) {
			nameTotalWidth -= newWidth;
		}
		
		holder.nameTxt.setMaxWidth(nameTotalWidth);
		holder.nameTxt.setText(entity.getTitle());
	}
	
	private void setupTag(BackgroundItemEntity entity, ViewHolder holder) {
		int obtainWay = entity.getObtainWay();
		// obtainWay 1 shows the official tag and 2 the activity tag; any other value hides the tag
		// view.
		if (obtainWay == 1) {
			holder.tagImageView.setVisibility(View.VISIBLE);
			holder.tagImageView.setImageResource(R.drawable.gmq_decoration_background_tag_official);
		} else if (obtainWay == 2) {
			holder.tagImageView.setVisibility(View.VISIBLE);
			holder.tagImageView.setImageResource(R.drawable.gmq_decoration_background_tag_activity);
		} else {
			holder.tagImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes effect in later getView calls, so callers notify the adapter to redraw visible cells.
	 */
	public void setSelectedBackgroundId(String selectedBackgroundId) {
		this.selectedBackgroundId = selectedBackgroundId;
	}
	
	public static class ViewHolder {
		
		public ImageView picImageView;
		public ImageView tagImageView;
		public ImageView checkImageView;
		public ImageView levelImageView;
		
		public TextView nameTxt;
		public TextView newTxt;
		
	}

}
