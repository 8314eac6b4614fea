/*
 * Drives a full-screen status overlay for a location-based list, built from one inflated layout.
 * The layout holds a spinner, a "located" panel for locating progress or failure, a "loaded" panel
 * for empty or failed results, and a bar showing the current place. The base-class hooks
 * beforeLoading, onLoading, onLoadingSuccess and onLoadingFailed decide which panel is visible,
 * and getlocationSuccess and getlocationFailed cover the locating step. The type field picks the
 * empty-result wording, so setType must be called before onLoadingSuccess. The isLoading flag
 * makes a retry tap fire the Callback once, until the next success or failure clears it.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.view.AutoScaleImageView;

import java.util.List;

public class CommonLoadingBackLocation extends CommonLoadingBackBase {
	
	private View loadingLayout;
	private View loadedLayout;
	private ImageView loadedImg;
	private TextView loadedTips1Txt;
	private TextView loadedTips2Txt;
	private Button loadedBtn;
	private View locatedLayout;
	private AutoScaleImageView locatedImg;
	private TextView locatedTips1Txt;
	private TextView locatedTips2Txt;
	private Button locatedBtn;
	private View loadingView;
	private Callback callback; 
	private boolean isLoading;
	private int type;
	private View nearChangeLocationView = null;
	private ChangeLocationCallback changeCallback = null;
	/**
	 * initView runs after super so that every view field is set before any hook can be called.
	 */
	public CommonLoadingBackLocation(Activity activity) {
		super(activity);
		initView(activity);
	}
	
	/**
	 * Value 0 (the default, since the field is never initialised) gives the nearby wording and
	 * calls onEmptyChangeLocation. Value 1 gives the wording with a title-bar hint. Any other
	 * value leaves the loaded texts as a previous call set them.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	private void initView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The view is inflated with a null parent, so the XML root's layout params are dropped;
		// the explicit MATCH_PARENT params set below make it fill its container.
		loadingLayout = inflater.inflate(R.layout.activity_main_loading_location_layout, null);
		nearChangeLocationView = loadingLayout.findViewById(R.id.nearby_change_layout);
		loadedLayout = loadingLayout.findViewById(R.id.loading_loaded_layout);
		loadedImg = (ImageView)loadingLayout.findViewById(R.id.loading_loaded_img);
		loadedTips1Txt = (TextView)loadingLayout.findViewById(R.id.loading_loaded_tips1_txt);
		loadedTips2Txt = (TextView)loadingLayout.findViewById(R.id.loading_loaded_tips2_txt);
		loadedBtn = (Button)loadingLayout.findViewById(R.id.loading_loaded_btn);
		locatedLayout = loadingLayout.findViewById(R.id.loading_locate_layout);
		locatedImg = (AutoScaleImageView)loadingLayout.findViewById(R.id.loading_locate_img);
		locatedTips1Txt = (TextView)loadingLayout.findViewById(R.id.loading_locate_tips1_txt);
		locatedTips2Txt = (TextView)loadingLayout.findViewById(R.id.loading_locate_tips2_txt);
		locatedBtn = (Button)loadingLayout.findViewById(R.id.loading_locate_btn);
		
		locatedImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.loading_location_icon));
		loadingView = loadingLayout.findViewById(R.id.common_loading);
		ViewGroup.LayoutParams lParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadingLayout.setLayoutParams(lParam);
		isLoading = false;
	}
	
	public void setOnClickCallBack(Callback cb) {
		this.callback = cb;
	}
	
	public void setChangeLocationCallback(ChangeLocationCallback cb) {
		this.changeCallback = cb;
	}
	
	@Override
	public void beforeLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadedLayout.setVisibility(View.GONE);
		locatedLayout.setVisibility(View.VISIBLE);
		locatedBtn.setVisibility(View.GONE);
		locatedBtn.setText("正在定位");
		locatedTips1Txt.setText("正在加载位置信息...");
		locatedTips2Txt.setText("");
		hideLoadingView();
	}

	@Override
	public void onLoadingSuccess(List<?> listEntity) {
		// Clearing isLoading here re-enables the retry button that onLoadingFailed installs.
		isLoading = false;
		hideLoadingView();
		
		loadingLayout.setVisibility(View.VISIBLE);
		locatedLayout.setVisibility(View.GONE);
		loadedLayout.setVisibility(View.VISIBLE);
		
		// A null list and an empty list both count as no data.
		if (listEntity == null || listEntity.size() == 0) {
			loadedImg.setImageResource(R.drawable.loading_no_data);
			switch (type) {
			case 0:
				loadedTips1Txt.setText("你的附近暂时还没有蜜蜜发表的 帖子/圈子哟~\n快来抢先发布你的帖子吧！");
				loadedTips2Txt.setText("");
				loadedTips2Txt.setVisibility(View.GONE);
				if (changeCallback != null) {
					// This runs after the empty texts are set, so the callback sees the overlay
					// already in its empty state.
					changeCallback.onEmptyChangeLocation();
				}
				break;
			case 1:
				loadedTips1Txt.setText("还未有蜜蜜在这里发过帖子/圈子哦！赶紧抢占第一帖吧");
				loadedTips2Txt.setText("提示：点击标题栏查看其他城市的帖子/圈子哦！");
				loadedTips2Txt.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// On an empty result the button is hidden. On a non-empty result it is hidden as well.
			loadedBtn.setVisibility(View.GONE);
		} else {
			loadedBtn.setVisibility(View.GONE);
			loadedTips1Txt.setText("加载成功！");
			loadedTips2Txt.setText("");
			loadedTips2Txt.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onLoadingFailed() {
		isLoading = false;
		hideLoadingView();
		loadingLayout.setVisibility(View.VISIBLE);
		loadedLayout.setVisibility(View.VISIBLE);
		locatedLayout.setVisibility(View.GONE);
		
		loadedImg.setImageResource(R.drawable.loading_fail);
		loadedTips1Txt.setText(R.string.load_failed_tip);
		loadedTips2Txt.setText("");
		loadedTips2Txt.setVisibility(View.GONE);
		loadedBtn.setVisibility(View.VISIBLE);
		loadedBtn.setText("重新加载");
		loadedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While isLoading is true, repeated taps do nothing until onLoadingSuccess or
				// onLoadingFailed resets the flag.
				if (callback == null || isLoading) {
					return;
				}
				isLoading = true;
				callback.onLoadingFailedClick();
			}
		});
	}
	
	@Override
	public void onLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		showLoadingView();
	}

	@Override
	public View getView() {
		return loadingLayout;
	}

	@Override
	public void hideSelf() {
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the overlay and stops the spinner; a later beforeLoading or onLoading makes it visible
	 * again.
	 */
	public void getlocationSuccess() {
		loadingLayout.setVisibility(View.GONE);
		hideLoadingView();
	}
	
	public void getlocationFailed(View.OnClickListener btnClickListener) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadedLayout.setVisibility(View.GONE);
		locatedLayout.setVisibility(View.VISIBLE);
		
		locatedBtn.setVisibility(View.VISIBLE);
		locatedBtn.setText("重新定位");
		// The caller owns the retry action here; passing null leaves the button with no click
		// handler.
		locatedBtn.setOnClickListener(btnClickListener);
		locatedTips1Txt.setText("定位失败了，请检查GPS定位状态后点击重试");
		locatedTips2Txt.setText("提示:进入系统【设置】，点击【定位服务】后勾选【使用GPS卫星】即可");
	}
	
	/**
	 * The animation_view's background must be an AnimationDrawable, or the cast throws
	 * ClassCastException.
	 */
	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		View aniView = loadingView.findViewById(R.id.animation_view);
		AnimationDrawable aniDrawable = (AnimationDrawable)((ImageView)aniView).getBackground();
		aniDrawable.start();
	}
	
	private void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
		View aniView = loadingView.findViewById(R.id.animation_view);
		AnimationDrawable aniDrawable = (AnimationDrawable)((ImageView)aniView).getBackground();
		// stop is only called when the animation runs, so hiding twice is harmless.
		if (aniDrawable.isRunning()) {
			aniDrawable.stop();
		}
	}
	
	public void showNearChangeLocation(String current) {
		nearChangeLocationView.setVisibility(View.VISIBLE);
		TextView locationText = (TextView)nearChangeLocationView.findViewById(R.id.nearby_current_location_text);
		TextView changeLocationView = (TextView)nearChangeLocationView.findViewById(R.id.nearby_change_location_text);
		// Null is shown as empty text and whitespace is trimmed, so "  A  " is shown as "A".
		current = current == null ? "" : current.trim();
		locationText.setText(current);
		// The listener reads changeCallback at tap time, so a callback set after this call is
		// still used.
		changeLocationView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (changeCallback != null) {
					changeCallback.onChangeLocation();
				}
			}
		});
	}
	
	/**
	 * onChangeLocation comes from a tap on the change-location text; onEmptyChangeLocation comes
	 * from an empty result while type is 0.
	 */
	public interface ChangeLocationCallback {
		public void onChangeLocation();
		public void onEmptyChangeLocation();
	}
	
	public interface Callback {
		public void onLoadingFailedClick();
	}
	

}
