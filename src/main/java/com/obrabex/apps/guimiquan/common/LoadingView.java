/*
 * Shows a full-size white panel that either plays a loading animation with text or shows a
 * network-error message and a retry button. loading() and loadFailed() switch between these and
 * set mState, while cancel() only hides the panel. Tapping retry in the failed state calls
 * loading() and then asks the Callback to reload, so the caller must call loadFailed() or cancel()
 * again once that reload ends.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.DeviceInfo;

public class LoadingView extends LinearLayout implements View.OnClickListener {
	
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOAD_FAILED = 2;
	
	/**
	 * Filled from getContext() during field initialisation, which runs after the superclass
	 * constructor, so it is ready before init() uses it.
	 */
	private Context mContext = this.getContext();
	private ImageView mIconImgv;
	private TextView mInfoTextView;
	private Button mRetryButton;
	
	private Callback mCallback;
	/**
	 * Starts at 0, which matches neither constant, until loading() or loadFailed() is first
	 * called; cancel() leaves it unchanged.
	 */
	private int mState;
	
	/**
	 * 加载失败后点击重新加载时，回调需要重新加载。
	 */
	public interface Callback{
		/**
		 * 重新加载
		 * 这个方法将在UI线程中。
		 */
		public void onLoading();
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * 如果不需要请直接 loadingView.setCallback(null);
	 * @param context
	 * @param callback
	 */
	public LoadingView(Context context, Callback callback) {
		super(context);
		this.mCallback = callback;
		init();
	}
	
	private void init() {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		
		mIconImgv = new ImageView(mContext);
		mIconImgv.setImageResource(R.drawable.shop_loading_view_icon);
		addView(mIconImgv, 0);
		
		mInfoTextView = new TextView(mContext);
		mInfoTextView.setGravity(Gravity.CENTER);
		mInfoTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mInfoTextView, 1);
		
		mRetryButton = new Button(mContext);
		mRetryButton.setText("重新加载");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Converts a 10 dp gap to pixels; at a density of 2.0 the margin is 20 px.
		lp.topMargin = (int)(10*DeviceInfo.getDensity(getContext()));
		mRetryButton.setLayoutParams(lp);
		mRetryButton.setOnClickListener(this);
		// onClick uses this tag to tell the retry button apart from the panel itself, since both
		// share this listener.
		mRetryButton.setTag("retry");
		mRetryButton.setGravity(Gravity.CENTER);
		mRetryButton.setTextColor(Color.rgb(112, 112, 112)); // #707070
		mRetryButton.setBackgroundResource(R.drawable.shop_loading_view_bg_btn_selector);
		addView(mRetryButton, 2);
		
		this.setGravity(Gravity.CENTER);
		
		// Being clickable, the panel takes taps that would otherwise reach views behind it; those
		// clicks carry no tag and onClick ignores them.
		this.setOnClickListener(this);
	}
	
	/**
	 * 设置加载图标
	 * @param resId
	 */
	public void setLoadingIcon(int resId) {
		mIconImgv.setImageResource(resId);
	}
	
	/**
	 * 获取当前状态
	 * @return state: 
	 * LoadingView.STATE_LOADING = 1; LoadingView.STATE_LOAD_FAILED = 2;
	 */
	public int getState() {
		return mState;
	}
	
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}
	
	public void cancel() {
		this.setVisibility(GONE);
	}
	
	public void loading() {
		mState = STATE_LOADING;
		this.setVisibility(VISIBLE);
		mInfoTextView.setText("正在加载中...");
		mInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loading, 0, 0, 0);// 设置Drawable
		mInfoTextView.setCompoundDrawablePadding(30);
		// The cast requires R.drawable.loading to be an animation-list drawable; any other
		// drawable type throws ClassCastException here.
		AnimationDrawable answerAnimation = (AnimationDrawable) mInfoTextView.getCompoundDrawables()[0];
		answerAnimation.start();
		
		mRetryButton.setVisibility(GONE);
	}
	
	public void loadFailed() {
		mState = STATE_LOAD_FAILED;
		this.setVisibility(VISIBLE);
		mInfoTextView.setText(R.string.network_exception);
		mInfoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		mRetryButton.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() == null) {
			return;
		}
		
		String tag = (String) v.getTag();
		if (!"retry".equals(tag)) {
			return;
		}
		
		// Only the failed state triggers a reload, and loading() runs first so the button is
		// hidden and the state is STATE_LOADING before the callback starts.
		if (mState != STATE_LOAD_FAILED) {
			return;
		}
		
		loading();
		if (mCallback != null) {
			mCallback.onLoading();
		}
	}

}
