/*
 * Lets the user pick up to maxCount local photos, or take one with the camera, and hands the
 * chosen file paths to the IPhotoSelectedStrategy passed in the launching intent. onCreate reads
 * the intent. loadPhotos then fills photos, and albums for the full set, on a worker thread, and
 * posts message 4097 so setViews and updateGridView run on the UI thread. Selection lives in
 * selectedPhotoList, which both the grid adapter's callback and the browse dialog's callback
 * change, matching entries by imgId. setSelectNum keeps the bottom-bar counters in step, and
 * submit turns the selection into paths for the strategy.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.PictureBrowserLogic;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class PhotoWallActivity extends BaseActivity implements
		View.OnClickListener {
	
	private RelativeLayout bottomLayout;
	private PhotoWallGridViewAdapter gridViewAdapter;
	private PhotoBrowseDialog browseDialog;
	private PhotoAlbumDialog albumDialog;
	private IPhotoSelectedStrategy photoSelectedStrategy;
	private TextView finishTxt;
	private TextView albumTxt;
	private TextView previewTxt;
	private ImageButton backBtn;
	private GridView gridView;
	
	/**
	 * Photos of the album currently shown; each loadPhotos run replaces it, and the grid adapter
	 * shares it by reference.
	 */
	private ArrayList<PhotoWallModel.Photo> photos;
	/**
	 * Built only when the full set is loaded: index 0 is the synthetic all-pictures album and the
	 * rest come from PhotoWallModel.getAlbums.
	 */
	private ArrayList<PhotoWallModel.Album> albums;
	/**
	 * Current selection; entries are compared by imgId rather than by reference, and only the grid
	 * callback checks it against maxCount.
	 */
	private ArrayList<PhotoWallModel.Photo> selectedPhotoList = new ArrayList<PhotoWallModel.Photo>();
	private ArrayList<String> selectedImagePathList = new ArrayList<String>();
	
	/**
	 * Cleared by the first setViews, so click listeners are attached once, after the first load
	 * has finished.
	 */
	private boolean isFirst = true;
	/**
	 * These defaults stay in force when the intent carries no strategy, because getIntentParams
	 * returns before reading the other extras.
	 */
	private int maxCount = 1;
	private boolean excludeGif = false;
	private File cameraFile = null;
	
	private String pageId;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views after the loader thread posts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 4097) {
				setViews();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView because it may call finish(), and initViews needs maxCount
		// for the counter text.
		getIntentParams();
		setContentView(R.layout.activity_photo_wall);
		initViews();

		loadPhotos(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        MtaNewCfg.count(PhotoWallActivity.this, "v330_choicepicture_pv", pageId);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (albumDialog != null) {
			albumDialog.closeDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(gridViewAdapter != null) {
			gridViewAdapter.shutdown();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result for request code 4098 is handled; cameraFile is set when the
		// camera cell is clicked and stays null if openCamera returned null.
		if(requestCode == 4098 && resultCode == Activity.RESULT_OK) {
			// 照相后，选中该图片（上传）
			if(null == cameraFile) {
				return;
			}
			
			// The captured picture replaces any earlier selection and is submitted at once, so the
			// strategy receives exactly one path.
			selectedPhotoList.clear();
			PhotoWallModel.Photo photo = new PhotoWallModel.Photo(cameraFile.getAbsolutePath());
			selectedPhotoList.add(photo);
			PictureBrowserLogic.scanMediaFile(this, cameraFile.getAbsolutePath());
			submit();
		}
	}
	
	private void getIntentParams() {
		
		Intent intent = getIntent();
		if(null == intent) {
			return;
		}
		
		Serializable serializable = intent.getSerializableExtra("intent_key_stragety");
		if(null == serializable) {
			return;
		} else if(!(serializable instanceof IPhotoSelectedStrategy)) {
			finish();
			return;
		}
		photoSelectedStrategy = (IPhotoSelectedStrategy) serializable;
		maxCount = intent.getIntExtra("max_count", 1);
		excludeGif = intent.getBooleanExtra("exclude_gif", false);
		pageId = intent.getStringExtra("from");
	}

	protected void initViews() {
		
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		finishTxt = (TextView) findViewById(R.id.photo_wall_finish_txt);
		albumTxt = (TextView) findViewById(R.id.photo_wall_album_txt);
		previewTxt = (TextView) findViewById(R.id.photo_wall_preview_txt);
		gridView = (GridView) findViewById(R.id.photo_wall_gridview_l);
		bottomLayout = (RelativeLayout) findViewById(R.id.photo_wall_gridview_bottom_l);
		
		finishTxt.setText("完成" + "(" + "0/" + maxCount + ")");
	}
	
	private void loadPhotos(final String albumName) {
		
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				
				// Locking on the activity makes overlapping loads, such as a quick second album
				// pick, write photos and albums one worker at a time.
				synchronized (PhotoWallActivity.this) {
				ArrayList<PhotoWallModel.Photo> loaded = new ArrayList<PhotoWallModel.Photo>();
				try {
					// A fresh list is filled and then assigned. If getPhotos throws, the grid
					// shows an empty list instead of stale photos.
					try {
						ArrayList<PhotoWallModel.Photo> photoList = PhotoWallModel.getPhotos(PhotoWallActivity.this, albumName, excludeGif);
						loaded.addAll(photoList);
					} finally {
						photos = loaded;
					}
					
					// Albums are rebuilt only for the full set, because loadAlbums derives the
					// all-pictures entry from photos; album picks keep the first list.
					if(albumName == null) {
						loadAlbums();
					} 
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
				}
				
				// Sent even after an exception, so setViews always runs; if getPhotos threw on the
				// first load, albums stays null and the album button is hidden.
				handler.sendEmptyMessage(4097);
			}
		};
		
		new Thread(task).start();
	}
	
	private void loadAlbums() throws Exception {

		albums = new ArrayList<PhotoWallModel.Album>();
		
		PhotoWallModel.Album defaultAlbum = new PhotoWallModel.Album();
		defaultAlbum.name = "所有图片";
		// The camera tile is the grid adapter's own first cell, not an entry of photos.
		defaultAlbum.count = photos.size();
		// With no photos the all-pictures entry gets count 0 and an empty image path.
		defaultAlbum.img = photos.size() > 0 ? photos.get(0).img : "";
		albums.add(defaultAlbum);
		
		albums.addAll(PhotoWallModel.getAlbums(this, excludeGif));
	}
	
	private void setViews() {
		
		if(isFirst) {
			backBtn.setOnClickListener(this);
			finishTxt.setOnClickListener(this);
			albumTxt.setOnClickListener(this);
			previewTxt.setOnClickListener(this);
			previewTxt.setText("预览");
			
			bottomLayout.setOnClickListener(null);	//屏蔽底部区域的点击
		
			if(Build.VERSION.SDK_INT >= 9) {
				gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			isFirst = false;
		}
		
		if(photos == null || albums == null) {
			
			albumTxt.setVisibility(View.GONE);
			return;
		} 
		updateGridView();
	}
	
	private void updateGridView() {
		
		// The adapter is built once; later loads only swap its list, keeping its loader and scroll
		// listener.
		if(gridViewAdapter == null) {
			gridViewAdapter = new PhotoWallGridViewAdapter(this, gridView, photos, new PhotoItemCallback());
			gridView.setAdapter(gridViewAdapter);
		} else {
			gridViewAdapter.setPhotos(photos);
		}
		gridViewAdapter.notifyDataSetChanged();
		gridView.smoothScrollToPosition(0); 
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.photo_wall_finish_txt:
			submit();
			break;
		case R.id.photo_wall_album_txt:
			showAlbumDialog();
			break;
		case R.id.photo_wall_preview_txt:
			clickPreview();  // 预览已选图片
			break;
		case R.id.back_btn:
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * 预览已选图片
	 */
	private void clickPreview() {

		int currentSelectedSize = getSelectedPhotoSize();
		if(currentSelectedSize <= 0) {
			return;
		}
		
		// The dialog pages a copy, so unchecking inside it, which removes from selectedPhotoList,
		// does not shrink the list being shown.
		ArrayList<PhotoWallModel.Photo> list = new ArrayList<PhotoWallModel.Photo>();
		list.addAll(selectedPhotoList);
		
		showBrowseDialog(0, list); // 预览已选图片从第一张开始
	}
	
	private void back() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void submit() {
		
		if(getSelectedPhotoSize() < 1) {
			Tip.show(this, "尚未选择照片");
			return;
		}
		// Paths are rebuilt from the selection on every submit, in selection order.
		selectedImagePathList.clear();
		
		for(PhotoWallModel.Photo photo : selectedPhotoList) {
			selectedImagePathList.add(photo.img);
		}
		
		excute();
	}
	
	private void excute() {
		if(photoSelectedStrategy != null) {
			photoSelectedStrategy.excute(this, selectedImagePathList);
		}
	}

	private void showAlbumDialog() {
		
		// The dialog is created once, with the albums list present at that time; position 0 is the
		// all-pictures entry, so it reloads with a null album name.
		if(albumDialog == null) {
			albumDialog = new PhotoAlbumDialog(this, albums, new PhotoAlbumDialog.PhotoAlbumCallback() {
				
				@Override
				public void onItemClick(int position, String albumName) {
					albumTxt.setText(albumName);
					if(position == 0) {
						loadPhotos(null);
					} else {
						loadPhotos(albumName);
					}
				}
			});
		}
		albumDialog.showDialog();
	}
	
	private void showBrowseDialog(int currentItem, ArrayList<PhotoWallModel.Photo> browseList) {
		
		// Created once with maxCount; the same callbacks serve previewing the selection and
		// browsing from the grid.
		if(browseDialog == null) {
			browseDialog = new PhotoBrowseDialog(this, maxCount, new PhotoBrowseDialog.PhotoBroeseCallback() {
				
				@Override
				public void onFinish() {
					submit();
				}
				
				@Override
				public void onCheck(CheckBox checkBox, PhotoWallModel.Photo photo) {
					
					if(!checkBox.isChecked()){
						removeSelectedPhoto(photo);
						// The grid is refreshed after each change so its checkboxes mirror the
						// dialog's.
						gridViewAdapter.notifyDataSetChanged(); 
						return;
					}
					
					if(!isValidPhotoPath(photo.img)) {
						checkBox.setChecked(false);
						return;
					}
					
					addSelectedPhoto(photo);
					gridViewAdapter.notifyDataSetChanged();
				}
				
				@Override
				public boolean hadSelected(PhotoWallModel.Photo photo) {
					
					return isPhotoSelected(photo);
				}
			});
		}
		browseDialog.showDialog(currentItem, getSelectedPhotoSize(), browseList);
	}

	private boolean isValidPhotoPath(String photoPath) {
		
		File photoFile = new File(photoPath);
		// A path that no longer exists or cannot be read is refused with a tip.
		if(photoFile == null || !photoFile.exists() || !photoFile.canRead()) {
			Tip.show(this, "非有效图片，请重新选择");
			return false;
		}
	
		return true;
	}
	
	
	private void addSelectedPhoto(PhotoWallModel.Photo photo) {
		
		selectedPhotoList.add(photo);
		setSelectNum();
	}
	
	private void removeSelectedPhoto(PhotoWallModel.Photo photo2) {
		
		// Matches by imgId and stops after the first removal, so the loop never continues over a
		// list it has just changed.
		for(PhotoWallModel.Photo photo : selectedPhotoList) {
			
			if(photo.imgId.equals(photo2.imgId)) {
				selectedPhotoList.remove(photo);
				break;
			}
		}
		
		setSelectNum();
	}
	
	/**
	 * With 2 selected and maxCount 9, finish reads 完成(2/9) and preview reads 预览(2) in white; at 0,
	 * preview goes back to plain grey text.
	 */
	private void setSelectNum() {
		
		int selectedNum = getSelectedPhotoSize();
		finishTxt.setText("完成" + "("+ selectedNum + "/" + maxCount + ")");
		
		//预览item
		if(selectedNum > 0) {
			previewTxt.setText("预览" + "(" + selectedNum + ")");
			previewTxt.setTextColor(Color.WHITE);
		} else {
			previewTxt.setText("预览");
			previewTxt.setTextColor(Color.parseColor("#ffd6d6d6"));
		}
	}
	
	private int getSelectedPhotoSize() {
		
		return selectedPhotoList.size();
	}
	
	public boolean isPhotoSelected(PhotoWallModel.Photo photo) {
		
		for(PhotoWallModel.Photo p : selectedPhotoList) {
			if(p.imgId.equals(photo.imgId)){
				return true;
			}
		}
		return false;
	}
	
	private void setCameraFile(File file) {
		
		cameraFile = file;
	}
	
	private class PhotoItemCallback implements PhotoWallGridViewAdapter.Callback {

		@Override
		public void clickCheckBox(CheckBox checkBox, PhotoWallModel.Photo photo) {
			
			// Unchecking always succeeds, but checking is refused when the selection is full: with
			// maxCount 1 and one photo chosen, the new box is unchecked again.
			if(!checkBox.isChecked()){
				removeSelectedPhoto(photo);
				return;
			}
			
			// 超过最多选择的数量
			int selectedSize = getSelectedPhotoSize();
			if(selectedSize >= maxCount) {
				Tip.show(PhotoWallActivity.this, "你最多只能选择" + maxCount + "张图片");
				checkBox.setChecked(false);
				return;
			}
			
			if(null == photo) {
				return;
			}
			
			//校验
			if(!isValidPhotoPath(photo.img)) {
				checkBox.setChecked(false);
				return;
			}
			
			addSelectedPhoto(photo);
		}
		
		@Override
		public void clickImage(int position) {
			
			// Grid position 0 is the camera cell and the other positions are one ahead of their
			// index in photos, so grid position 3 opens photos[2].
			if(position == 0) {
				// Do Camera
				File cameraFile = PhotoWallHelper.openCamera(PhotoWallActivity.this);
				setCameraFile(cameraFile);
			} else {
				showBrowseDialog(position - 1, photos); // 预览初始化偏移一个
			}
		}
	}

}
