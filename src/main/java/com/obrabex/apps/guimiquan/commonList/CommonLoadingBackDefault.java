/*
 * Default loading panel for list screens: one inflated full-size page whose text, icon, button and
 * spinner switch between pre-load, loading, empty, loaded and failed states. The owner calls
 * beforeLoading first, onLoading when a request starts, onLoadingSuccess or onLoadingFailed when
 * it ends, and hideSelf when items are shown. The retry listener is fixed at construction, while
 * the empty-state text, button label and action come from setNullTipsShow.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class CommonLoadingBackDefault extends CommonLoadingBackBase{
	protected View loadingLayout;
	protected ImageView loadingLayoutIcon;
	protected TextView loadingLayoutText;
	private Button loadingRetryBtn;
	private View refreshLayout;
	private View.OnClickListener retryOnClickListener;
	private String nullActionTipsString;
	private String nullTipsString;
	private OnClickListener nullOnClickListener;
	
	/**
	 * initView runs here, so every view field is set before any state method can be called.
	 */
	public CommonLoadingBackDefault(Activity activity,OnClickListener retryOnClickListener) {
		super(activity);
		this.retryOnClickListener = retryOnClickListener;
		initView();
	}
	
	/**
	 * Takes effect on the next empty result; null or empty strings keep the defaults, and a null
	 * listener hides the button.
	 */
	public void setNullTipsShow(String nullTipsString,String nullActionTipsString,OnClickListener nullOnClickListener){
		this.nullActionTipsString = nullActionTipsString;
		this.nullTipsString = nullTipsString;
		this.nullOnClickListener = nullOnClickListener;
	}
	
	private void initView() {
		this.loadingLayout = LayoutInflater.from(this.activity).inflate(R.layout.common_loading_page, null);
		// Inflated without a parent, so match-parent params are set explicitly for the container
		// that adds it.
		this.loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.loadingLayoutIcon = (ImageView)this.loadingLayout.findViewById(R.id.main_wait_layout_icon);
		this.loadingLayoutText = (TextView)this.loadingLayout.findViewById(R.id.main_wait_layout_text);
		this.loadingRetryBtn = (Button)this.loadingLayout.findViewById(R.id.main_wait_layout_retry_btn);
		this.refreshLayout = this.loadingLayout.findViewById(R.id.commont_loading_page_refresh);
	}
	
	@Override
	public void beforeLoading() {
		this.loadingLayout.setVisibility(View.VISIBLE);
		// Shows the pull-to-load prompt with no retry button and no spinner.
		loadingLayoutText.setText("下拉加载数据");
		loadingRetryBtn.setVisibility(View.GONE);

		hideLoadingView();
	}

	@Override
	public void onLoadingSuccess(List<?> dataList) {
		if(dataList == null || dataList.size() == 0) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayoutText.setText("暂无内容，请点击刷新~");
			loadingLayoutIcon.setImageResource(R.drawable.common_loading_null);
			// Clears any retry listener left from a failure before an empty-state action may be
			// attached.
			loadingRetryBtn.setOnClickListener(null);
			
			if(nullTipsString != null && nullTipsString.length() > 0){
				loadingLayoutText.setText(nullTipsString);
			}
			
			if(nullActionTipsString != null && nullActionTipsString.length() > 0){
				// With no action text given, the button keeps whatever label it last had.
				loadingRetryBtn.setText(nullActionTipsString);
			}
			
			if(nullOnClickListener != null){
				loadingRetryBtn.setVisibility(View.VISIBLE);
				loadingRetryBtn.setOnClickListener(nullOnClickListener);
			}else{
				loadingRetryBtn.setVisibility(View.GONE);
			}
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
		
		hideLoadingView();
	}

	@Override
	public void onLoadingFailed() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingRetryBtn.setOnClickListener(null);
		loadingLayoutText.setText(R.string.main_no_network);
		loadingLayoutIcon.setImageResource(R.drawable.common_loading_failed);
		
		// Without a retry listener the failed page offers no button.
		if (retryOnClickListener != null) {
			loadingRetryBtn.setText(R.string.main_retry);
			loadingRetryBtn.setVisibility(View.VISIBLE);
			loadingRetryBtn.setOnClickListener(retryOnClickListener);
		} else {
			loadingRetryBtn.setVisibility(View.GONE);
		}
		
		hideLoadingView();
	}
	
	@Override
	public void onLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		// The text is blanked so the spinner is the only new content shown.
		loadingLayoutText.setText("");
		loadingRetryBtn.setVisibility(View.GONE);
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
	 * The image's background must be an AnimationDrawable or the cast fails; it is looked up again
	 * on each call.
	 */
	private void showLoadingView(){
		refreshLayout.setVisibility(View.VISIBLE);
		ImageView img = (ImageView)refreshLayout.findViewById(R.id.commont_loading_page_refresh_img);
		AnimationDrawable anim = (AnimationDrawable)img.getBackground();
		anim.start();
	}
	private void hideLoadingView(){
		refreshLayout.setVisibility(View.GONE);
		ImageView img = (ImageView)refreshLayout.findViewById(R.id.commont_loading_page_refresh_img);
		AnimationDrawable anim = (AnimationDrawable)img.getBackground();
		// Stopped only while running, so hiding twice does not stop an idle animation again.
		if(anim.isRunning()){
			anim.stop();
		}
	}
}
