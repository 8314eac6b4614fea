/*
 * Renders each StickerGatherItemEntity as a center-cropped ImageView cell in a three-column grid.
 * It reads the caller's list by reference, so the fragment's in-place updates followed by
 * notifyDataSetChanged show up here. Cell size is computed once, in the constructor.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

import org.apache.http.util.TextUtils;

public class StickerGatherGridAdapter extends BaseAdapter {

	private Context context = null;
	private List<StickerGatherItemEntity> itemEntityList = null;
	
	private int itemWidth;
	private int itemHeight;
	
	private StickerGatherGridAdapter() {}
	
	public StickerGatherGridAdapter(Context context, List<StickerGatherItemEntity> itemEntityList) {
		this.context = context;
		this.itemEntityList = itemEntityList;
		
		initItemHeight();
	}

	private void initItemHeight() {
		int screenPadding = context.getResources().getDimensionPixelSize(R.dimen.gather_detail_grid_screen_padding); 
		int grid_vertical_spacing = context.getResources().getDimensionPixelSize(R.dimen.gather_detail_grid_vertical_spacing);
		int screenWidth = DeviceInfo.getScreenWidth(context) - 2 * screenPadding;
		// Example with width 1080, padding 20 and spacing 10: screenWidth is 1040, so itemWidth is
		// (1040-20)/3 = 340 and itemHeight is (1080-80-20)/3 = 326, because the height subtracts
		// the padding twice more.
		itemWidth = (screenWidth - 2 * grid_vertical_spacing) / 3;
		itemHeight = (DeviceInfo.getScreenWidth(context) - 4 * screenPadding - 2 * grid_vertical_spacing) / 3;
	}

	@Override
	public int getCount() {
		return itemEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ImageView imageView;
		// Cells are created here as plain ImageViews, which is why a recycled view can be cast
		// back.
		if(view == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view = imageView;
		} else {
			imageView = (ImageView)view;
		}
		
		setData(position, imageView);
		return view;
	}

	private void setData(int position, ImageView imageView) {
		StickerGatherItemEntity entity = itemEntityList.get(position);
		// A post with an empty image path hides its cell; otherwise the cell loads the same
		// one-bitmap path that the fragment uses for the viewer's small URL.
		if(TextUtils.isEmpty(entity.getPostImgEntity().getImage())) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			BitmapLoader.execute(entity.getPostImgEntity().getOneBitmapImagePath(), imageView, "type_rect");
		}
	}
}
