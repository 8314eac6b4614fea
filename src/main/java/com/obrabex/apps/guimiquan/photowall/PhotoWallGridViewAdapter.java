/*
 * Backs the photo grid: cell 0 is a fixed camera tile and cell n shows photos[n-1], with a
 * checkbox whose state is read from the activity's selection. LocalPhotoLoader decodes thumbnails
 * at 80% of a cell's width, and they reach their cells through the image view's tag, which holds
 * the photo path. As the grid's scroll listener, the adapter cancels pending decodes while the
 * grid moves and loads the visible range when it stops. Clicks go to the Callback, and this class
 * changes no selection itself.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

class PhotoWallGridViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private GridView gridView;
	private LocalPhotoLoader localPhotoLoader;
	private int imgSize;
	private int firstVisibleItem;
	private int visibleItemCount;
	private boolean isFirstEnter = true;
	private ArrayList<PhotoWallModel.Photo> photos;
	private PhotoWallActivity activity;
	private Callback callback;

	public PhotoWallGridViewAdapter(PhotoWallActivity activity, GridView gridView, ArrayList<PhotoWallModel.Photo> photos, Callback callback) {
		this.activity = activity;
		this.gridView = gridView;
		int screenWidth = DeviceInfo.getScreenWidth(activity);
		// Three square cells per row: a screen 1080 pixels wide gives 360-pixel cells.
		imgSize = screenWidth / 3;
		this.callback = callback;
		setPhotos(photos);
		init();
	}
	
	public void setPhotos(ArrayList<PhotoWallModel.Photo> photos) {
		this.photos = photos;
	}

	private void init() {
		gridView.setOnScrollListener(this);
		localPhotoLoader = new LocalPhotoLoader();
	}
	
	@Override
	public int getCount() {
		// One extra cell for the camera tile, so an empty photo list still shows one cell.
		return photos.size() + 1;
	}

	@Override
	public PhotoWallModel.Photo getItem(int position) {
		// Position 0, the camera tile, has no photo and returns null.
		if(position <= 0) {
			return null;
		}
		return photos.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		View v = convertView;
		// Recycled rows reuse their holder; the image size is applied only when a row is inflated.
		if(convertView == null) {
			vh = new ViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.photo_wall_grid_item, null);
			vh.imageView = (ImageView) v.findViewById(R.id.photo_wall_imageview);
			vh.checkBox = (CheckBox) v.findViewById(R.id.photo_wall_checkbox);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize, imgSize);
			vh.imageView.setLayoutParams(params);

			v.setTag(vh);
		} else {
			vh = (ViewHolder)v.getTag();
		}
		
		if(position == 0) {
			vh.checkBox.setVisibility(View.GONE);
			// Clearing the tag stops pending decodes and findViewWithTag from reaching a recycled
			// cell that now shows the camera.
			vh.imageView.setTag(null);
			vh.imageView.setImageResource(R.drawable.photo_wall_camera);
		} else {
			PhotoWallModel.Photo photo = this.getItem(position);
			
			vh.imageView.setTag(photo.img);
			loadImage(vh.imageView, photo.img);

			vh.checkBox.setVisibility(View.VISIBLE);
			vh.checkBox.setChecked(activity.isPhotoSelected(photo));
			// Listeners are replaced on every bind, so a recycled cell reports its current photo
			// and position.
			vh.checkBox.setOnClickListener(new OnCheckBoxClickListener(photo));
		}
		
		vh.imageView.setOnClickListener(new OnImageViewClickListener(position));
		
		return v;
	}

	private class ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
	}
	
	private class OnCheckBoxClickListener implements View.OnClickListener {
		
		private PhotoWallModel.Photo _photo;
		
		OnCheckBoxClickListener(PhotoWallModel.Photo photo) {
			this._photo = photo;
		}
		
		@Override
		public void onClick(View v) {
			if(callback != null) {
				callback.clickCheckBox((CheckBox)v, this._photo);
			}
		}
		
	}

	private class OnImageViewClickListener implements View.OnClickListener {

		private int _position = 0;
		
		OnImageViewClickListener(int position) {
			this._position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(PhotoWallGridViewAdapter.this.callback != null) {
				PhotoWallGridViewAdapter.this.callback.clickImage(_position);
			}
		}
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// 下载的任务应该在停止滚动或者手指抬起的时候才去执行
		if (isFirstEnter && visibleItemCount > 0) {
			loadImages(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// Pending decodes are cancelled while the user drags or flings.
			localPhotoLoader.cancelTask();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			localPhotoLoader.cancelTask();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			loadImages(firstVisibleItem, visibleItemCount);
			break;
		default:
			break;
		}
	}
	
	private void loadImages(int start, int count) {
		
		// Walks the visible positions and skips the camera cell: with first 0 and count 12 it
		// loads photos[0] to photos[10].
		for (int i = start, j = start + count; i < j; i++) {
			if(i == 0) { // 跳过拍照
				continue;
			}
			PhotoWallModel.Photo photo = this.getItem(i);
			String path = photo.img;
			// Returns null when no attached view carries that path, and loadImage then does
			// nothing.
			ImageView imageView = (ImageView) gridView.findViewWithTag(path);
			loadImage(imageView, path);
		}
	}
	
	private void loadImage(final ImageView imageView, String path) {
		
		if(imageView == null) {
			return;
		}
		
		// 设置默认图片, 防止闪屏现象
		imageView.setImageResource(R.drawable.photo_wall_default_image);
		
		LocalPhotoLoader.Callback callback = new LocalPhotoLoader.Callback() {
			
			@Override
			public void onLoadComplete(String path, Bitmap bitmap) {
				
				if(imageView == null || imageView.getTag() == null || !imageView.getTag().equals(path)) {
					return;
				}
				if(bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		
		// The decode size is 80% of a cell, e.g. 288 for a 360-pixel cell.
		int wh = (int) (imgSize * 0.8f);
		
		Bitmap bitmap = localPhotoLoader.execute(path, wh, wh, callback);
		// The bitmap is shown only if the cell still carries this path, because recycled cells
		// change their tag.
		if(imageView == null || imageView.getTag() == null || !imageView.getTag().equals(path)) {
			return;
		}
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	public void shutdown() {
		
		// Called from the activity's onDestroy to stop the loader.
		localPhotoLoader.shutdown();
	}
	
	// 点击事件回调接口
	interface Callback {
		
		// 点击复选框
		void clickCheckBox(CheckBox checkBox, PhotoWallModel.Photo photo);
		
		// 点击图片
		void clickImage(int position);
	}
}
