/*
 * Builds, in code, a full-size white vertical panel with an icon, a status line and a retry
 * button, all centred. loading() and loadFailed() switch the panel between its states and record
 * the state in mState. A retry click in the failed state returns to loading and notifies the
 * Callback, so the owner can start the request again. cancel() only hides the panel.
 */
package com.obrabex.apps.guimiquan.shop;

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

public class ShopLoadingView extends LinearLayout implements View.OnClickListener{
	
	private TextView mInfoTextView;
	private ImageView  mIconImgv;
	private Button mRetryButton;
	/**
	 * Field initializers run after super(context), so getContext() already returns the
	 * constructor's context here.
	 */
	private Context mContext = getContext();
	/**
	 * 0 before the first call, 1 while loading, 2 after a failure. cancel() leaves it unchanged.
	 */
	private int mState;
	
	public interface Callback{
		public void onLoading();
	}
	
	private Callback mCallback;
	
	public ShopLoadingView(Context context, Callback callback) {
		super(context);
		this.mCallback = callback;
		init();
	}

	/**
	 * Used when the view is inflated from XML. mCallback stays null until setCallback is called,
	 * so retry then only shows the loading state again.
	 */
	public ShopLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		mIconImgv = new ImageView(mContext);
		mIconImgv.setImageResource(R.drawable.shop_loading4);
		addView(mIconImgv, 0);
		
		mInfoTextView = new TextView(mContext);
		mInfoTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mInfoTextView.setLayoutParams(textViewParams);
		addView(mInfoTextView, 1);
		
		mRetryButton = new Button(mContext);
		mRetryButton.setText("重新加载");
		LinearLayout.LayoutParams mRetryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10dp margin converted to pixels, for example 20 px at density 2.
		mRetryParams.topMargin = (int) (10*DeviceInfo.getDensity(getContext()));
		mRetryButton.setLayoutParams(mRetryParams);
		mRetryButton.setOnClickListener(this);
		// The tag is what onClick checks, so clicks on the panel itself, which has no tag of its
		// own, do nothing.
		mRetryButton.setTag("retry");
		mRetryButton.setGravity(Gravity.CENTER);
		mRetryButton.setTextColor(Color.rgb(112, 112, 112));
		mRetryButton.setBackgroundResource(R.drawable.shop_retry_btn);
		addView(mRetryButton, 2);
		
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
	}
	
	public void setLoadingIcon(int resId){
		mIconImgv.setImageResource(resId);
	}
	
	public int getState(){
		return mState;
	}
	
	public void setCallback(Callback callback){
		this.mCallback = callback;
	}
	
	public void cancel(){
		setVisibility(GONE);
	}
	
	public void loading(){
		mState = 1;
		setVisibility(VISIBLE);
		mInfoTextView.setText("正在加载中...");
		mInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_loading_anim, 0, 0, 0);
		mInfoTextView.setCompoundDrawablePadding(30);
		// The cast needs shop_loading_anim to be an animation drawable, and the left compound
		// drawable sits at index 0. The animation is started by hand.
		AnimationDrawable ad = (AnimationDrawable) mInfoTextView.getCompoundDrawables()[0];
		ad.start();
		mRetryButton.setVisibility(View.GONE);
	}
	
	public void loadFailed(){
		mState = 2;
		setVisibility(VISIBLE);
		mInfoTextView.setText(R.string.shop_load_failed_hint);
		// Clears the spinning drawable, so only the text and the retry button are shown.
		mInfoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mRetryButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			String tag = (String) v.getTag();
			if ("retry".equals(tag)) {
				// Retry does something only in the failed state, so a click while loading does not
				// start a second request.
				if (mState == 2) {
					loading();
					if (mCallback != null) {
						mCallback.onLoading();
					}
				}
			}
		}
	}

}
