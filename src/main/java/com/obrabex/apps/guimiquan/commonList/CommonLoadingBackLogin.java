/*
 * Drives a status overlay for a list that may require login. The overlay has a status panel (icon,
 * text, retry button), a spinner, and a login panel whose two buttons forward to LoginCallback.
 * The loading hooks switch between the status panel and the spinner, and showLoginView and
 * showDataView toggle the login panel. Empty results use the tips, action label and listener from
 * setNullTipsShow, which must be called before onLoadingSuccess. Failures show a retry button
 * wired to the constructor's listener. Every hook that ends loading stops the animation.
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

import java.util.List;

public class CommonLoadingBackLogin extends CommonLoadingBackBase{
	
	protected View loadingLayout;
	private View loginView;
	protected TextView loadingLayoutText;
	protected ImageView loadingLayoutIcon;
	private View loadingView;
	private String nullTipsString;
	private String nullActionTipsString;
	private View.OnClickListener nullOnClickListener;
	private Button loadingRetryBtn;
	private LoginCallback loginCallback;
	private View.OnClickListener retryOnClickListener;
	private View statusView;
	
	/**
	 * Either argument may be null. A null loginCallback makes the login buttons do nothing, and a
	 * null listener hides the retry button on failure.
	 */
	public CommonLoadingBackLogin(Activity activity, LoginCallback loginCallback, View.OnClickListener listener) {
		super(activity);
		this.loginCallback = loginCallback;
		this.retryOnClickListener = listener;
		initView();
	}
	
	/**
	 * A null or empty string keeps the default text; for example, tips "" keeps the default empty
	 * message. A null listener hides the button on empty results.
	 */
	public void setNullTipsShow(String tips, String actionTips, View.OnClickListener onClickListener){
		this.nullActionTipsString = actionTips;
		this.nullTipsString = tips;
		this.nullOnClickListener = onClickListener;
	}
	
	private void initView() {
		// activity is the field inherited from the base class, set by the super constructor.
		LayoutInflater inflater = LayoutInflater.from(activity);
		loadingLayout = inflater.inflate(R.layout.activity_main_loading_back_layout, null);
		ViewGroup.LayoutParams lParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadingLayout.setLayoutParams(lParam);
		statusView = loadingLayout.findViewById(R.id.activity_main_loading_basic_layout);
		loadingLayoutIcon = (ImageView)statusView.findViewById(R.id.common_loading_icon);
		loadingLayoutText = (TextView)statusView.findViewById(R.id.common_loading_tips);
		loadingRetryBtn = (Button)statusView.findViewById(R.id.common_loading_retry_btn);
		
		loadingView = loadingLayout.findViewById(R.id.main_loading_back_loading_view);
		
		initLoginView();
	}
	
	private void initLoginView() {
		loginView = loadingLayout.findViewById(R.id.common_loading_login_panel);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginCallback == null) {
					return;
				}
				// The layout labels login_btn 注册 and no_account_login_btn 登录, so login_btn
				// calls onRegister and no_account_login_btn calls onLogin.
				if (v.getId() == R.id.login_btn) {
					loginCallback.onRegister();
				} else if (v.getId() == R.id.no_account_login_btn){
					loginCallback.onLogin();
				}
			}
		};
		loginView.findViewById(R.id.login_btn).setOnClickListener(listener);
		loginView.findViewById(R.id.no_account_login_btn).setOnClickListener(listener);
	}
	
	/**
	 * Root visibility is left untouched, so after hideSelf the login panel stays hidden until a
	 * hook shows the root again.
	 */
	public void showLoginView() {
		loginView.setVisibility(View.VISIBLE);
		statusView.setVisibility(View.GONE);
		hideLoadingView();
	}
	
	public void showDataView(){
		loginView.setVisibility(View.GONE);
		// Hides the animation container and stops the animation. Only onLoading
		// starts it.
		hideLoadingView();
		statusView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void beforeLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		statusView.setVisibility(View.VISIBLE);
		loadingLayoutText.setText("下拉加载数据");
		loadingRetryBtn.setVisibility(View.GONE);
		hideLoadingView();
	}
	
	@Override
	public void onLoadingSuccess(List<?> listEntity) {
		if (listEntity == null || listEntity.size() == 0) {
			loadingLayout.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.VISIBLE);
			loadingLayoutText.setText("暂无内容，请点击刷新~");
			loadingLayoutIcon.setImageResource(R.drawable.loading_no_data);
			// The listener is cleared first so a retry listener left from an earlier failure
			// cannot fire when no empty-result listener is set.
			loadingRetryBtn.setOnClickListener(null);
			if (this.nullTipsString != null && this.nullTipsString.length() > 0){
				loadingLayoutText.setText(this.nullTipsString);
			}
			if (this.nullActionTipsString != null && this.nullActionTipsString.length() > 0){
				loadingRetryBtn.setText(this.nullActionTipsString);
			}
			if (this.nullOnClickListener != null){
				loadingRetryBtn.setVisibility(View.VISIBLE);
				loadingRetryBtn.setOnClickListener(this.nullOnClickListener);
			}else{
				loadingRetryBtn.setVisibility(View.GONE);
			}
		} else {
			// A non-empty result hides the whole overlay so the list shows through.
			loadingLayout.setVisibility(View.GONE);
		}
		hideLoadingView();
	}
	
	@Override
	public void onLoadingFailed() {
		loadingLayout.setVisibility(View.VISIBLE);
		statusView.setVisibility(View.VISIBLE);
		loadingRetryBtn.setOnClickListener(null);
		loadingLayoutText.setText(R.string.loading_failed_tip);
		loadingLayoutIcon.setImageResource(R.drawable.loading_fail);
		if (this.retryOnClickListener != null) {
			loadingRetryBtn.setText(R.string.tips_reload);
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
		// Hides the status panel so that only the spinner shows.
		statusView.setVisibility(View.GONE);
		showLoadingView();
	}

	@Override
	public View getView() {
		return loadingLayout;
	}

	@Override
	public void hideSelf() {
		// Unlike in the location overlay, the animation is also stopped here.
		loadingLayout.setVisibility(View.GONE);
		hideLoadingView();
	}
	
	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		// This also hides the status panel, so callers need no extra step before showing the
		// spinner.
		statusView.setVisibility(View.GONE);
		View aniView = loadingView.findViewById(R.id.animation_view);
		AnimationDrawable aniDrawable = (AnimationDrawable)((ImageView)aniView).getBackground();
		aniDrawable.start();
	}
	
	private void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
		View aniView = loadingView.findViewById(R.id.animation_view);
		AnimationDrawable aniDrawable = (AnimationDrawable)((ImageView)aniView).getBackground();
		if (aniDrawable.isRunning()) {
			aniDrawable.stop();
		}
	}
	
	public interface LoginCallback {
		public void onLogin();
		public void onRegister();
	}
}
