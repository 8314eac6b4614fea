/*
 * Lets the user decorate one photo with stickers, filters and a frame, then hands the edited
 * entity back to the caller as the activity result. The original photo is decoded on a worker
 * thread through PhotoOperateLogic, and the handler then fills PhotoOperateView and builds the
 * three tool fragments. Each fragment's callback draws its choice onto that shared view. On post,
 * a worker thread either clears the edit state, keeps the existing output, or writes a new bitmap
 * file, and then signals the handler to report the choices, set the result and finish.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.photooperate.filter.PhotoFilterFragment;
import com.obrabex.apps.guimiquan.photooperate.filter.PhotoFilterListEntity;
import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameFragment;
import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameListEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.PhotoStickerFragment;
import com.obrabex.apps.guimiquan.photooperate.sticker.PhotoStickerReport;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;
import com.obrabex.apps.guimiquan.photooperate.view.PhotoOperateView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.photo.PhotoContainerItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.view.NonSwipeableViewPager;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class PhotoOperateActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Entity passed in and returned; its edit fields and processed-file path are rewritten on
	 * post.
	 */
	private PhotoContainerItemEntity photoItemEntity;
	
	private PhotoFilterFragment photoFilterFragment;
	private PhotoFrameFragment photoFrameFragment;
	private PhotoStickerFragment photoStickerFragment;
	
	/**
	 * Shared canvas that all three fragment callbacks draw into.
	 */
	private PhotoOperateView operateView;
	
	private PhotoOperateLogic logic;
	
	private RelativeLayout containerLayout;
	private NonSwipeableViewPager viewPager;
	private RadioGroup tabGroup;
	
	/**
	 * Pager order is fixed: sticker at 0, filter at 1, frame at 2, which the tab indices in the
	 * choose methods depend on.
	 */
	private ArrayList<Fragment> fragmentList;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on the main thread; the worker threads send codes 0 to 3 here instead of touching views
	 * directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:		// 初始化编辑视图和ViewPager
				// The fragments are created only after the photo is in the view, so their
				// callbacks can draw on it.
				setPhotoOperateView((Bitmap)msg.obj);
				initViewPagerFragment();
				break;
			case 1:		// 图片错误，退出界面
				bitmapFailAndExit();
				break;
			case 2:		// 完成回调，退出界面
				postPicture();
				break;
			case 3:		// 图片处理失败，重试
				Tip.show(PhotoOperateActivity.this, "图片处理失败，请重试！");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The request code is handed back unchanged in the caller's onActivityResult; the edited
	 * entity comes back under the same extra key.
	 */
	public static void start(Activity activity, int requestCode, PhotoContainerItemEntity photoItemEntity) {
		Intent intent = new Intent(activity, PhotoOperateActivity.class);
		intent.putExtra("photo_item_entity", photoItemEntity);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_operate);
		ReportClient.report(this, "article_pic_operate");
		
		// If the extra is missing this schedules finish, but onCreate still runs the remaining
		// steps, so initData must check for null itself.
		getIntentParam();
		
		// The logic object must exist before initData starts its worker thread, which uses it.
		init();
		initView();
		initData();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.photo_operate_status_bar_bg));
	}

	private void getIntentParam() {
		photoItemEntity = (PhotoContainerItemEntity)getIntent().getSerializableExtra("photo_item_entity");
		if (null == photoItemEntity) {
			bitmapFailAndExit();
			return ;
		}
	}

	private void initView() {
		
		findViewById(R.id.photo_operate_back_btn).setOnClickListener(this);
		findViewById(R.id.photo_operate_post_btn).setOnClickListener(this);
		
		tabGroup = (RadioGroup)findViewById(R.id.photo_operate_tab_group);
		findViewById(R.id.photo_operate_label_btn).setOnClickListener(this);
		findViewById(R.id.photo_operate_frame_btn).setOnClickListener(this);
		findViewById(R.id.photo_operate_filter_btn).setOnClickListener(this);
		
		operateView = (PhotoOperateView)findViewById(R.id.photo_operate_view);
		// Deleting a label in the view is passed on so the sticker fragment drops it from its own
		// selection as well.
		operateView.setCallback(new PhotoOperateView.Callback() {
			
			@Override
			public void delLabel(String labelId) {
				photoStickerFragment.removeStickerFromOperateView(labelId);
			}
		});
		containerLayout = (RelativeLayout)findViewById(R.id.photo_operate_view_container);
		
		viewPager = (NonSwipeableViewPager)findViewById(R.id.photo_operate_fragment_viewpager);
	}
	
	private void initViewPagerFragment() {
		fragmentList = new ArrayList<Fragment>();
		
		initPhotoLabelFragment();
		initPhotoFilterFragment();
		initPhotoFrameFragment();
		
		fragmentList.add(photoStickerFragment);
		fragmentList.add(photoFilterFragment);
		fragmentList.add(photoFrameFragment);
		
		GmqFragmentPagerAdapter adapter = new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		
		viewPager.setAdapter(adapter);
		// A limit of 2 with three pages keeps all fragments alive, so the selections read in
		// reportMta are still there when switching tabs.
		viewPager.setOffscreenPageLimit(2);
		
		// Opens on the sticker tab, which also counts as a sticker-tab view for statistics.
		chooseLabel();
	}

	private void initPhotoFrameFragment() {
		photoFrameFragment = new PhotoFrameFragment();
		
		PhotoFrameListEntity frameListEntity = photoItemEntity.getFrameListEntity();
		// With no earlier frame the fragment gets no arguments at all, not an empty bundle.
		if (null != frameListEntity) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_key_frame_entity", frameListEntity);
			photoFrameFragment.setArguments(bundle);
		}
		
		
		photoFrameFragment.setCallback(new PhotoFrameFragment.PhotoFrameCallback() {
			
			@Override
			public void setPhotoFrame(PhotoFrameListEntity photoFrameEntity, boolean isEdit) {
				operateView.addPhotoFrame(photoFrameEntity, isEdit);
			}
		});
	}

	private void initPhotoFilterFragment() {
		photoFilterFragment = new PhotoFilterFragment();
		
		PhotoFilterListEntity listEntity = photoItemEntity.getFilterListEntity();
		if (null != listEntity) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_key_filter_entity", listEntity);
			photoFilterFragment.setArguments(bundle);
		}
		
		photoFilterFragment.setCallback(new PhotoFilterFragment.PhotoFilterCallback() {
			
			@Override
			public void setPhotoFilter(PhotoFilterListEntity entity, boolean editBitmap) {
				operateView.addPhotoFilter(entity, editBitmap);
			}
		});
		
	}

	private void initPhotoLabelFragment() {
		photoStickerFragment = new PhotoStickerFragment();
		Bundle bundle = new Bundle();
		// Unlike filter and frame, the sticker fragment always receives the whole entity.
		bundle.putSerializable("photo_item_entity", photoItemEntity);
		photoStickerFragment.setArguments(bundle);
		
		photoStickerFragment.setCallback(new PhotoStickerFragment.PhotoStickerCallback() {
			
			@Override
			public void onAddSticker(PhotoStickerBaseEntity stickerEntity, float[] position) {
				operateView.addPhotoSticker(stickerEntity, position);
			}
		});
	}

	private void init() {
		logic = new PhotoOperateLogic(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photo_operate_back_btn:
			back();
			break;
		case R.id.photo_operate_post_btn:
			saveBitmapAndPost();
			break;
		case R.id.photo_operate_label_btn:
			chooseLabel();
			break;
		case R.id.photo_operate_frame_btn:
			chooseFrame();
			break;
		case R.id.photo_operate_filter_btn:
			chooseFilter();
			break;
		default:
			break;
		}
	}
	
	private void back() {
		// Clears the one-shot out-of-memory retry flag in the logic object before closing.
		logic.resetReplyFlag();
		finishActivity();
	}
	
	private void chooseLabel() {
		MtaNewCfg.count(this, "v310_picture_meihua", "paster");
		setCurrentItem(0);
	}
	
	private void chooseFrame() {
		MtaNewCfg.count(this, "v310_picture_meihua", "photoframe");
		setCurrentItem(2);
	}
	
	private void chooseFilter() {
		MtaNewCfg.count(this, "v310_picture_meihua", "filter");
		setCurrentItem(1);
	}
	
	private void setCurrentItem(int index) {
		viewPager.setCurrentItem(index);
		((RadioButton)tabGroup.getChildAt(index * 2)).setChecked(true);
	}
	
	private void saveBitmapAndPost() {
		GmqLoadingDialog.create(this, "正在处理图片...");
		// Measuring changes and writing the file run off the main thread; every branch ends by
		// cancelling the dialog and sending a handler message.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getProcessBitmapPath();
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread started by saveBitmapAndPost.
	 */
	private void getProcessBitmapPath() {
		// When nothing was edited, all saved edit state is cleared and any earlier processed file
		// is deleted, so the caller falls back to the original photo.
		if(!operateView.isOriginalPhotoChanged()) {	// 照片没有变化
			photoItemEntity.setPhotoMatrixValues(null);
			photoItemEntity.setFilterListEntity(null);
			photoItemEntity.setFrameListEntity(null);
			photoItemEntity.setStickerList(null);
			
			GmqLoadingDialog.cancel();
			
			GmqUtil.delFile(photoItemEntity.getProcessedPhotoPath());
			photoItemEntity.setProcessedPhotoPath(null);
			
			handler.obtainMessage(2).sendToTarget();
		} else if(!operateView.isProcessedPhotoChanged()) {		// 照片变化，但是处理后没有产生新的图片
			GmqLoadingDialog.cancel();
			handler.obtainMessage(2).sendToTarget();
		} else	{	// 处理后产生新的图片
			saveNewBitmap();
		}
	}
	
	private void saveNewBitmap() {
		Bitmap outputBitmap = operateView.getSaveBitmap(photoItemEntity);
		if(null == outputBitmap) {
			GmqLoadingDialog.cancel();
			// Code 3 only shows a tip and the activity stays open, so the user can press post
			// again.
			handler.obtainMessage(3).sendToTarget();
			return ;
		}
		
		// A fresh timestamped name each time, so the previous output can be deleted separately
		// below.
		String path = logic.getPhotoOperateBitmapFilePath();
		
		if(!GmqUtil.saveBitmapToFile(outputBitmap, path)) {
			GmqLoadingDialog.cancel();
			handler.obtainMessage(3).sendToTarget();
			return;
		}
		
		if(null != outputBitmap && !outputBitmap.isRecycled()) {
			outputBitmap.recycle();
		}
		
		
		GmqLoadingDialog.cancel();
		// The old processed file is removed only after the new one is written, so a failed save
		// leaves the earlier result in place.
		GmqUtil.delFile(photoItemEntity.getProcessedPhotoPath());
		photoItemEntity.setProcessedPhotoPath(path);
		handler.obtainMessage(2).sendToTarget();
	}
	
	/**
	 * Runs on the main thread from handler code 2, after the entity has been updated.
	 */
	private void postPicture() {
		List<String> labelIdList = photoStickerFragment.getSelectedStickerId();
		
		reportMta(labelIdList);
		
		setReturnData();
		
		finishActivity();
	}
	
	private void setReturnData() {
		Intent intent = new Intent();
		intent.putExtra("photo_item_entity", photoItemEntity);
		setResult(RESULT_OK, intent);
	}
	
	private void reportMta(List<String> labelIdList) {
		// Sticker statistics are sent only when at least one sticker is selected; a null or empty
		// list skips them.
		if (null != labelIdList && labelIdList.size() > 0) {
			MtaNewCfg.count(this, "v310_photo_pastertime");
			PhotoStickerReport.reportSticker(this, labelIdList);
		}
		
		String frameId = photoFrameFragment.getSelectedFrameId();
		if (null != frameId) {
			MtaNewCfg.count(this, "v310_photo_photoframetime", frameId);
		}
		
		String filterId = photoFilterFragment.getSelectedFilterId();
		if (null != filterId) {
			MtaNewCfg.count(this, "v320_photo_filter", filterId);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			back();
			// Returning true consumes the key, so the back key takes the same path as the back
			// button and no result is set.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishActivity() {
		clearOperateViewCache();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 表情贴图图层传播
		if (null != photoStickerFragment) {
			// Forwards results from activities that the sticker fragment starts, since they come
			// back to this activity.
			photoStickerFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initData() {
		// 参数缺失时已在 getIntentParam 中退出
		if (null == photoItemEntity) {
			// getIntentParam has already called finish in this case.
			return ;
		}
		final String photoPath = photoItemEntity.getOriginalPhotoPath();
		if(TextUtils.isEmpty(photoPath)) {
			bitmapFailAndExit();
			return ;
		}
		
		GmqLoadingDialog.create(this);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread; a null bitmap means the decode failed or ran out of
				// memory even after the retry.
				Bitmap photoBitmap = logic.loadBitmap(photoPath);
				
				ULog.d("photoBitmap=" + photoBitmap);
				
				if(photoBitmap == null) {
					handler.obtainMessage(1).sendToTarget();
					return;
				}
				
				handler.obtainMessage(0, photoBitmap).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Needs the container already measured; the height left for the photo is the container height
	 * minus 95dp.
	 */
	private void setPhotoOperateView(Bitmap bitmap) {
		int height = containerLayout.getMeasuredHeight() - GmqUtil.dp2px(this, 95);
		// Earlier matrix values let an entity that was edited before reopen with the same
		// transform.
		if(!operateView.setPhotoBitmap(bitmap, photoItemEntity.getPhotoMatrixValues(), height)) {
			handler.obtainMessage(1).sendToTarget();
			return ;
		}
	}
	
	private void bitmapFailAndExit() {
		GmqLoadingDialog.cancel();
		Tip.show(this, "图片错误，请重试！");
		// The dialog is cancelled first, since this can run while the loading dialog from initData
		// is still showing.
		finish();
	}
	
	private void clearOperateViewCache() {
		if(null != operateView) {
			operateView.clear();
		}
	}
}
